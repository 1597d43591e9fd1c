/*
 * Binds a list of CqData questions to list rows: each row gets the question's input widgets, a
 * grid of reference resources and a grid of attached media, and lets the user attach photos,
 * gallery images, video and audio recordings. Each sourceType value routes work to one host
 * screen's static instance, whose operMap, cqDatas, recorder, records list and result handlers the
 * adapter reads and writes directly. getView hands each row to setData, which calls createCq to
 * build widgets through JudgeRules and then either seeds a fresh ResultCqData from those widgets
 * or fills the widgets from a saved one. Media actions go through a shared popup whose handlers
 * read clickPosition and clickUpAdapter, stored when the popup opened. Recording steps through the
 * host's isNowRecord, recordStatus and records together with this adapter's timer, task and
 * progress, and is committed by stopCqRecord whenever the recording popup is dismissed.
 */
package nortavio.ExeApp.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import nortavio.ExeApp.adapter.SrcAdapter.OnDeleteListener;
import nortavio.ExeApp.data.OperData;
import nortavio.ExeApp.data.ReportDtSearchData;
import nortavio.ExeApp.exception.NoteException;
import nortavio.ExeApp.qc.data.BlockData;
import nortavio.ExeApp.qc.data.BlockViewData;
import nortavio.ExeApp.qc.data.CellViewData;
import nortavio.ExeApp.qc.data.CqData;
import nortavio.ExeApp.qc.data.CqViewData;
import nortavio.ExeApp.qc.data.QcData;
import nortavio.ExeApp.qc.data.ResultBlockData;
import nortavio.ExeApp.qc.data.ResultCellData;
import nortavio.ExeApp.qc.data.ResultCqData;
import nortavio.ExeApp.survey1.AppApplication;
import nortavio.ExeApp.survey1.ApplyDetailActivity;
import nortavio.ExeApp.survey1.ApplyFlowActivity;
import nortavio.ExeApp.survey1.LongTaskActivity;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.survey1.RecorderVideoActivity;
import nortavio.ExeApp.survey1.ShowTaskDetailActivity;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.JudgeRules;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.SDUtils;
import nortavio.ExeApp.utils.TimeUtils;
import nortavio.ExeApp.view.MaxValueGridView;

/**
 * Popup, recording and download callbacks all run after the method that set them up has returned,
 * so the state they need (row position, target adapter, clicked view and path, timer) lives in the
 * fields below rather than in locals.
 */
@SuppressLint("NewApi")
public class QuestionAdapter extends BaseAdapter {
	private static final String TAG = "QuestionAdapter";
	/*** 拍照 ***/
	private static final int CAMERA = 1;
	/*** 相册选图 ***/
	private static final int FLAG_CHOOSE_IMG = 7;
	LayoutInflater inflater;
	Context context;
	int imageWidth;
	List<CqData> cqDatas;
	PopupWindow popupWindow;
	TextView taskTitleTextView;
	LinearLayout bottomLayout;
	/**
	 * Read only by stopCqRecord, which restarts the host's global recording with this
	 * questionnaire's id when its begin action contains "startrecord".
	 */
	QcData qcNowData;
	Gson gson=new Gson();
	/**
	 * Keyed by question id and written by createCq on every bind, so binding a row again replaces
	 * that question's entry; the whole map is also passed into JudgeRules.createBlock.
	 */
	public LinkedHashMap<String,CqViewData> cqViewDatas=new LinkedHashMap<String,CqViewData>();
	/**
	 * Set by openCamera; clickPhoto passes the same value to the host as CameraPath, which is
	 * whatever openCamera last stored, or null if it has not run yet.
	 */
	String photoPath;
	/**
	 * Index into the host's cqDatas of the row whose add button opened the popup; the camera,
	 * gallery, video and recording handlers all attach their results to this row.
	 */
	int clickPosition;
	/**
	 * These six ids are never used here except as arguments handed unchanged to
	 * JudgeRules.createBlock.
	 */
	private static final int radioId = 0;
	private static final int dateId = 1;
	private static final int timeId = 2;
	private static final int clearId = 3;
	private static final int checkId = 4;
	private static final int scanId = 5;
	/**
	 * Overwritten by each createCq call, so after a bind it holds the view data of the most
	 * recently built question, not of any particular row.
	 */
	CqViewData cqViewData;
	/**
	 * clickPath and clickView are written just before a background download starts so that
	 * handleMessage can open the same resource once the thread posts message 1.
	 */
	String clickPath;
	View clickView;
	/**
	 * The recording popup's widgets, assigned in showRecordLayout and updated every second by
	 * MyTask.
	 */
	TextView recordTimeTextView;
	ProgressBar progressBar;
	ImageView pauseImageView;
	/**
	 * One Timer and MyTask pair per recorded segment; stopTimer cancels both, and resumeCqRecord
	 * or resetCqRecord create a new pair.
	 */
	Timer timer;
	MyTask task;
	/**
	 * Shown while a missing sourceType 3 resource is fetched and dismissed on every exit path of
	 * the fetch, including network status 0 and exceptions.
	 */
	ProgressDialog pd;
	/**
	 * The attachment adapter of the row that opened the popup, handed to the host for camera and
	 * gallery results so the new file can be shown in that row.
	 */
	SrcAdapter clickUpAdapter;
	String taskId="";
	/**
	 * 页面类型，0是LongTaskActivity，1是ApplyFlowActivity，2是ApplyDetailActivity，3是ShowTaskDetailActivity
	 */
	int sourceType=0;
	/***录音进度***/
	int progress=0;
	/**
	 * Supplies the task id, submit time and user id used as download parameters for sourceType 3
	 * resources.
	 */
	ReportDtSearchData refData;
	/**
	 * Filled from ShowTaskDetailActivity only when sourceType is 3 and left empty for the other
	 * screens.
	 */
	String httpHead = "";
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the adapter; download threads post message 1 here to get back onto that thread
	 * before touching views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only the sourceType 3 download threads send message 1, which is why the refresh
			// always targets ShowTaskDetailActivity's adapter before opening the now downloaded
			// file.
			case 1:
				ShowTaskDetailActivity.instance.questionAdapter.notifyDataSetChanged();
				CommonUtils.showSrc(context, clickView, clickPath);
				break;
			}
		}
	};
	
	/**
	 * Keeps the caller's list reference, so items the caller adds or removes appear after the next
	 * notifyDataSetChanged without building a new adapter.
	 */
	public QuestionAdapter(Context context,List<CqData> cqDatas,int imageWidth,
			TextView taskTitleTextView,LinearLayout bottomLayout,QcData qcNowData,String taskId,
			int sourceType,ReportDtSearchData refData){
		this.inflater=LayoutInflater.from(context);
		this.cqDatas=cqDatas;
		this.context=context;
		this.imageWidth=imageWidth;
		this.taskTitleTextView=taskTitleTextView;
		this.bottomLayout=bottomLayout;
		this.qcNowData=qcNowData;
		this.taskId=taskId;
		this.sourceType=sourceType;
		this.refData=refData;
		// The other screens do not set httpHead, so it stays the empty string for them.
		if(sourceType == 3){
			httpHead = ShowTaskDetailActivity.httpHead;
		}
	}
	
	/**
	 * One row per question; the list is read directly, with no filtering or grouping.
	 */
	@Override
	public int getCount() {
		return cqDatas.size();
	}

	/**
	 * Rows are addressed only by position: callers get no item object here and must read cqDatas
	 * themselves.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Every row reports id 0, so item ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Standard holder reuse: views are looked up once per inflated row and cached in the tag, but
	 * setData still runs on every call, so a recycled row has all its widgets, visibility and
	 * adapters rebuilt for the new position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView =inflater.inflate(R.layout.item_questionpage,null);
			viewHolder.cqTitleTextView=(TextView) convertView.findViewById(R.id.cqTitleTextView);
			viewHolder.noteTextView=(TextView) convertView.findViewById(R.id.noteTextView);
			viewHolder.addSrcImageView=(ImageView) convertView.findViewById(R.id.addSrcImageView);
			viewHolder.srcGridView=(MaxValueGridView) convertView.findViewById(R.id.srcGridView);
			viewHolder.actGridView=(MaxValueGridView) convertView.findViewById(R.id.actGridView);
			viewHolder.contentLayout=(LinearLayout) convertView.findViewById(R.id.contentLayout);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		setData(viewHolder,position);
		return convertView;
	}
	
	/**
	 * Builds one row in full: question widgets via createCq, the reference grid, the attachment
	 * grid, the add button and the click and delete listeners, each chosen by sourceType.
	 */
	private void setData(ViewHolder viewHolder, final int position) {
		final CqData cqData=cqDatas.get(position);
		// Each media flag is true only when its string is exactly "true"; equals is called on the
		// getter result, and these lines sit outside the try below, so an exception here leaves
		// setData.
		boolean tmpIsNeedPic=false;
		if(cqData.getGetPic().equals("true")){
			tmpIsNeedPic=true;
		}
		boolean tmpIsNeedTake=false;
		if(cqData.getGetFromPic().equals("true")){
			tmpIsNeedTake=true;
		}
		boolean tmpIsNeedRecord=false;
		if(cqData.getGetRecord().equals("true")){
			tmpIsNeedRecord=true;
		}
		boolean tmpIsNeedVideo=false;
		if(cqData.getGetVideo().equals("true")){
			tmpIsNeedVideo=true;
		}
		// Final copies are needed because the anonymous listeners below capture them after this
		// method returns.
		final boolean isNeedPic=tmpIsNeedPic;
		final boolean isNeedTake=tmpIsNeedTake;
		final boolean isNeedRecord=tmpIsNeedRecord;
		final boolean isNeedVideo=tmpIsNeedVideo;
		final int po = position;
		// True when the question already carries a saved result; createCq uses it to pick between
		// filling widgets from that result and seeding a new result from the widgets.
		boolean flag=false;
		try {
			ResultCqData tmpResultCqData=cqData.getResultCqData();
			if(tmpResultCqData!=null){
				flag=true;
			}
			LogUtils.logD(TAG, "QuestionAdapter, 题目编号:"+cqData.getId()+", 是否有答案:"+flag);
			/***下载资源***/
			final List<String> downSrcs=new ArrayList<String>();
			if(sourceType==0){
				// Long tasks build enabled widgets against LongTaskActivity's operMap and take
				// resource paths from the task QC folder helper.
				createCq(cqData, flag, viewHolder.contentLayout, viewHolder.noteTextView, viewHolder.cqTitleTextView, LongTaskActivity.instance.operMap, true, position,null);
				if(cqData.getSrcs().size()>0){
					for(String src:cqData.getSrcs()){
						String path= CommonUtils.getTaskQCSrcPath(context, taskId,"", src);
						downSrcs.add(path);
					}
				}
			}else if(sourceType==1){
				createCq(cqData, flag, viewHolder.contentLayout, viewHolder.noteTextView, viewHolder.cqTitleTextView, ApplyFlowActivity.instance.operMap, true, position,null);
				if(cqData.getSrcs().size()>0){
					for(String src:cqData.getSrcs()){
						String path= CommonUtils.getFlowQCSrcPath(context, taskId,"", src);
						downSrcs.add(path);
					}
				}
			}else if(sourceType==2){
				// The detail screen builds its widgets with isEnable false, unlike screens 0 and
				// 1.
				createCq(cqData, flag, viewHolder.contentLayout, viewHolder.noteTextView, viewHolder.cqTitleTextView, ApplyDetailActivity.instance.operMap, false, position,null);
				if(cqData.getSrcs().size()>0){
					for(String src:cqData.getSrcs()){
						String path= CommonUtils.getFlowQCSrcPath(context, taskId,"", src);
						downSrcs.add(path);
					}
				}
			}else if(sourceType==3){
				// With no host operMap here, createCq gets null; reference files are looked for in
				// the task detail download folder under their bare name.
				createCq(cqData, flag, viewHolder.contentLayout, viewHolder.noteTextView, viewHolder.cqTitleTextView, null, false, position,null);
				if(cqData.getSrcs().size()>0){
					for(String src:cqData.getSrcs()){
						String path = SDUtils.getTaskDtDownloadDir(context)+CommonUtils.getSrcName(src);
						downSrcs.add(path);
					}
				}
			}
			/***上传资源***/
			boolean isNeedDelete=true;
			// Rewrites every stored upload path to a local folder picked by substring tests on the
			// file name: a name containing jpg or png goes to the image folder, mp3 to the record
			// folder, 3gp or mp4 to the video folder, and any other name keeps its path. For
			// example "x/y/a.jpg" becomes the image folder plus "/a.jpg".
			if(sourceType==2){
				isNeedDelete=false;
				List<String> uploadSrcs=new ArrayList<String>();
				if(cqData.getUploadSrcs().size()>0){
					for(String upath:cqData.getUploadSrcs()){
						String src;
						if(upath.indexOf("/")!=(-1)){
							src=upath.substring(upath.lastIndexOf("/")+1);
						}else{
							src=upath;
						}
						String index=src.substring(upath.lastIndexOf("//.")+1);
						if(index.indexOf("jpg")==(-1)&&index.indexOf("png")==(-1)){//非图片
							if(index.indexOf("mp3")!=(-1)){//录音
								upath=SDUtils.getFlowUploadRecordDir(context, taskId)+"/"+src;
							}else if(index.indexOf("3gp")!=(-1)||index.indexOf("mp4")!=(-1)){//视频
								upath=SDUtils.getFlowUploadVideoDir(context, taskId)+"/"+src;
							}
						}else{//图片
							upath=SDUtils.getFlowUploadImageDir(context, taskId)+"/"+src;
						}
						uploadSrcs.add(upath);
					}
					// The list is changed in place so the attachment adapter built below and later
					// taps see the local paths; since only the last path segment is kept,
					// rewriting an already rewritten path gives the same path again.
					cqData.getUploadSrcs().clear();
					cqData.getUploadSrcs().addAll(uploadSrcs);
				}
			}else if(sourceType==3){
				List<String> uploadSrcs=new ArrayList<String>();
				if(cqData.getUploadSrcs().size()>0){
					for(String upath:cqData.getUploadSrcs()){
						String src;
						if(upath.indexOf("/")!=(-1)){
							src=upath.substring(upath.lastIndexOf("/")+1);
						}else{
							src=upath;
						}
						String index=src.substring(upath.lastIndexOf("//.")+1);
						if(index.indexOf("jpg")==(-1)&&index.indexOf("png")==(-1)){//非图片
								upath=SDUtils.getTaskDtUploadDir(context)+src;
						}else{//图片
							upath=SDUtils.getTaskDtUploadMinDir(context)+src;
							if(!(new File(upath)).exists())
								upath=SDUtils.getTaskDtUploadDir(context)+src;
						}
						uploadSrcs.add(upath);
					}
					cqData.getUploadSrcs().clear();
					cqData.getUploadSrcs().addAll(uploadSrcs);
				}
				isNeedDelete=false;
			}
			// Built over cqData's upload list after createCq, so it reflects the list that fillQc
			// may have just replaced and the rewriting above.
			final SrcAdapter uploadSrcAdapter = new SrcAdapter(context, cqData.getUploadSrcs(), imageWidth, isNeedDelete);
			viewHolder.actGridView.setAdapter(uploadSrcAdapter);
			// The reference grid is hidden when the question has no resources, so an empty grid
			// takes no space.
			if(downSrcs.size()==0){
				viewHolder.srcGridView.setVisibility(View.GONE);
			}else{
				viewHolder.srcGridView.setVisibility(View.VISIBLE);
			}
			// A note made only of whitespace counts as empty and hides the note view.
			if(cqData.getNote()==null||TextUtils.isEmpty(cqData.getNote().trim()))
				viewHolder.noteTextView.setVisibility(View.GONE);
			else
				viewHolder.noteTextView.setVisibility(View.VISIBLE);
			final SrcAdapter srcAdapter=new SrcAdapter(context, downSrcs, imageWidth,false);
			viewHolder.srcGridView.setAdapter(srcAdapter);
			LogUtils.logD(TAG, "题目编号【"+cqData.getId()+"】获取图片【"+cqData.getGetPic()+"】获取录音【"+cqData.getGetRecord()+"】获取视频【"+cqData.getGetVideo()+"】选择相册【"+cqData.getGetFromPic()+"】");
			// The add button appears only when at least one of photo, gallery, recording or video
			// is allowed.
			if((!isNeedPic)&&(!isNeedTake)&&(!isNeedRecord)&&(!isNeedVideo)){
				viewHolder.addSrcImageView.setVisibility(View.GONE);
			}else{
				viewHolder.addSrcImageView.setVisibility(View.VISIBLE);
			}
			// Opens the media popup with this row's flags, its position and its own attachment
			// adapter, which showMultimediaPop stores for the later choice.
			OnClickListener onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					showMultimediaPop(isNeedPic, isNeedTake, isNeedRecord, isNeedVideo, po, uploadSrcAdapter);
				}
			};
			// Screens 2 and 3 always hide the add button, overriding the visibility set above; the
			// listener is still attached but cannot be reached.
			if(sourceType==2||sourceType == 3){
				viewHolder.addSrcImageView.setVisibility(View.GONE);
				
			}
			viewHolder.addSrcImageView.setOnClickListener(onClickListener);
			// Deletes one attachment: the path is removed from the row's list, the host's CqData
			// with the same id is found, and removeSrc strips that path from its saved result
			// before the grid refreshes.
			uploadSrcAdapter.setOnDeleteListener(new OnDeleteListener() {
				
				@Override
				public void delete(int position) {
					// A position past the end of the list, such as a tap on a row that changed
					// meanwhile, is ignored.
					if(position<cqData.getUploadSrcs().size()){
						String path=cqData.getUploadSrcs().get(position);
						LogUtils.logD(TAG, "path:"+path+"】");
						cqData.getUploadSrcs().remove(position);
						CqData tmpCqData=null;
						// The host's copy is found by id rather than by position so the saved
						// result being edited is the one the host owns.
						if(sourceType==0){
							for(CqData cd:LongTaskActivity.instance.cqDatas){
								if(cd.getId().equals(cqData.getId())){
									tmpCqData=cd;
									break;
								}
							}
						}else if(sourceType==1){
							for(CqData cd:ApplyFlowActivity.instance.cqDatas){
								if(cd.getId().equals(cqData.getId())){
									tmpCqData=cd;
									break;
								}
							}
						}else if(sourceType==2){
							for(CqData cd:ApplyDetailActivity.instance.cqDatas){
								if(cd.getId().equals(cqData.getId())){
									tmpCqData=cd;
									break;
								}
							}
						}
						ResultCqData tmpResultCqData=tmpCqData.getResultCqData();
						tmpResultCqData=removeSrc(tmpResultCqData,path);
						LogUtils.logD(TAG, "题目编号【"+cqData.getId()+"】上传资源【"+tmpResultCqData.getRecord()+"】");
						tmpCqData.setResultCqData(tmpResultCqData);
						uploadSrcAdapter.notifyDataSetChanged();
					}
					
				}
			});
			
			// Opens a reference resource; screens 0 to 2 show it straight away through their host
			// activity, while screen 3 first downloads any file not yet on disk.
			viewHolder.srcGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int arg2,
						long arg3) {
					String path=downSrcs.get(arg2);
					if(sourceType==0)
							CommonUtils.showSrc(LongTaskActivity.instance, view, path);
					else if(sourceType==1)
							CommonUtils.showSrc(ApplyFlowActivity.instance, view, path);
					else if(sourceType==2)
							CommonUtils.showSrc(ApplyDetailActivity.instance, view, path);
					else if(sourceType == 3){
						// Only a missing file triggers a fetch; an existing file opens directly
						// without any network use.
						if(!(new File(path)).exists()){
							pd = ProgressDialog.show(context, "", context.getString(R.string.loading));
							int netStatus = NetUtils.getNetStatus(context);
							// When NetUtils reports status 0 the dialog is closed and nothing is
							// fetched or opened.
							if(netStatus == 0){
								if(pd != null)
									pd.dismiss();
							}else{
								// Saved in fields because the handler, not this thread, opens the
								// file once the download finishes.
								clickView = view;
								clickPath = path;
								new Thread(new Runnable() {
									@Override
									public void run() {
										try { 
											// Passes the literal type and key strings with
											// refData's task id; the result of the fetch is not
											// checked.
											getTaskDtSrcs(context, clickPath, "2","TASKID",refData.getTaskId());
											if(pd != null)
												pd.dismiss();
											// Message 1 is posted whenever getTaskDtSrcs returns,
											// whatever value it returns; only an exception skips
											// the refresh and open.
											HelpMethodUtils.sendMessage(1, "", handler);
										} catch (Exception e) {
											if(pd != null)
												pd.dismiss();
										}
									}
								}).start();
							}
						}else{
							CommonUtils.showSrc(context, view, path);
						}
					}
				}
			});
			
			// Opens an attached file by position in the row's upload list; screen 3 downloads it
			// first when it is not on disk.
			viewHolder.actGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int arg2,
						long arg3) {
					String path=cqData.getUploadSrcs().get(arg2);
					if(sourceType==0)
						CommonUtils.showSrc(LongTaskActivity.instance, view, path);
					else if(sourceType==1)
						CommonUtils.showSrc(ApplyFlowActivity.instance, view, path);
					else if(sourceType==2)
						CommonUtils.showSrc(ApplyDetailActivity.instance, view, path);
					else if(sourceType == 3){
						// Image names are redirected to the full upload folder, so a tap opens the
						// full copy even when the grid shows the copy from the min folder, e.g.
						// ".../min/a.jpg" opens the upload folder plus "a.jpg".
						String fileName = CommonUtils.getSrcName(path);
						if(fileName.indexOf("jpg")!=(-1)||fileName.indexOf("png")!=(-1)){
							path = SDUtils.getTaskDtUploadDir(context)+fileName;
						}
						if(!(new File(path)).exists()){
							pd = ProgressDialog.show(context, "", context.getString(R.string.loading));
							int netStatus = NetUtils.getNetStatus(context);
							if(netStatus == 0){
								if(pd != null)
									pd.dismiss();
							}else{
								clickView = view;
								clickPath = path;
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											// The submit time has every dash, colon and space
											// removed before being URL encoded, so "12-34 56:78"
											// becomes "12345678".
											String time = refData.getDateTime();
									    	time = time.replace("-", "");
									    	time = time.replace(":", "");
									    	time = time.replace(" ", "");
									    	// Builds the query parameters from the encoded submit
									    	// time and refData's user id; refData's task id goes
									    	// to getTaskDtSrcs as a separate argument.
									    	String param = String.format("SUBMITTIME=%s&ADDUSER=%s&TASKID",URLEncoder.encode(time,"utf-8"),refData.getUserId());
											getTaskDtSrcs(context, clickPath, "3",param,refData.getTaskId());
											if(pd != null)
												pd.dismiss();
											HelpMethodUtils.sendMessage(1, "", handler);
										} catch (Exception e) {
											if(pd != null)
												pd.dismiss();
										}
									}
								}).start();
							}
						}else{
							CommonUtils.showSrc(context, view, path);
						}
					}
				}
			});
		} catch (Exception e) {
			// Any failure while binding blanks the title and note; widgets already added to
			// contentLayout stay in place.
			viewHolder.cqTitleTextView.setText("");
			viewHolder.noteTextView.setText("");
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebinds a single visible row without a full notifyDataSetChanged; a null view is ignored,
	 * and the view must come from getView so its tag is a ViewHolder.
	 */
	public void updateView(View view,int position){
		if(view!=null){
			ViewHolder viewHolder=(ViewHolder) view.getTag();
			viewHolder.cqTitleTextView=(TextView) view.findViewById(R.id.cqTitleTextView);
			viewHolder.noteTextView=(TextView) view.findViewById(R.id.noteTextView);
			viewHolder.addSrcImageView=(ImageView) view.findViewById(R.id.addSrcImageView);
			viewHolder.srcGridView=(MaxValueGridView) view.findViewById(R.id.srcGridView);
			viewHolder.actGridView=(MaxValueGridView) view.findViewById(R.id.actGridView);
			viewHolder.contentLayout=(LinearLayout) view.findViewById(R.id.contentLayout);
			setData(viewHolder,position);
		}
	}
	
	/**
	 * Caches the row's six child views so getView looks them up only when a row is first inflated.
	 */
	class ViewHolder{
		TextView cqTitleTextView;
		TextView noteTextView;
		ImageView addSrcImageView;
		MaxValueGridView srcGridView;
		MaxValueGridView actGridView;
		LinearLayout contentLayout;
	}
	
	/**
	 * Fetches one task resource through HelpMethodUtils.getSrc with a fixed method name and the
	 * application instance, returning its result code, which both callers ignore.
	 */
	private int getTaskDtSrcs(Context context,String src,String stype,String key,String taskId){
		int rtn = 0;
		rtn = HelpMethodUtils.getSrc(context, "EXEAPP_ICHECK_GETTASKRESOURCE", src, stype, key, taskId,AppApplication.getInstance());
		return rtn;
	}

	/**
	 * The row position and its attachment adapter are stored first because the option handlers run
	 * later from the shared onClickListener and read them from fields.
	 */
	private void showMultimediaPop(boolean isNeedPic,boolean isNeedTake,boolean isNeedRecord,
			boolean isNeedVedio,int position,SrcAdapter uploadSrcAdapter){
		clickPosition=position;
		clickUpAdapter=uploadSrcAdapter;
		// The popup is inflated from the host activity's context, chosen by sourceType.
		LayoutInflater inflater = null;
		if(sourceType==0){
			inflater= LayoutInflater.from(LongTaskActivity.instance);
		}else if(sourceType==1){
			inflater=LayoutInflater.from(ApplyFlowActivity.instance);
		}else if(sourceType==2){
			inflater=LayoutInflater.from(ApplyDetailActivity.instance);
		}
		View view = inflater.inflate(R.layout.pop_answer, null);
		// Full width, wrapped height, anchored to the bottom of the window that holds
		// taskTitleTextView; outside touches and focus are enabled so the popup can be closed
		// without choosing.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);  
	        popupWindow.setFocusable(true);  
	        popupWindow.showAtLocation(taskTitleTextView,
	                Gravity.BOTTOM, 0, 0);
		LinearLayout takeLayout=(LinearLayout) view.findViewById(R.id.takeLayout);
		takeLayout.setOnClickListener(onClickListener);
		LinearLayout picLayout=(LinearLayout) view.findViewById(R.id.picLayout);
		picLayout.setOnClickListener(onClickListener);
		LinearLayout videoLayout=(LinearLayout) view.findViewById(R.id.videoLayout);
		videoLayout.setOnClickListener(onClickListener);
		LinearLayout recordLayout=(LinearLayout) view.findViewById(R.id.recordLayout);
		recordLayout.setOnClickListener(onClickListener);
		ImageView closeImageView=(ImageView) view.findViewById(R.id.closeImageView);
		closeImageView.setOnClickListener(onClickListener);
		// takeLayout follows isNeedPic and launches the camera through onClickListener, while
		// picLayout below follows isNeedTake and opens the gallery.
		if(!isNeedPic)
			takeLayout.setVisibility(View.GONE);
		else
			takeLayout.setVisibility(View.VISIBLE);
		if(!isNeedVedio)
			videoLayout.setVisibility(View.GONE);
		else
			videoLayout.setVisibility(View.VISIBLE);
		if(!isNeedRecord)
			recordLayout.setVisibility(View.GONE);
		else
			recordLayout.setVisibility(View.VISIBLE);
		if(!isNeedTake)
			picLayout.setVisibility(View.GONE);
		else
			picLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shared by the media popup and the recording popup; each case dispatches on the tapped view's
	 * id.
	 */
	OnClickListener onClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The gallery and camera handlers dismiss the popup themselves after starting their
			// activity.
			case R.id.picLayout:
				clickPhoto();
				break;
			case R.id.takeLayout:
				openCamera();
				break;
			case R.id.videoLayout:
					clickVideo();	
				break;
			case R.id.recordLayout:
				showRecordLayout();
				break;	
				
			case R.id.closeImageView:
				if(popupWindow!=null)
					popupWindow.dismiss();
				break;
			// Toggles pause and resume of the current recording.
			case R.id.pauseImageView:
				cqRecord();
				break;
			// Discards the segments recorded so far and starts over from zero.
			case R.id.resetRecordImageView:
				resetCqRecord();
				break;
			// Confirms the recording only by dismissing, because the popup's dismiss listener runs
			// stopCqRecord, which commits the segments.
			case R.id.okRecordImageView:
				if(popupWindow!=null)
					popupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Stops the host's recorder, then starts RecorderVideoActivity with request code 5, the target
	 * file path and the row position, so the host's result handler can attach the video to the
	 * right question.
	 */
	private void clickVideo(){
		String videoPath = null;
		Intent  intent=null;
		
		if(sourceType==0){
			LongTaskActivity.instance.stopRecorder();
			// The file name is the current time in milliseconds with an mp4 extension, inside the
			// upload video folder of this screen's task or flow.
			videoPath=SDUtils.getTaskUploadVideoDir(LongTaskActivity.instance,taskId)+"/"+"/"+System.currentTimeMillis()+".mp4";
			 intent = new Intent(LongTaskActivity.instance,RecorderVideoActivity.class);
			 intent.putExtra("videoPath", videoPath);
			intent.putExtra("position", clickPosition);
			LongTaskActivity.instance.startActivityForResult(intent, 5);
		}else if(sourceType==1){
			ApplyFlowActivity.instance.stopRecorder();
			videoPath=SDUtils.getFlowUploadVideoDir(ApplyFlowActivity.instance,taskId)+"/"+"/"+System.currentTimeMillis()+".mp4";
			 intent = new Intent(ApplyFlowActivity.instance,RecorderVideoActivity.class);
			 intent.putExtra("videoPath", videoPath);
			intent.putExtra("position", clickPosition);
			ApplyFlowActivity.instance.startActivityForResult(intent, 5);
		}else if(sourceType==2){
			ApplyDetailActivity.instance.stopRecorder();
			videoPath=SDUtils.getFlowUploadVideoDir(ApplyDetailActivity.instance,taskId)+"/"+"/"+System.currentTimeMillis()+".mp4";
			 intent = new Intent(ApplyDetailActivity.instance,RecorderVideoActivity.class);
			intent.putExtra("videoPath", videoPath);
			intent.putExtra("position", clickPosition);
			ApplyDetailActivity.instance.startActivityForResult(intent, 5);
		}
		// Closes the media popup once the video activity has been started.
		if(popupWindow!=null)
			popupWindow.dismiss();
	
	}
	/**
	 * Replaces the media popup with the recording popup and starts a fresh recording at once
	 * through resetCqRecord.
	 */
	private void showRecordLayout(){
		LogUtils.logD(TAG, "显示录音框！");
		if(popupWindow!=null)
			popupWindow.dismiss();
		LayoutInflater inflater = null;
		if(sourceType==0){
			inflater= LayoutInflater.from(LongTaskActivity.instance);
		}else if(sourceType==1){
			inflater=LayoutInflater.from(ApplyFlowActivity.instance);
		}else if(sourceType==2){
			inflater=LayoutInflater.from(ApplyDetailActivity.instance);
		}
		View view = inflater.inflate(R.layout.pop_cq_record, null);
		// Shown above the bottom bar by offsetting it by bottomLayout's height.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		popupWindow.setOutsideTouchable(true);  
	        popupWindow.setFocusable(true);  
	        popupWindow.showAtLocation(taskTitleTextView,
	                Gravity.BOTTOM, 0, bottomLayout.getHeight());
	        // Every way the popup closes, whether confirm, close, an outside touch or the time
	        // limit, goes through this listener, so stopCqRecord is the single place recorded
	        // segments are committed.
	        popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				stopCqRecord();
			}
		});
	        ImageView okRecordImageView=(ImageView) view.findViewById(R.id.okRecordImageView);
        okRecordImageView.setOnClickListener(onClickListener);  
	        ImageView resetRecordImageView=(ImageView) view.findViewById(R.id.resetRecordImageView);
        resetRecordImageView.setOnClickListener(onClickListener);  
        	pauseImageView=(ImageView) view.findViewById(R.id.pauseImageView);
		pauseImageView.setOnClickListener(onClickListener); 
		ImageView closeImageView=(ImageView) view.findViewById(R.id.closeImageView);
		closeImageView.setOnClickListener(onClickListener); 
		progressBar=(ProgressBar) view.findViewById(R.id.progressBar);
		// The bar counts one step per second, so 120 steps match the time shown as
		// TimeUtils.getRecordTime(120).
		progressBar.setMax(120);
		recordTimeTextView=(TextView) view.findViewById(R.id.recordTimeTextView);
		recordTimeTextView.setText(TimeUtils.getRecordTime(0)+"/"+TimeUtils.getRecordTime(120));
		resetCqRecord();
	}
	
	/**
	 * Ends recording for the clicked row: resets the host's flags, stops timer and recorder, then
	 * adds the recorded audio to the row's upload list and refreshes the host's result data and
	 * list.
	 */
	private void stopCqRecord(){
		List<String> tmpSrcs=null;
		List<String> recordList=null;
		if(sourceType==0){
			LongTaskActivity.instance.isNowRecord=false;
			LongTaskActivity.instance.recordStatus=0;
			tmpSrcs=LongTaskActivity.instance.cqDatas.get(clickPosition).getUploadSrcs();
			recordList=LongTaskActivity.instance.records;
			LogUtils.logD(TAG, "录音停止， 当前录音片段总数为："+LongTaskActivity.instance.records.size());
		}else if(sourceType==1){
			ApplyFlowActivity.instance.isNowRecord=false;
			ApplyFlowActivity.instance.recordStatus=0;
			tmpSrcs=ApplyFlowActivity.instance.cqDatas.get(clickPosition).getUploadSrcs();
			recordList=ApplyFlowActivity.instance.records;
			LogUtils.logD(TAG, "录音停止， 当前录音片段总数为："+ApplyFlowActivity.instance.records.size());
		}else if(sourceType==2){
			ApplyDetailActivity.instance.isNowRecord=false;
			ApplyDetailActivity.instance.recordStatus=0;
			tmpSrcs=ApplyDetailActivity.instance.cqDatas.get(clickPosition).getUploadSrcs();
			recordList=ApplyDetailActivity.instance.records;
			LogUtils.logD(TAG, "录音停止， 当前录音片段总数为："+ApplyDetailActivity.instance.records.size());
		}
		// Must run before the files are checked so the recorder has stopped writing the current
		// segment.
		stopTimer();
		// With no segments nothing is attached, but the global recording below can still restart.
		if(recordList.size()!=0){
			// A single segment is attached as is when its file exists; a missing file only raises
			// a "lost" toast and the result data is not refreshed.
			if(recordList.size()==1){
				if(!(new File(recordList.get(0))).exists()){
					String name=CommonUtils.getSrcName(recordList.get(0));
					if(sourceType==0){
						Toast.makeText(LongTaskActivity.instance, name+" "+context.getResources().getString(R.string.lost), Toast.LENGTH_SHORT).show();
					}else if(sourceType==1){
						Toast.makeText(ApplyFlowActivity.instance, name+" "+context.getResources().getString(R.string.lost), Toast.LENGTH_SHORT).show();
					}else if(sourceType==2){
						Toast.makeText(ApplyDetailActivity.instance, name+" "+context.getResources().getString(R.string.lost), Toast.LENGTH_SHORT).show();
					}
				}else{
					tmpSrcs.add(recordList.get(0));
					if(sourceType==0){
						LongTaskActivity.instance.setResultCqDataSrcs(LongTaskActivity.instance.cqDatas.get(clickPosition).getResultCqData(),
								LongTaskActivity.instance.cqDatas.get(clickPosition));
						LongTaskActivity.instance.questionAdapter.notifyDataSetChanged();
					}else if(sourceType==1){
						ApplyFlowActivity.instance.setResultCqDataSrcs(ApplyFlowActivity.instance.cqDatas.get(clickPosition).getResultCqData(),
								ApplyFlowActivity.instance.cqDatas.get(clickPosition));
						ApplyFlowActivity.instance.questionAdapter.notifyDataSetChanged();
					}else if(sourceType==2){
						ApplyDetailActivity.instance.setResultCqDataSrcs(ApplyDetailActivity.instance.cqDatas.get(clickPosition).getResultCqData(),
								ApplyDetailActivity.instance.cqDatas.get(clickPosition));
						ApplyDetailActivity.instance.questionAdapter.notifyDataSetChanged();
					}
				}
			}else{
				// Several segments are merged by the host's audio helper; for records [a.mp3,
				// b.mp3] a returned path p is attached as one file if it exists on disk.
				String path=""; 
				if(sourceType==0)
					path=LongTaskActivity.instance.audio.getInputCollection(LongTaskActivity.instance, LongTaskActivity.instance.records);
				else if(sourceType==1)
					path=ApplyFlowActivity.instance.audio.getInputCollection(ApplyFlowActivity.instance, ApplyFlowActivity.instance.records);
				else if(sourceType==2)
					path=ApplyDetailActivity.instance.audio.getInputCollection(ApplyDetailActivity.instance, ApplyDetailActivity.instance.records);
				// When merging gives no path, each segment file that exists is attached on its
				// own, and each missing one raises a "lost" toast and is skipped.
				if(path==null||TextUtils.isEmpty(path)){
					for(String record:recordList){
						if(!(new File(record)).exists()){
							String name=CommonUtils.getSrcName(record);
							if(sourceType==0){
								Toast.makeText(LongTaskActivity.instance, name+" "+context.getResources().getString(R.string.lost), Toast.LENGTH_SHORT).show();
								continue;
							}else if(sourceType==1){
								Toast.makeText(ApplyFlowActivity.instance, name+" "+context.getResources().getString(R.string.lost), Toast.LENGTH_SHORT).show();
								continue;
							}else if(sourceType==2){
								Toast.makeText(ApplyDetailActivity.instance, name+" "+context.getResources().getString(R.string.lost), Toast.LENGTH_SHORT).show();
								continue;
							}	
						}
						if(sourceType==0)
							LongTaskActivity.instance.cqDatas.get(clickPosition).getUploadSrcs().add(record);
						else if(sourceType==1)
							ApplyFlowActivity.instance.cqDatas.get(clickPosition).getUploadSrcs().add(record);
						else if(sourceType==2)
							ApplyDetailActivity.instance.cqDatas.get(clickPosition).getUploadSrcs().add(record);
						}
				}else{
					if(!(new File(path)).exists()){
						String name=CommonUtils.getSrcName(path);
						if(sourceType==0){
							Toast.makeText(LongTaskActivity.instance, name+" "+context.getResources().getString(R.string.lost), Toast.LENGTH_SHORT).show();
						}else if(sourceType==1){
							Toast.makeText(ApplyFlowActivity.instance, name+" "+context.getResources().getString(R.string.lost), Toast.LENGTH_SHORT).show();
						}else if(sourceType==2){
							Toast.makeText(ApplyDetailActivity.instance, name+" "+context.getResources().getString(R.string.lost), Toast.LENGTH_SHORT).show();
						}
					}else{
						tmpSrcs.add(path);
					}
				}
				// In the multi-segment case the host's result data is refreshed whether or not
				// anything was attached.
				if(sourceType==0){
					LongTaskActivity.instance.setResultCqDataSrcs(LongTaskActivity.instance.cqDatas.get(clickPosition).getResultCqData(),
							LongTaskActivity.instance.cqDatas.get(clickPosition));
					LongTaskActivity.instance.questionAdapter.notifyDataSetChanged();
				}else if(sourceType==1){
					ApplyFlowActivity.instance.setResultCqDataSrcs(ApplyFlowActivity.instance.cqDatas.get(clickPosition).getResultCqData(),
							ApplyFlowActivity.instance.cqDatas.get(clickPosition));
					ApplyFlowActivity.instance.questionAdapter.notifyDataSetChanged();
				}else if(sourceType==2){
					ApplyDetailActivity.instance.setResultCqDataSrcs(ApplyDetailActivity.instance.cqDatas.get(clickPosition).getResultCqData(),
							ApplyDetailActivity.instance.cqDatas.get(clickPosition));
					ApplyDetailActivity.instance.questionAdapter.notifyDataSetChanged();
				}
			}
		}
		// The begin action is trimmed here, so it must be non-null; a non-empty action containing
		// "startrecord" switches the host's global recording back on.
		if(!TextUtils.isEmpty(qcNowData.getBegin().getAction().trim())){
			LogUtils.logD(TAG, "问卷头action:"+qcNowData.getBegin().getAction());
			if(qcNowData.getBegin().getAction().indexOf("startrecord")>(-1)){
				if(sourceType==0){
					LongTaskActivity.instance.isStartrecord=true;
					LongTaskActivity.instance.startGlobalRecord(qcNowData.getId());
				}else if(sourceType==1){
					ApplyFlowActivity.instance.isStartrecord=true;
					ApplyFlowActivity.instance.startGlobalRecord(qcNowData.getId());
				}else if(sourceType==2){
					ApplyDetailActivity.instance.isStartrecord=true;
					ApplyDetailActivity.instance.startGlobalRecord(qcNowData.getId());
				}
			}
		}
	}
	
	/**
	 * Reads the host's isNowRecord to decide: while recording, it pauses and shows the start icon,
	 * otherwise it resumes and shows the pause icon, then flips the flag; resetCqRecord sets the
	 * flag true, so the first tap after opening pauses.
	 */
	public void cqRecord(){
		boolean flag=false;
		if(sourceType==0){
			flag=LongTaskActivity.instance.isNowRecord;
		}else if(sourceType==1){
			flag=ApplyFlowActivity.instance.isNowRecord;
		}else if(sourceType==2){
			flag=ApplyDetailActivity.instance.isNowRecord;
		}
		if(flag){
			pauseCqRecord();
			pauseImageView.setImageResource(R.drawable.record_start);
		}else{
			resumeCqRecord();
			pauseImageView.setImageResource(R.drawable.record_pause);
		}
		if(sourceType==0){
			LongTaskActivity.instance.isNowRecord=!LongTaskActivity.instance.isNowRecord?true:false;
		}else if(sourceType==1){
			ApplyFlowActivity.instance.isNowRecord=!ApplyFlowActivity.instance.isNowRecord?true:false;
		}else if(sourceType==2){
			ApplyDetailActivity.instance.isNowRecord=!ApplyDetailActivity.instance.isNowRecord?true:false;
		}
	}
	
	/**
	 * Pausing only stops the timer and the host's recorder; the finished segment stays in records
	 * and progress is kept for the next resume.
	 */
	private void pauseCqRecord(){
		stopTimer();
		if(sourceType==0)
			Toast.makeText(LongTaskActivity.instance, R.string.pause_record, Toast.LENGTH_SHORT).show();
		else if(sourceType==1)
			Toast.makeText(ApplyFlowActivity.instance, R.string.pause_record, Toast.LENGTH_SHORT).show();
		else if(sourceType==2)
			Toast.makeText(ApplyDetailActivity.instance, R.string.pause_record, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Each resume writes a new segment file named by the current time; on success it is appended
	 * to records and a new timer continues the same progress, so the time limit counts all
	 * segments together.
	 */
	private void resumeCqRecord(){
		String recordPath="";
		if(sourceType==0){
			LongTaskActivity.instance.stopRecorder();
			recordPath=SDUtils.getTaskUploadRecordDir(LongTaskActivity.instance,taskId)+"/"+System.currentTimeMillis()+".mp3";
		}else if(sourceType==1){
			ApplyFlowActivity.instance.stopRecorder();
			recordPath=SDUtils.getFlowUploadRecordDir(ApplyFlowActivity.instance,taskId)+"/"+System.currentTimeMillis()+".mp3";
		}else if(sourceType==2){
			ApplyDetailActivity.instance.stopRecorder();
			recordPath=SDUtils.getFlowUploadRecordDir(ApplyDetailActivity.instance,taskId)+"/"+System.currentTimeMillis()+".mp3";
		}
		LogUtils.logD(TAG, "当前录音文件路径："+recordPath);
		if(sourceType==0){
			if(LongTaskActivity.instance.audio.startAudio(recordPath)){
				LongTaskActivity.instance.records.add(recordPath);
				timer = new Timer();
				task=new MyTask();
				timer.schedule(task, 1000, 1000);
			}else{
				if(popupWindow!=null)
					popupWindow.dismiss();
				Toast.makeText(LongTaskActivity.instance, R.string.record_error, Toast.LENGTH_SHORT).show();
			}
		}else if(sourceType==1){
			if(ApplyFlowActivity.instance.audio.startAudio(recordPath)){
				ApplyFlowActivity.instance.records.add(recordPath);
				timer = new Timer();
				task=new MyTask();
				timer.schedule(task, 1000, 1000);
			}else{
				if(popupWindow!=null)
					popupWindow.dismiss();
				Toast.makeText(ApplyFlowActivity.instance, R.string.record_error, Toast.LENGTH_SHORT).show();
			}
		}else if(sourceType==2){
			if(ApplyDetailActivity.instance.audio.startAudio(recordPath)){
				ApplyDetailActivity.instance.records.add(recordPath);
				timer = new Timer();
				task=new MyTask();
				timer.schedule(task, 1000, 1000);
			}else{
				if(popupWindow!=null)
					popupWindow.dismiss();
				Toast.makeText(ApplyDetailActivity.instance, R.string.record_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Starts recording from scratch: marks the host as recording, stops any running timer and
	 * recorder, empties records, then starts one new segment with progress back at 0.
	 */
	private void resetCqRecord(){
		try {
			String recordPath="";
			if(sourceType==0){
				// recordStatus is set to 2 here and back to 0 in stopCqRecord.
				LongTaskActivity.instance.isNowRecord=true;
				LongTaskActivity.instance.recordStatus=2;
			}else if(sourceType==1){
				ApplyFlowActivity.instance.isNowRecord=true;
				ApplyFlowActivity.instance.recordStatus=2;
			}else if(sourceType==2){
				ApplyDetailActivity.instance.isNowRecord=true;
				ApplyDetailActivity.instance.recordStatus=2;
			}
			stopTimer();
			if(sourceType==0){
				// Only the list is cleared; the earlier segment files are not deleted by this
				// method.
				LongTaskActivity.instance.records.clear();
				recordPath=SDUtils.getTaskUploadRecordDir(LongTaskActivity.instance,taskId)+"/"+System.currentTimeMillis()+".mp3";
			}else if(sourceType==1){
				ApplyFlowActivity.instance.records.clear();
				recordPath=SDUtils.getFlowUploadRecordDir(ApplyFlowActivity.instance,taskId)+"/"+System.currentTimeMillis()+".mp3";
			}else if(sourceType==2){
				ApplyDetailActivity.instance.records.clear();
				recordPath=SDUtils.getFlowUploadRecordDir(ApplyDetailActivity.instance,taskId)+"/"+System.currentTimeMillis()+".mp3";
			}
			if(sourceType==0){
				if(LongTaskActivity.instance.audio.startAudio(recordPath)){
					Toast.makeText(LongTaskActivity.instance, R.string.start_record, Toast.LENGTH_SHORT).show();
					LongTaskActivity.instance.records.add(recordPath);
					// Progress and the time label restart only when the recorder actually started.
					progress=0;
					progressBar.setProgress(progress);
					recordTimeTextView.setText(TimeUtils.getRecordTime(progress)+"/"+TimeUtils.getRecordTime(120));
					timer = new Timer();
					task=new MyTask();
					timer.schedule(task, 1000, 1000);
				}else{
					if(popupWindow!=null)
						popupWindow.dismiss();
					Toast.makeText(LongTaskActivity.instance, R.string.record_error, Toast.LENGTH_SHORT).show();
				}
			}else if(sourceType==1){
				if(ApplyFlowActivity.instance.audio.startAudio(recordPath)){
					Toast.makeText(ApplyFlowActivity.instance, R.string.start_record, Toast.LENGTH_SHORT).show();
					ApplyFlowActivity.instance.records.add(recordPath);
					progress=0;
					progressBar.setProgress(progress);
					recordTimeTextView.setText(TimeUtils.getRecordTime(progress)+"/"+TimeUtils.getRecordTime(120));
					timer = new Timer();
					task=new MyTask();
					timer.schedule(task, 1000, 1000);
				}else{
					if(popupWindow!=null)
						popupWindow.dismiss();
					Toast.makeText(ApplyFlowActivity.instance, R.string.record_error, Toast.LENGTH_SHORT).show();
				}
			}else if(sourceType==2){
				if(ApplyDetailActivity.instance.audio.startAudio(recordPath)){
					Toast.makeText(ApplyDetailActivity.instance, R.string.start_record, Toast.LENGTH_SHORT).show();
					ApplyDetailActivity.instance.records.add(recordPath);
					progress=0;
					progressBar.setProgress(progress);
					recordTimeTextView.setText(TimeUtils.getRecordTime(progress)+"/"+TimeUtils.getRecordTime(120));
					timer = new Timer();
					task=new MyTask();
					timer.schedule(task, 1000, 1000);
				}else{
					if(popupWindow!=null)
						popupWindow.dismiss();
					Toast.makeText(ApplyDetailActivity.instance, R.string.record_error, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancels the timer and its task and stops the host recorder; calling it again when nothing
	 * runs does no harm because the timer is checked for null and the task is only cancelled.
	 */
	private void stopTimer(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		if(task!=null){
			task.cancel();
		}
		if(sourceType==0){
			LongTaskActivity.instance.stopRecorder();
		}else if(sourceType==1){
			ApplyFlowActivity.instance.stopRecorder();
		}else if(sourceType==2){
			ApplyDetailActivity.instance.stopRecorder();
		}
	}
	
	/**
	 * 生成题目
	 */
	@SuppressLint("NewApi")
	private void createCq(CqData cqData,boolean flag, LinearLayout contentLayout, TextView noteTextView, TextView cqTitleTextView, Map<String, OperData> operMap, boolean isEnable, int pos, SrcAdapter uploadSrcAdapter) {
	    // Rows are recycled, so the previous question's widgets are removed before the new ones
	    // are built.
	    contentLayout.removeAllViews();
	    // A fresh view model per call; it is both stored in the field and registered in
	    // cqViewDatas under the question id.
	    cqViewData =new CqViewData();
	    ResultCqData resultCqData;
	    // With a saved result the widgets are later filled from it; otherwise an empty result is
	    // created and seeded from the new widgets.
	    if(flag)
	    		resultCqData=cqData.getResultCqData();
	    else
	    		resultCqData=new ResultCqData();
	    /**备注颜色提示属性为1时红色显示备注，否则按常规颜色显示**/
	    if(!TextUtils.isEmpty(cqData.getNoteHint())&&cqData.getNoteHint().equals("1")){	
	    		noteTextView.setText(cqData.getNote());
	    		noteTextView.setTextColor(context.getResources().getColor(R.color.red));
	    	}else{
	    		noteTextView.setText(cqData.getNote());
	    		noteTextView.setTextColor(context.getResources().getColor(R.color.black_press));
	    }
	    /**问题标题大小**/
	    if((cqData.getFontWeight()==null)||(cqData.getFontWeight().equals(""))||(cqData.getFontWeight().equals("0"))){
	    		cqTitleTextView.setTextSize(16);
	   	}else if(cqData.getFontWeight().equals("1")){
	    		cqTitleTextView.setTextSize(14);
	   	}else{
	   		cqTitleTextView.setTextSize(18);
	    }
	    // Screens 0 and 3 prefix the title with showId, or the id when showId is empty, so showId
	    // "3a" and title "Q" show "3a:Q"; the other screens show the bare title and hide it when
	    // blank.
	    if(sourceType==0||sourceType==3){
	    		if(cqData.getShowId()!=null&&!cqData.getShowId().equals(""))
	    			cqTitleTextView.setText(cqData.getShowId()+":"+cqData.getTitle());
	    		else
	    			cqTitleTextView.setText(cqData.getId() + ":" + cqData.getTitle());
	    }else{
		    if (cqData.getTitle().trim().equals("")) {
		        cqTitleTextView.setVisibility(View.GONE);
		    } else {
		        cqTitleTextView.setVisibility(View.VISIBLE);
		        cqTitleTextView.setText(cqData.getTitle());
		    }
	    }
	    // The questionnaire id is fixed to "A" here, and the same literal is passed to every
	    // createBlock call.
	    cqViewData.setQcId("A");
	    cqViewData.setId(cqData.getId());
	    cqViewData.setTitle(cqData.getTitle());
	    cqViewData.setGroupId(cqData.getGroupId());
	    List<BlockViewData> blockViewDatas = new ArrayList<BlockViewData>();
	    cqViewData.setBlock(blockViewDatas);
	    cqViewData.setGetGps(cqData.getGetGps());
	    cqViewData.setGetPic(cqData.getGetPic());
	    cqViewData.setGetVideo(cqData.getGetVideo());
	    cqViewData.setGetRecord(cqData.getGetRecord());
	    cqViewData.setGetFromPic(cqData.getGetFromPic());
	    cqViewData.setIsNoBorder(cqData.getIsNoBorder());
	    cqViewData.setShowId(cqData.getShowId());
	    cqViewData.setFontWeight(cqData.getFontWeight());
	    cqViewDatas.put(cqData.getId(), cqViewData);
	    String blockCount = cqData.getBlockCount();
	    BlockData blockData;
	    // With no block count or "1", each block is built once with repeat index -1; otherwise
	    // blockCount names an operMap entry whose int value sets how many times the whole block
	    // list is repeated.
	    if (TextUtils.isEmpty(blockCount) || blockCount.equals("1")) {
		    for (int i = 0; i < cqData.getBlock().size(); i++) {
		        blockData = cqData.getBlock().get(i);
		        try {
                    JudgeRules.createBlock("A", cqData.getId(), context, contentLayout, cqViewData,
                            cqViewDatas, taskTitleTextView, blockViewDatas, blockData,
                            operMap, i, -1, radioId, dateId, timeId, clearId, checkId,scanId,  isEnable,sourceType,taskId);
                } catch (NoteException e) {
                    e.printStackTrace();
                    // A NoteException ends building at this block, and the question gets neither a
                    // seeded nor a filled result.
                    return;
                }
		    }
		    cqViewData.setBlockCount("1");
		} else {
			// When JudgeRules.isBlockCountCheck returns true the question is left with no blocks
			// and no result handling.
			if(JudgeRules.isBlockCountCheck(context, blockCount, operMap)){
				return;
			}
		    // For a value of 3 with two blocks this makes six createBlock calls whose index pairs
		    // are (0,0), (0,0), (1,1), (1,1), (2,2), (2,2); the block index j is not passed.
		    int value = operMap.get(blockCount).getIntValue();
		    cqViewData.setBlockCount("" + value);
		    for (int i = 0; i < value; i++) {
		        for (int j = 0; j < cqData.getBlock().size(); j++) {
		            blockData = cqData.getBlock().get(j);
		            // A block that JudgeRules.isVariableBlock flags stops building for the whole
		            // question.
		            if(JudgeRules.isVariableBlock(context, blockData)){
		        		return;
		        	}
		            try {
                        JudgeRules.createBlock("A", cqData.getId(), context, contentLayout,
                                cqViewData, cqViewDatas, taskTitleTextView, blockViewDatas, blockData, operMap, i, i,
                                radioId, dateId, timeId, clearId, checkId,scanId,  isEnable,sourceType,taskId);
                    } catch (NoteException e) {
                        e.printStackTrace();
                        return;
                    }
		        }
		    }
		}
	    // Runs only after every block was built, because both paths walk cqViewData's block list
	    // that createBlock fills.
	    if(!flag){
	    	setCqResultData(cqData, resultCqData, cqViewData);
	    }else{
	    	boolean isFill=fillQc(cqData, resultCqData,cqViewData,pos,uploadSrcAdapter);
	    	LogUtils.logD(TAG, "QuestionAdapter, 题目编号:"+cqData.getId()+", 填充答案结果:"+isFill);
	    }
	  
	}
	
	/**
	 * Turns the freshly built widgets into a result: header fields come from the view model, media
	 * lists start empty, and each cell copies its attributes plus a value read according to
	 * cellAttr, after which the result is attached to cqData.
	 */
	private void setCqResultData(CqData cqData,ResultCqData resultCqData,CqViewData cqViewData){
		LogUtils.logD(TAG, "题目编号【"+cqData.getId()+"】调用setCqResultData方法！");
		resultCqData.setQcId(cqViewData.getQcId());
		resultCqData.setId(cqViewData.getId());
		resultCqData.setLastQcId("");
		resultCqData.setBlockCount(cqViewData.getBlockCount());
		resultCqData.setGroupId(cqViewData.getGroupId());
		resultCqData.setTitle(cqViewData.getTitle());
		resultCqData.setPic("");
		resultCqData.setVideo("");
		resultCqData.setRecord("");
	    List<ResultBlockData> resultBlockDatas=new ArrayList<ResultBlockData>();
	    resultCqData.setBlock(resultBlockDatas);
	    for(BlockViewData blockViewData:cqViewData.getBlock()){
	    		ResultBlockData resultBlockData=new ResultBlockData();
	    		resultBlockDatas.add(resultBlockData);
	    		resultBlockData.setTitle(blockViewData.getTitle());
	    		resultBlockData.setRow(""+blockViewData.getRow());
	    		resultBlockData.setCol(""+blockViewData.getCol());
	    		List<ResultCellData> resultCellDatas=new ArrayList<ResultCellData>();
	    		resultBlockData.setEntry(resultCellDatas);
	    		for(CellViewData cellViewData:blockViewData.getCellViewData()){
	    				ResultCellData resultCellData=new ResultCellData();
	    				resultCellData.setAskMust(cellViewData.getAskMust());
	    				resultCellData.setCellAttr(cellViewData.getCellAttr());
	    				resultCellData.setInputType(cellViewData.getInputType());
	    				resultCellData.setOptionName(cellViewData.getOptionName());
	    				resultCellData.setRadioContent(cellViewData.getRadioContent());
	    				resultCellData.setCheckContent(cellViewData.getCheckContent());
	    				// Cell kinds not listed here, such as scan, keep only the shared
	    				// attributes and no value.
	    				if(cellViewData.getCellAttr().equals("text")){
	    					resultCellData.setTextInputContent(cellViewData.getTextContent());
	    				}else if(cellViewData.getCellAttr().equals("editText")){
	    					EditText editText=(EditText) cellViewData.getView();
    						String textContent=editText.getText().toString().trim();
    						resultCellData.setTextInputContent(textContent);
	    				}else if(cellViewData.getCellAttr().equals("radio")){
	    					resultCellData.setRadioSelected(cellViewData.getRadioSelected());
	    				}else if(cellViewData.getCellAttr().equals("option")){
	    					Spinner spinner=(Spinner) cellViewData.getView();
    						// Spinner positions are stored one-based, so position 0 is saved as
    						// "1".
    						resultCellData.setOptionSelected((spinner.getSelectedItemPosition() + 1)+"");
    						resultCellData.setOption(cellViewData.getOption());
	    				}else if(cellViewData.getCellAttr().equals("check")){
	    					CheckBox checkBox=(CheckBox) cellViewData.getView();
	    					// Saves "1" for checked and "2" for unchecked, and also sets the
	    					// matching checkbox drawable.
	    					if(checkBox.isChecked()){
	    						checkBox.setButtonDrawable(context.getResources().getDrawable(R.drawable.checkbox_main));
	    						resultCellData.setCheckSelected("1");
	    					}else{
	    						checkBox.setButtonDrawable(context.getResources().getDrawable(R.drawable.checkbox_gray));
	    						resultCellData.setCheckSelected("2");
	    					}
	    				}else if(cellViewData.getCellAttr().equals("date")){
	    					TextView textView=(TextView) cellViewData.getView();
    						resultCellData.setTextInputContent(textView.getText().toString().trim());
	    				}else if(cellViewData.getCellAttr().equals("time")){
	    					TextView textView=(TextView) cellViewData.getView();
    						resultCellData.setTextInputContent(textView.getText().toString().trim());
	    				}else if(cellViewData.getCellAttr().equals("checkBoxSort")){
	    					resultCellData.setCheckSortSelected(cellViewData.getCheckSortSelected());
	    				}
	    				resultCellDatas.add(resultCellData);
	    		}
	    }
		cqData.setResultCqData(resultCqData);
	}
	
	/**
	 * Restores a saved result: GPS and the attachment list are applied first, then every block and
	 * cell is matched against the view model by position; any size, row or column mismatch returns
	 * false, leaving earlier blocks already filled.
	 */
	private boolean fillQc(CqData cqData, ResultCqData resultCqData, CqViewData cqViewData, int pos,SrcAdapter uploadSrcAdapter){
		List<String> upLoadSrcs=new ArrayList<String>();
		if(resultCqData!=null){
			if(!TextUtils.isEmpty(resultCqData.getGps())){
				// GPS is stored as "lat,lon" and copied to the screen's lat and lon fields.
				String[] location=resultCqData.getGps().split(",");
				if(sourceType==0){
					// The GPS string must contain a comma, otherwise reading the second part
					// throws.
					LongTaskActivity.instance.lat = location[0];
					LongTaskActivity.instance.lon = location[1];
				}else if(sourceType==1){
					ApplyFlowActivity.instance.lat = location[0];
					ApplyFlowActivity.instance.lon = location[1];
				}else if(sourceType==2){
					ApplyDetailActivity.instance.lat = location[0];
					ApplyDetailActivity.instance.lon = location[1];
				}
			}
			String pic=resultCqData.getPic();
			String video=resultCqData.getVideo();
			String record=resultCqData.getRecord();
			// The three comma-separated lists become one attachment list in the order pictures,
			// videos, recordings, skipping empty entries, so pic "a.jpg,,b.jpg" with empty video
			// and record gives [a.jpg, b.jpg].
			String[] pics=pic.split(",");
			String[] videos=video.split(",");
			String[] records=record.split(",");
			for(int i=0;i<pics.length;i++){
				if(!TextUtils.isEmpty(pics[i])){
					upLoadSrcs.add(pics[i]);
				}
			}
			for(int i=0;i<videos.length;i++){
				if(!TextUtils.isEmpty(videos[i])){
					upLoadSrcs.add(videos[i]);
				}
			}
			for(int i=0;i<records.length;i++){
				if(!TextUtils.isEmpty(records[i])){
					upLoadSrcs.add(records[i]);
				}
			}
			// Replaces the question's list object, which is why setData builds the attachment
			// adapter only after createCq has run.
			cqData.setUploadSrcs(upLoadSrcs);
			if(cqViewData.getBlock().size()!=resultCqData.getBlock().size()){
				return false;
			}	
			for(int i=0;i<cqViewData.getBlock().size();i++){	
				// The saved row and column are strings, so they are parsed before comparing with
				// the view model's ints; a non-numeric value throws.
				if(cqViewData.getBlock().get(i).getCol()!=Integer.valueOf(resultCqData.getBlock().get(i).getCol())){
					return false;
				}
				if(cqViewData.getBlock().get(i).getRow()!=Integer.valueOf(resultCqData.getBlock().get(i).getRow())){
					return false;
				}
				BlockViewData blockViewData=cqViewData.getBlock().get(i);
				ResultBlockData resultBlockData=resultCqData.getBlock().get(i);
				if(blockViewData.getCellViewData().size()!=resultBlockData.getEntry().size()){
					return false;
				}
				for(int j=0;j<blockViewData.getCellViewData().size();j++){
					CellViewData cellViewData=blockViewData.getCellViewData().get(j);
					ResultCellData resultCellData=resultBlockData.getEntry().get(j);
					if(cellViewData.getCellAttr().trim().equals("editText")){
						EditText editText=(EditText) cellViewData.getView();
						editText.setText(resultCellData.getTextInputContent());
					}else if(cellViewData.getCellAttr().trim().equals("radio")){
						ImageView imageView=(ImageView) cellViewData.getRadioView();
						cellViewData.setRadioSelected(resultCellData.getRadioSelected());
						// A radio saved as "2" or blank shows the unchecked image; any other value
						// shows the checked one.
						if(resultCellData.getRadioSelected().equals("2")||resultCellData.getRadioSelected().trim().equals("")){
							imageView.setImageResource(R.drawable.sample_un_check);
						}else{
							imageView.setImageResource(R.drawable.sample_check);
						}
					}else if(cellViewData.getCellAttr().trim().equals("option")){
						Spinner spinner=(Spinner) cellViewData.getView();
						try {
							// Converts the one-based saved option back to a spinner position;
							// unparsable text falls back to the first item.
							spinner.setSelection(Integer.valueOf(resultCellData.getOptionSelected())-1);
						} catch (Exception e) {
							e.printStackTrace();
							spinner.setSelection(0);
						}
					}else if(cellViewData.getCellAttr().trim().equals("check")){
						CheckBox checkBox=(CheckBox) cellViewData.getView();
						String check= resultCellData.getCheckSelected();
						// Only "1" checks the box; any other value unchecks it.
						if(check.equals("1")){
							checkBox.setButtonDrawable(context.getResources().getDrawable(R.drawable.checkbox_main));
							checkBox.setChecked(true);
						}else{
							checkBox.setButtonDrawable(context.getResources().getDrawable(R.drawable.checkbox_gray));
							checkBox.setChecked(false);
						}
					}else if(cellViewData.getCellAttr().trim().equals("date")){
						TextView textView=(TextView) cellViewData.getView();
						textView.setText(resultCellData.getTextInputContent());
					}else if(cellViewData.getCellAttr().trim().equals("time")){
						TextView textView=(TextView) cellViewData.getView();
						textView.setText(resultCellData.getTextInputContent());
					}else if(cellViewData.getCellAttr().trim().equals("checkBoxSort")){
						RadioButton radioButton=(RadioButton) cellViewData.getView();
						cellViewData.setCheckSortSelected(resultCellData.getCheckSortSelected());
						// A non-empty sort selection checks the button; an empty one leaves the
						// button's current state unchanged.
						if(!TextUtils.isEmpty(resultCellData.getCheckSortSelected())){
							radioButton.setChecked(true);
						}
					}else if(cellViewData.getCellAttr().trim().equals("option")){
						Spinner spinner=(Spinner) cellViewData.getView();
						spinner.setSelection(Integer.parseInt(resultCellData.getOptionSelected())-1);
					}else if(cellViewData.getCellAttr().trim().equals("scan")){
						EditText editText=(EditText) cellViewData.getView();
						editText.setText(resultCellData.getTextInputContent());
					}
				}
			}
			// Also returned when both block lists are empty, since there is nothing to compare.
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Removes the first entry equal to path from the picture list, or else the video list, or else
	 * the record list, rejoining the rest with commas; pic "a,b,c" with path "b" becomes "a,c".
	 * The same object is returned, unchanged when path is in none of the lists.
	 */
	private ResultCqData removeSrc(ResultCqData resultCqData, String path) {
	    String[] pics = resultCqData.getPic().split(",");
	    int index=0;
	    boolean flag=false;
	    for (int i = 0; i < pics.length; i++) {
	        if(pics[i].equals(path)){
	        		index=i;
	        		flag=true;
	        		break;
	        }
	    }
	    if(flag){
	    		String tmpSrc="";
		        for (int j = 0; j < pics.length; j++) {
		        		if(j!=index){
		        			tmpSrc+=pics[j]+",";
		        		}
		        }
		        // Drops the trailing comma; removing the only entry leaves an empty string.
		        if(!TextUtils.isEmpty(tmpSrc.trim())){
		        		tmpSrc=tmpSrc.substring(0,tmpSrc.length()-1);
		        }
		        resultCqData.setPic(tmpSrc);
	    	return resultCqData;
	    }
	    String[] videos = resultCqData.getVideo().split(",");
	    for(int i=0;i<videos.length;i++){
	    		if(videos[i].equals(path)){
	    			index=i;
	    			flag=true;
	    			break;
	    		}
	    }
	    if(flag){
	    	String tmpSrc="";
	    		for(int i=0;i<videos.length;i++){
	    			if(i!=index)
	    				tmpSrc+=videos[i]+",";
	    		}
	    		if(!TextUtils.isEmpty(tmpSrc.trim())){
	        		tmpSrc=tmpSrc.substring(0,tmpSrc.length()-1);
	        }
	    		resultCqData.setVideo(tmpSrc);
	    }else{
        	String[] records = resultCqData.getRecord().split(",");
        	    for(int i=0;i<records.length;i++){
        	    		if(records[i].equals(path)){
        	    			index=i;
        	    			flag=true;
        	    			break;
        	    		}
        	    }
        	    if(flag){
        	    	String tmpSrc="";
        	    		for(int i=0;i<records.length;i++){
        	    			if(i!=index)
        	    				tmpSrc+=records[i]+",";
        	    		}
        	    		if(!TextUtils.isEmpty(tmpSrc.trim())){
        	        		tmpSrc=tmpSrc.substring(0,tmpSrc.length()-1);
        	        }
        	    		resultCqData.setRecord(tmpSrc);
        	    }
	    }
	    return resultCqData;

	}   
	
	/**
	 * Starts the camera writing to a new file from SDUtils.getCamera and first stores the row
	 * position, the photo path and the row's attachment adapter in the host's static fields, so
	 * its result handler for request CAMERA can attach the photo.
	 */
	private void openCamera() {
		photoPath = SDUtils.getCamera();
		if(sourceType==0){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
			LongTaskActivity.position=clickPosition;
			LongTaskActivity.CameraPath=photoPath;
			LongTaskActivity.clickUpAdapter=clickUpAdapter;
			LongTaskActivity.instance.startActivityForResult(intent, CAMERA);
		}else if(sourceType==1){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
			ApplyFlowActivity.position=clickPosition;
			ApplyFlowActivity.CameraPath=photoPath;
			ApplyFlowActivity.clickUpAdapter=clickUpAdapter;
			ApplyFlowActivity.instance.startActivityForResult(intent, CAMERA);
		}else if(sourceType==2){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
			ApplyDetailActivity.position=clickPosition;
			ApplyDetailActivity.CameraPath=photoPath;
			ApplyDetailActivity.instance.startActivityForResult(intent, CAMERA);
		}
		if(popupWindow!=null)
			popupWindow.dismiss();
	}
	
	/**
	 * Opens the system image picker for request FLAG_CHOOSE_IMG after storing the same row state
	 * in the host's static fields as openCamera does.
	 */
	private void clickPhoto(){
		if(sourceType==0){
			
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");// 相片类型  
			LongTaskActivity.position=clickPosition;
			LongTaskActivity.CameraPath=photoPath;
			LongTaskActivity.clickUpAdapter=clickUpAdapter;
			LongTaskActivity.instance.startActivityForResult(intent, FLAG_CHOOSE_IMG);
		}else if(sourceType==1){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");// 相片类型  
			ApplyFlowActivity.position=clickPosition;
			ApplyFlowActivity.CameraPath=photoPath;
			ApplyFlowActivity.clickUpAdapter=clickUpAdapter;
			ApplyFlowActivity.instance.startActivityForResult(intent, FLAG_CHOOSE_IMG);
		}else if(sourceType==2){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");// 相片类型  
			ApplyDetailActivity.position=clickPosition;
			ApplyDetailActivity.CameraPath=photoPath;
			ApplyDetailActivity.instance.startActivityForResult(intent, FLAG_CHOOSE_IMG);
		}
			if(popupWindow!=null)
				popupWindow.dismiss();
	}
	/**
	 * Runs on the Timer's thread once a second after a one-second delay and posts each tick to the
	 * host activity's UI thread, because the progress bar and label may only be changed there.
	 */
	class MyTask extends TimerTask {

		@Override
		public void run() {
			if(sourceType==0){
			LongTaskActivity.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// progress is shared across segments and only reset by resetCqRecord; once
						// it passes 120 the popup is dismissed, which runs stopCqRecord and
						// commits the recording.
						progress++;
						progressBar.setProgress(progress);
						recordTimeTextView.setText(TimeUtils.getRecordTime(progress)+"/"+TimeUtils.getRecordTime(120));
						if(progress>120){//2分钟
							if(popupWindow!=null)
								popupWindow.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			}else if(sourceType==1){
				ApplyFlowActivity.instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							progress++;
							progressBar.setProgress(progress);
							recordTimeTextView.setText(TimeUtils.getRecordTime(progress)+"/"+TimeUtils.getRecordTime(120));
							if(progress>120){//2分钟
								if(popupWindow!=null)
									popupWindow.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}else if(sourceType==2){
				ApplyDetailActivity.instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							progress++;
							progressBar.setProgress(progress);
							recordTimeTextView.setText(TimeUtils.getRecordTime(progress)+"/"+TimeUtils.getRecordTime(120));
							if(progress>120){//2分钟
								if(popupWindow!=null)
									popupWindow.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

	}
}
