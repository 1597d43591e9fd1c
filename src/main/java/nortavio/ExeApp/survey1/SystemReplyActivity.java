/*
 * Lets a user reply to a system notice with text plus photo, gallery image, video and audio
 * attachments, or shows a stored reply read-only if the notice was already answered. initValue
 * reads the notice from the intent, and checkData either loads the saved reply or enables editing
 * under a fresh replyMsgId. Attachments from the camera, the gallery, RecorderVideoActivity and
 * the in-popup audio recorder are saved or recorded as local files and appended to srcDatas, which
 * the grid adapter displays. On send, checkSrcComplete sorts srcDatas into picture, audio and
 * video lists and checks the notice's required types. A worker thread then uploads text, files and
 * a report in order and posts results to the main-thread handler; on success saveDB stores the
 * reply and marks the notice replied.
 */
package nortavio.ExeApp.survey1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.adapter.SrcAdapter;
import nortavio.ExeApp.data.NoticeSqlData;
import nortavio.ExeApp.data.SectionData;
import nortavio.ExeApp.utils.Audio;
import nortavio.ExeApp.utils.BitmapUtils;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.ConfigUtils;
import nortavio.ExeApp.utils.DisplayUtil;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.ResolutionUtil;
import nortavio.ExeApp.utils.SDUtils;
import nortavio.ExeApp.utils.TimeUtils;
import nortavio.ExeApp.utils.ToastErrorUtils;
import nortavio.ExeApp.view.MaxValueGridView;

/**
 * 系统消息回复
 */
public class SystemReplyActivity extends BaseActivity{
	private static final String TAG = "SystemReplyActivity";
	/**
	 * Set in onCreate ahead of super.onCreate and passed as the Context to the utility, adapter
	 * and dialog calls throughout the class.
	 */
	public static SystemReplyActivity instance = null;
	/**
	 * Request code for the gallery pick; the camera uses 1 and the video recorder 5, and
	 * onActivityResult branches on these three values.
	 */
	private static final int FLAG_CHOOSE_IMG = 6;
	
	TextView titleTextView;
	TextView backTextView;
	Button sureButton;
	ImageView addSrcImageView;
	MaxValueGridView replySrcGridView;
	
	EditText contentEditText;//留言内容
	
	SrcAdapter srcAdapter;//资源适配器
	/**
	 * Shared with srcAdapter and rebuilt into the typed lists by checkSrcComplete; the delete
	 * listener removes entries by index, and every change is followed by notifyDataSetChanged.
	 */
	List<String> srcDatas = new ArrayList<String>();//资源（声音、图片、视频）路径
	
	AppApplication app;
	/**
	 * Starts at 200 and is replaced by getImageSize before the adapter is built.
	 */
	int imageWidth = 200;//图片ImageView宽高
	
	List<SectionData> sectionDatas;
	
	/**
	 * Splits the screen width minus a 70dp margin over two columns. For example, a 1080 px screen
	 * at density 3 gives a 210 px margin, so (1080 - 210) / 2 = 435 px per item. The local
	 * variable holds the undivided width; only the halved value reaches the field.
	 */
	private void getImageSize() {
		//资源每行显示条目个数
		final int COL = 2;
		int screenWidth = ResolutionUtil.getScreen(instance);
		//屏幕宽度减去两侧留白后按列数平分
		int dividerWidth = DisplayUtil.dip2px(instance, 70.0F);
		int imageWidth = (screenWidth - dividerWidth);
		this.imageWidth = imageWidth / COL;
	}
	
	/**
	 * The notice being answered, taken from the intent extra "data". Its isGet* flags ("1" means
	 * on) decide which attachment types are offered and which are required.
	 */
	NoticeSqlData noticeSqlData;//系统消息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_noticereply);
		instance = this;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initUI() {
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.notice_reply);
		
		backTextView =(TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);
		
		addSrcImageView = (ImageView) findViewById(R.id.addSrcImageView);
		addSrcImageView.setOnClickListener(onClickListener);
		
		replySrcGridView = (MaxValueGridView) findViewById(R.id.replySrcGridView);
		replySrcGridView.setOnItemClickListener(onItemClickListener);
		
		sureButton = (Button) findViewById(R.id.sureButton);
		sureButton.setOnClickListener(onClickListener);
		
		contentEditText = (EditText) findViewById(R.id.contentEditText);
	}
	
	@Override
	public void initValue() {
		// getImageSize must run before the adapter is created, because the adapter receives
		// imageWidth at construction.
		app = (AppApplication) getApplication();
		getImageSize();
		noticeSqlData = (NoticeSqlData) getIntent().getExtras().get("data");
		if(noticeSqlData!=null)
		{
			// Delete icons appear only while the notice is unanswered, so a stored reply's
			// attachments cannot be removed from the list.
			boolean isShowDeleteImgResult = noticeSqlData.isReply() ? false : true;
			srcAdapter = new SrcAdapter(instance, srcDatas, imageWidth, isShowDeleteImgResult);
			srcAdapter.setOnDeleteListener(onDeleteListener);
			replySrcGridView.setAdapter(srcAdapter);
			checkData();
		}
		else
		{
			// With no notice, the grid stays empty and both sending and adding are hidden.
			srcAdapter = new SrcAdapter(instance, srcDatas, imageWidth, false);
			srcAdapter.setOnDeleteListener(onDeleteListener);
			replySrcGridView.setAdapter(srcAdapter);
			
			sureButton.setVisibility(View.GONE);
			addSrcImageView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * The saved reply row, loaded only when the notice is already answered.
	 */
	NoticeSqlData replyNoticeSqlData;
	private void checkData() {
		LogUtils.logD(TAG, "该系统消息是否已回复【"+noticeSqlData.isReply() +"】");
		/**
		 * 1.如果该系统消息已回复，则隐藏发送按钮并显示回复内容
		 * 2.否则显示发送按钮
		 */
		if(noticeSqlData.isReply())
		{
			sureButton.setVisibility(View.GONE);
			addSrcImageView.setVisibility(View.GONE);
			//查询回复消息实体
			List<NoticeSqlData> tmpNoticeSqlDatas = DataSupport.where("USER=? and type='4' and noticeid1=?", app.USER,noticeSqlData.getNoticeId()).find(NoticeSqlData.class);
			if(tmpNoticeSqlDatas.size()>0)
			{
				srcDatas.clear();
				replyNoticeSqlData = tmpNoticeSqlDatas.get(0);
				contentEditText.setEnabled(false);
				contentEditText.setText(replyNoticeSqlData.getContent());
				//填充资源
				String resourceId = replyNoticeSqlData.getResourceId();
				if(resourceId!=null && !resourceId.equals(""))
				{
					// resourceId holds ";"-joined file names as built by checkSrcComplete.
					// "a.jpg;b.mp3" yields two paths resolved under the reply's own noticeId,
					// which is the replyMsgId its files were saved under.
					String[] srcs = resourceId.split(";");
					for(String src:srcs){
						String path = CommonUtils.getMessageSrcPath(instance, replyNoticeSqlData.getNoticeId(), CommonUtils.getSrcName(src));
						srcDatas.add(path);
					}
				}
				srcAdapter.notifyDataSetChanged();
			}
			
		}
		else
		{
			contentEditText.setEnabled(true);
			// The current time in milliseconds becomes both the upload message id and the folder
			// key for every attachment file. It is set only here, before the add button can
			// appear.
			replyMsgId = System.currentTimeMillis()+"";
			sureButton.setVisibility(View.VISIBLE);
			//任意一项资源要求为"1"时显示添加按钮
			if (noticeSqlData.getIsGetFromPic() != null && noticeSqlData.getIsGetFromPic().equals("1")
					|| noticeSqlData.getIsGetVideo() != null && noticeSqlData.getIsGetVideo().equals("1") 
					|| noticeSqlData.getIsGetRecord() != null && noticeSqlData.getIsGetRecord().equals("1") 
					|| noticeSqlData.getIsGetPic() != null && noticeSqlData.getIsGetPic().equals("1") )
			{
				addSrcImageView.setVisibility(View.VISIBLE);
			}
			else
			{
				addSrcImageView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Set by openCamera before the camera starts. The result branch reads it back because the
	 * capture intent writes the image to this file instead of returning it.
	 */
	String CameraPath;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.logD(TAG, "requestCode:" + requestCode + ", resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result is decoded at a reduced sample size and then scaled, both bounded by
		// getPicSize(1). It is re-encoded as a JPEG at quality 100 under a new millisecond name in
		// the replyMsgId folder, and added to the list only if that file exists afterwards.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			int maxSize = ConfigUtils.getPicSize(1);
			photoPath = CameraPath;
			LogUtils.logD(TAG, "拍照返回状态成功！photoPath【"+photoPath+"】");
			Bitmap bp = BitmapUtils.decodeSampledBitmapFromPath(photoPath, maxSize, maxSize);
			if (bp == null){
				Toast.makeText(instance, R.string.get_pic_fail, Toast.LENGTH_SHORT).show();
			}
			else {
				bp = BitmapUtils.scaleImage(bp, ConfigUtils.getPicSize(1));//压缩
				FileOutputStream fos = null;
				try {
					String imgName = System.currentTimeMillis() + ".jpg";
					String srcPath = CommonUtils.getMessageSrcPath(instance, replyMsgId, imgName);
					fos = new FileOutputStream(srcPath);
					bp.compress(CompressFormat.JPEG, 100, fos);
					if(!new File(srcPath).exists())
					{
						String imgsrcName = CommonUtils.getSrcName(srcPath);
						Toast.makeText(instance, imgsrcName + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
					}
					else
					{
						srcDatas.add(srcPath);
						srcAdapter.notifyDataSetChanged();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							fos.flush();
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The bitmap is released once written, because the list keeps only the file path.
				bp.recycle();
			}
		} 
		else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			// RecorderVideoActivity returns the recorded file in the "path" extra. The file is
			// checked before being listed.
			String videoPath = data.getStringExtra("path");
			LogUtils.logD(TAG, "拍摄视频返回状态成功！path【"+videoPath+"】");
			if(!new File(videoPath).exists())
			{
				String videoName = CommonUtils.getSrcName(videoPath);
				Toast.makeText(this, videoName + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
			}
			else
			{
				srcDatas.add(videoPath);
				srcAdapter.notifyDataSetChanged();
			}
		}	
		else if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK && data != null) {
			Uri selectedImageUri = data.getData();
			String selectedImagePath;
			//没有authority时直接取路径
			if(TextUtils.isEmpty(selectedImageUri.getAuthority())){
				selectedImagePath = selectedImageUri.getPath();
			}
			//否则通过内容提供者查询文件路径
			else {
				Cursor c = getContentResolver().query(selectedImageUri, new String[] { MediaStore.Images.Media.DATA }, null, null,
						null);
				if (c == null) {
					Toast.makeText(instance, getString(R.string.photo_is_not_found), Toast.LENGTH_SHORT).show();
					return;
				}
				int columnIndex = c.getColumnIndex(MediaStore.Images.Media.DATA);
				if (!c.moveToFirst() || columnIndex == -1) {
					c.close();
					Toast.makeText(instance, getString(R.string.photo_is_not_found), Toast.LENGTH_SHORT).show();
					return;
				}
				selectedImagePath = c.getString(columnIndex);
				c.close();
			}
			
			// From here the picked image follows the same decode, scale, save and check steps as
			// the camera branch. The copy is what gets uploaded, not the gallery original.
			int maxSize = ConfigUtils.getPicSize(1);
			Bitmap bp = BitmapUtils.decodeSampledBitmapFromPath(selectedImagePath, maxSize, maxSize);
			if (bp == null)
				Toast.makeText(instance, R.string.get_pic_fail, Toast.LENGTH_SHORT).show();
			else {
				bp = BitmapUtils.scaleImage(bp, ConfigUtils.getPicSize(1));//压缩
				FileOutputStream fos = null;
				try {
					String imgName = System.currentTimeMillis() + ".jpg";
					String srcPath = CommonUtils.getMessageSrcPath(instance, replyMsgId, imgName);
					fos = new FileOutputStream(srcPath);
					bp.compress(CompressFormat.JPEG, 100, fos);
					if(!new File(srcPath).exists())
					{
						String imgsrcName = CommonUtils.getSrcName(srcPath);
						Toast.makeText(instance, imgsrcName + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
					}
					else
					{
						srcDatas.add(srcPath);
						srcAdapter.notifyDataSetChanged();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							fos.flush();
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				bp.recycle();
			}
		}
	}
	
	/**
	 * 1.如果选择的是照片
	 * 2.如果是录音
	 * 3.如果是视频
	 * 检测图片、录音、视频必选项判断
	 * @return 必选资源齐全时返回true
	 */
	private boolean checkSrcComplete()
	{
		// Rebuilds resourceId and the three typed lists from srcDatas on every call, so deletions
		// are reflected. A name that matches no extension is still added to resourceId but to no
		// list, so uploadMessage never sends it. Required types are checked in the order picture,
		// audio, video, and only the first one missing is reported. isGetFromPic is never checked
		// here, so it only enables the gallery option.
		boolean result = false;
		resourceId = "";
		picList.clear();
		recordList.clear();
		videoList.clear();
		if(srcDatas.size()>0)
		{
			for(String srcPath:srcDatas)
			{
				String srcName = CommonUtils.getSrcName(srcPath);
				if(resourceId.equals(""))
				{
					resourceId = resourceId +srcName;
				}
				else
				{
					resourceId = resourceId + ";" + srcName;
				}
				
				// Types are decided by substring. For example, "1699.jpg" goes to picList and
				// "1700.3gp" to recordList.
				if(srcName.indexOf(".png")!=-1||srcName.indexOf(".jpg")!=-1||srcName.indexOf(".jpeg")!=-1||srcName.indexOf(".gif")!=-1)
				{
					//格式为：图片
					picList.add(srcPath);
				}
				else if(srcName.indexOf(".mp3")!=-1||srcName.indexOf(".3gp")!=-1)
				{
					//格式为：音频
					recordList.add(srcPath);
				}
				else if(srcName.indexOf(".mp4")!=-1)
				{
					//格式为：视频
					videoList.add(srcPath);
				}
			}
		}
		
		//图片
		//空指针检测
		if(noticeSqlData.getIsGetPic()!=null && noticeSqlData.getIsGetPic().equals("1") && picList.size()==0)
		{
			String str = getString(R.string.not_pic);
			// A what=1 message makes the handler show the text as an error toast, and returning
			// false stops the send.
			HelpMethodUtils.sendMessage(1,str,handler);
			result = false;
		}
		//录音
		else if (noticeSqlData.getIsGetRecord() != null && noticeSqlData.getIsGetRecord().equals("1") && recordList.size() == 0)
		{
			String str = getString(R.string.not_record);
			HelpMethodUtils.sendMessage(1, str, handler);
			result = false;
		}
		//视频
		else if (noticeSqlData.getIsGetVideo() != null && noticeSqlData.getIsGetVideo().equals("1") && videoList.size() == 0)
		{
			String str = getString(R.string.not_video);
			HelpMethodUtils.sendMessage(1, str, handler);
			result = false;
		}
		else
			result = true;
		
		return result;
	}
	//资源地址
	String resourceId;
	//拍照成功后，获取保存照片的拍照路径
	String photoPath;
	//提交消息所用的会话ID，未回复时在checkData中创建
	String replyMsgId;
	//上传线程运行中
	volatile boolean isSending = false;
	
	/**
	 * Created on the main thread so the upload worker can post UI work here. 1 shows msg.obj as a
	 * toast, 2 starts the login flow, and 3 closes the screen.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				//错误
				ToastErrorUtils.Show(instance, msg.obj.toString());
				break;
			case 2:
				HelpMethodUtils.login(instance);
				break;
			case 3:
				finish();
				break;
			}
		};
	};
	
	/**
	 * 检测网络后在子线程中提交回复
	 * @param msgId 消息ID
	 * @param type 消息类型
	 * @param contentType 内容类型
	 * @param content 内容
	 * @param resourceId 资源名，以";"分隔
	 * @param noticeId1 被回复的系统消息ID
	 * @param exterdJson 扩展信息
	 * @param isPrivateGroup
	 * @param memberList 成员列表
	 */
	private void clickSend(final String msgId, final String type, final int contentType, final String content, final String resourceId, final String noticeId1, final String exterdJson, final String isPrivateGroup,final List<String> memberList) {

		//检测网络连接状态
		if (NetUtils.isConnect(instance)){
			//检测Wifi网络连接状态
			if (NetUtils.isWifi(instance)){
				// isSending is raised before the thread starts and cleared in finally, so send
				// clicks are ignored until the upload ends, even if it throws.
				isSending = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							uploadMessage(msgId, type, contentType, content, resourceId, noticeId1, exterdJson, isPrivateGroup, memberList);
						} finally {
							isSending = false;
						}
					}
				}).start();
			}else{
				// On a non-Wi-Fi connection the user must confirm first. isSending is checked
				// again in the button handler because the dialog can be answered after another
				// upload has started.
				String message = getString(R.string.not_wifi_continue_submit);
				//构造对话式框 
				AlertDialog.Builder builder = new AlertDialog.Builder(instance);
				builder.setTitle(R.string.note); 
				builder.setMessage(message); 
				builder.setNegativeButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isSending)
							return;
						isSending = true;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									uploadMessage(msgId, type, contentType, content, resourceId, noticeId1, exterdJson, isPrivateGroup, memberList);
								} finally {
									isSending = false;
								}
							}
						}).start();
					}
				});
				builder.create().show();
			}
		}else{
			// Without any connection nothing is uploaded and isSending stays false.
			Toast.makeText(instance, getResources().getString(R.string.net_disconnect), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 上传回复文本及资源，成功后保存到本地
	 * @param msgId 消息ID
	 * @param type 消息类型
	 * @param contentType 内容类型
	 * @param content 内容
	 * @param resourceId 资源名，以";"分隔
	 * @param noticeId1 被回复的系统消息ID
	 * @param exterdJson 扩展信息
	 * @param isPrivateGroup
	 * @param memberList 成员列表
	 */
	private int uploadMessage(String msgId, String type, int contentType, String content, String resourceId, String noticeId1, String exterdJson, String isPrivateGroup, List<String> memberList)
	{
		// Runs on the worker thread. The text goes first, then pictures (type 3), audio (1) and
		// video (2), then the report; each stage runs only while rtn is 1, and a loop stops at its
		// first failure. Example: text returns 1 and the second of two pictures returns -1, so
		// audio, video and the report are skipped and the failure toast is posted. A final 0 posts
		// what=2 for login.
		int rtn = -1;
		rtn = HelpMethodUtils.uploadMessageText(msgId, type, resourceId, noticeId1, contentType, content, exterdJson, app, instance, isPrivateGroup, memberList);
		if (rtn == 1)
		{
			if (picList.size() > 0)
			{
				for (String picPath : picList)
				{
					rtn = HelpMethodUtils.uploadMessageSrc(msgId, picPath, 3, app, instance, isPrivateGroup);
					if (rtn != 1)
						break;
				}
			}
			if (rtn == 1)
			{
				if (recordList.size() > 0)
				{
					for (String recordPath : recordList)
					{
						rtn = HelpMethodUtils.uploadMessageSrc(msgId, recordPath, 1, app, instance, isPrivateGroup);
						if (rtn != 1)
							break;
					}
				}
				if (rtn == 1)
				{
					if (videoList.size() > 0)
					{
						for (String videoPath : videoList)
						{
							rtn = HelpMethodUtils.uploadMessageSrc(msgId, videoPath, 2, app, instance, isPrivateGroup);
							if (rtn != 1)
								break;
						}
					}
				}
			}
			if (rtn == 1)
			{
				// The report is tied to the answered notice's id, while the text and files use the
				// new msgId.
				rtn = HelpMethodUtils.uploadMessageReport(msgId, type, noticeSqlData.getNoticeId(), app, instance, isPrivateGroup);
			}
			if (rtn == 1)
			{
				saveDB(msgId, contentType, content, resourceId, noticeId1);
				String str = getString(R.string.notice_reply_success);
				HelpMethodUtils.sendMessage(1,str,handler);
				// The success toast is queued before what=3, so it is handled before the screen
				// finishes.
				HelpMethodUtils.sendMessage(3, "", handler);
			}
			else if (rtn == 0)
			{
				HelpMethodUtils.sendMessage(2, "", handler);
			}
			else 
			{
				String str = getString(R.string.notice_send_fail);
				HelpMethodUtils.sendMessage(1,str,handler);
			}
		}
		else if (rtn == 0)
		{
			HelpMethodUtils.sendMessage(2, "", handler);
		}
		else
		{
			String str = getString(R.string.notice_send_fail);
			HelpMethodUtils.sendMessage(1,str,handler);
		}
		return rtn;
	}
	
	/**
	 * The local row is the new reply record; this.noticeSqlData is the notice being answered.
	 */
	private void saveDB(String msgId, int contentType, String content, String resourceId, String noticeId1)
	{
		NoticeSqlData noticeSqlData = new NoticeSqlData();
		noticeSqlData.setUSER(app.USER);
		noticeSqlData.setNoticeId(msgId);
		// Type "4" and noticeid1 are the fields checkData queries on to find this reply later.
		noticeSqlData.setType("4");
		noticeSqlData.setContentType(contentType + "");
		noticeSqlData.setContent(content);
		noticeSqlData.setResourceId(resourceId);
		noticeSqlData.setNoticeid1(noticeId1);
		noticeSqlData.setSendtime(TimeUtils.getNowTime());
		noticeSqlData.setRead(true);
		noticeSqlData.setSender(app.USER);
		boolean rtn = noticeSqlData.save();
		LogUtils.logD(TAG, "保存消息数据type【"+4+"】msgId【" + msgId + "】contentType【" + contentType +"】返回结果【"+rtn+"】");
		// The notice is marked replied by its row id only after the reply row saves. If the save
		// fails, the notice stays open for another reply.
		if(rtn)
		{
			//设置系统消息为已回复
			ContentValues cv = new ContentValues();
			cv.put("isReply", "1");
			DataSupport.update(NoticeSqlData.class, cv, this.noticeSqlData.getId());
		}
	}
	
	AdapterView.OnItemClickListener onItemClickListener =  new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Grid positions match srcDatas indices, so the tapped item previews the same file.
			String srcPath = srcDatas.get(position);
			CommonUtils.showSrc(instance, view, srcPath);
		}
	};
	
	//单击事件方法
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				finish();
				break;
			case R.id.sureButton:
				// Only an exactly empty string is rejected; whitespace-only text passes.
				if (contentEditText.getText().toString().equals(""))
				{
					String str = getString(R.string.reply_content_not_null);
					Toast.makeText(instance, str, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// isSending is tested first, so checkSrcComplete does not clear and refill the
					// lists while a worker is still iterating them.
					if (!isSending && checkSrcComplete())
					{
						String content = contentEditText.getText().toString();
						String extraJson = "";
						String isPrivateGroup = "0";
						List<String> memberList = new ArrayList<String>();
						String toastDesc = getString(R.string.work_data_uploading);
						Toast.makeText(instance, toastDesc, Toast.LENGTH_SHORT).show();
						// Replies are sent as type "4" with content type 0, empty extra JSON,
						// isPrivateGroup "0" and no members.
						clickSend(replyMsgId, "4", 0, content, resourceId, noticeSqlData.getNoticeId(), extraJson, isPrivateGroup, memberList);
					}
				}
				break;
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
			case R.id.addSrcImageView:
				showMultimediaPop();
				break;
			case R.id.closeImageView:
				// Clearing isEffectRecord before dismissing makes the dismiss listener's
				// stopCqRecord discard the recorded segments.
				isEffectRecord = false;
				if (popupWindow != null)
					popupWindow.dismiss();
				break;
			case R.id.pauseImageView:
				cqRecord();
				break;
			case R.id.resetRecordImageView:
				resetCqRecord();
				break;
			case R.id.okRecordImageView:
				// Dismissing with isEffectRecord still true lets stopCqRecord add the recording to
				// srcDatas.
				if (popupWindow != null)
					popupWindow.dismiss();
				break;
			}
		}
	};
	
	SrcAdapter.OnDeleteListener onDeleteListener = new SrcAdapter.OnDeleteListener() {
		
		@Override
		public void delete(int index) {
			// An index past the end is ignored instead of throwing.
			if(index<srcDatas.size())
			{
				srcDatas.remove(index);
				srcAdapter.notifyDataSetChanged();
			}
		}
	};
	
	//弹出图片、视频、录音选项
	PopupWindow popupWindow;
	//录音时显示进度
	ProgressBar progressBar;
	//录音时，标注显示时间
	TextView recordTimeTextView;
	//暂停录音按钮
	ImageView pauseImageView;
	//进度大小
	int progress = 0;
	//录音状态，0 未开始，1 录音中
	public int recordStatus = NotRecord;
	//未录音，录音中
	public final static int NotRecord = 0, Recording = 1;
	//当前是否正在录音
	public boolean isNowRecord = false;
	//录音中断
	public boolean isPauseInterrupt = false;
	//是否开始录音
	public boolean isStartrecord = false;
	//录音文件
	List<String> records = new ArrayList<String>();
	//声音对象
	Audio audio = new Audio();
	//有效录音，打开录音框时为true，点击关闭时为false
	boolean isEffectRecord;
	//时间中断处理
	Timer timer;
	//时间对象
	MyTask task;
	
	/**
	 * Each option is hidden unless its flag is "1": gallery uses isGetFromPic, camera isGetPic,
	 * video isGetVideo and audio isGetRecord. These are the same four flags that decide whether
	 * checkData shows the add button.
	 */
	private void showMultimediaPop(){
		//自定义view，并设置空背景
		View view = LayoutInflater.from(instance).inflate(R.layout.pop_answer, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set so the outside-touch setting below can dismiss the popup on
		// platform versions that require one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		//点击区域以外的区域也可以响应
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		//显示在底部
		popupWindow.showAtLocation(titleTextView, Gravity.BOTTOM, 0, 0);
		
		//拍照
		LinearLayout takeLayout = (LinearLayout) view.findViewById(R.id.takeLayout);
		takeLayout.setOnClickListener(onClickListener);
		//照片
		LinearLayout picLayout = (LinearLayout) view.findViewById(R.id.picLayout);
		picLayout.setOnClickListener(onClickListener);
		//视频
		LinearLayout videoLayout = (LinearLayout) view.findViewById(R.id.videoLayout);
		videoLayout.setOnClickListener(onClickListener);
		//录音
		LinearLayout recordLayout = (LinearLayout) view.findViewById(R.id.recordLayout);
		recordLayout.setOnClickListener(onClickListener);
		//关闭按钮
		ImageView closeImageView = (ImageView) view.findViewById(R.id.closeImageView);
		closeImageView.setOnClickListener(onClickListener);
		//按消息要求隐藏不需要的选项
		if(noticeSqlData.getIsGetFromPic()==null||!noticeSqlData.getIsGetFromPic().equals("1"))
		{
			//隐藏照片
			picLayout.setVisibility(View.GONE);
		}
		
		if(noticeSqlData.getIsGetVideo()==null||!noticeSqlData.getIsGetVideo().equals("1"))
		{
			//隐藏视频
			videoLayout.setVisibility(View.GONE);
		}
		
		if(noticeSqlData.getIsGetRecord()==null||!noticeSqlData.getIsGetRecord().equals("1"))
		{
			//隐藏录音
			recordLayout.setVisibility(View.GONE);
		}
		
		if (noticeSqlData.getIsGetPic() == null
				|| !noticeSqlData.getIsGetPic().equals("1") )
		{
			// 隐藏拍照
			takeLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Filled by checkSrcComplete just before sending and read by uploadMessage on the worker
	 * thread.
	 */
	List<String> picList = new ArrayList<String>();
	List<String> recordList = new ArrayList<String>();
	List<String> videoList = new ArrayList<String>();
	//拍照
	private void openCamera() {
		// create Intent to take a picture and return control to the calling
		// application
		if(popupWindow!=null)
			popupWindow.dismiss();
		
		// The capture intent writes the full image to CameraPath, and the result arrives under
		// request code 1.
		CameraPath = SDUtils.getCamera();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CameraPath)));
		startActivityForResult(intent, 1);
	}
	
	// 从相册选择图片
	private void clickPhoto() {
		if(popupWindow!=null)
			popupWindow.dismiss();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		// The picked URI returns under FLAG_CHOOSE_IMG and is resolved to a file path in
		// onActivityResult.
		startActivityForResult(intent, FLAG_CHOOSE_IMG);
	}
	
    // 单击视频
	private void clickVideo() {
		if(popupWindow!=null)
			popupWindow.dismiss();
		// The target file is placed in the replyMsgId folder so the video sits with the other
		// attachments. The recorder reports its final path back under request code 5.
		String path = CommonUtils.getMessageSrcPath(instance, replyMsgId, System.currentTimeMillis() + ".mp4");
		Intent intent = new Intent(instance, RecorderVideoActivity.class);
		intent.putExtra("videoPath", path);
		intent.putExtra("msgId", replyMsgId);
		startActivityForResult(intent, 5);
	}
	
	//录音
	private void showRecordLayout(){
		// Setting isEffectRecord to true means any later dismissal keeps the recording, unless the
		// close button clears the flag first. Recording begins immediately through resetCqRecord.
		isEffectRecord = true;
		LogUtils.logD(TAG, "显示录音框！");
		if(popupWindow!=null)
			popupWindow.dismiss();
		View view = LayoutInflater.from(instance).inflate(R.layout.pop_cq_record, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		//点击区域以外的区域也可以响应
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		//显示在底部
		popupWindow.showAtLocation(titleTextView, Gravity.BOTTOM, 0, 0);
		//关闭录音框时停止录音
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				stopCqRecord();
			}
		});
		//确定
		ImageView okRecordImageView = (ImageView) view.findViewById(R.id.okRecordImageView);
		okRecordImageView.setOnClickListener(onClickListener);
		//重置
		ImageView resetRecordImageView = (ImageView) view.findViewById(R.id.resetRecordImageView);
		resetRecordImageView.setOnClickListener(onClickListener);
		//暂停
		pauseImageView = (ImageView) view.findViewById(R.id.pauseImageView);
		pauseImageView.setOnClickListener(onClickListener);
		//关闭按钮
		ImageView closeImageView = (ImageView) view.findViewById(R.id.closeImageView);
		closeImageView.setOnClickListener(onClickListener);
		
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// The bar counts one-second MyTask ticks up to 120.
		progressBar.setMax(120);
		
		recordTimeTextView = (TextView) view.findViewById(R.id.recordTimeTextView);
		recordTimeTextView.setText( TimeUtils.getRecordTime(0) + "/" + TimeUtils.getRecordTime(120));
		
		resetCqRecord();
	}
	
	//停止录音..
	private void stopCqRecord()
	{
		// With one segment, its file is listed directly. With several segments from pause and
		// resume, audio.getInputCollection is given them and its returned path is listed; an empty
		// or null result instead produces a toast for each segment file that is missing.
		// recordPaths refers to the same list as records, not a copy.
		isNowRecord = false;
		recordStatus = NotRecord;
		List<String> recordPaths = records;
		LogUtils.logD(TAG, "录音停止， 当前录音片段总数为：" + records.size());
		stopTimer();
		
		//合并录音片段
		if(isEffectRecord&&recordPaths.size()!=0)
		{
			if (recordPaths.size() == 1)
			{
				//本地文件不存在
				String srcName = CommonUtils.getSrcName(recordPaths.get(0));
				if(!new File(recordPaths.get(0)).exists())
				{
					Toast.makeText(instance, srcName + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
				}
				else
				{
					//将文件地址放入集合中
					String audipath = recordPaths.get(0);
					srcDatas.add(audipath);
					srcAdapter.notifyDataSetChanged();
				}
			}
			else
			{
				String audipath = audio.getInputCollection(instance, records);
				if (audipath == null || TextUtils.isEmpty(audipath))
				{
					// 提示丢失的录音片段
					for (String path : recordPaths)
					{
						if(!new File(path).exists())
						{
							String srcName = CommonUtils.getSrcName(path);
							Toast.makeText(instance, srcName + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
						}
					}
				}
				else
				{
					// 将文件地址放入集合中
					srcDatas.add(audipath);
					srcAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * stopTimer also stops the recorder, and the segment list is cleared before a new file starts.
	 * On success, progress returns to 0 and MyTask runs every second after a one-second delay. If
	 * the start fails, the popup is dismissed; since records is then empty, stopCqRecord adds
	 * nothing.
	 */
	private void resetCqRecord() {
		try {
			// 重置时清空已录片段，重新开始录音
			isNowRecord = true;
			recordStatus = Recording;
			stopTimer();
			records.clear();
			String filePath = CommonUtils.getMessageSrcPath(instance, replyMsgId, System.currentTimeMillis() + ".mp3");
			//开始录音
			boolean isRecording = audio.startAudio(filePath);
			if (isRecording)
			{
				Toast.makeText(instance, R.string.start_record, Toast.LENGTH_SHORT).show();
				records.add(filePath);
				progress = 0;
				progressBar.setProgress(progress);
				recordTimeTextView.setText(TimeUtils.getRecordTime(progress) + "/" + TimeUtils.getRecordTime(120));
				timer = new Timer();
				task = new MyTask();
				timer.schedule(task, 1000, 1000);
			}
			else
			{
				if(popupWindow!=null)
					popupWindow.dismiss();
				Toast.makeText(instance, R.string.record_error, Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the Timer thread and does its view work through runOnUiThread. resumeCqRecord does
	 * not reset progress, so the limit covers total time across segments. The 121st tick exceeds
	 * 120 and dismisses the popup, which finalises the recording.
	 */
	class MyTask extends TimerTask {

		@Override
		public void run() {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						progress++;
						progressBar.setProgress(progress);
						recordTimeTextView.setText(TimeUtils.getRecordTime(progress) + "/" + TimeUtils.getRecordTime(120));
						if(progress > 120){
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
	
	/**
	 * Cancels the tick schedule and then stops the recorder, so a pause also closes the current
	 * segment file.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
		}
		stopRecorder();
	}
	
	/**
	 * 停止录音
	 */
	public void stopRecorder() {
		// stopAudio is called only while audio's mediaRecorder field is set.
		recordStatus = NotRecord;
		if (audio.mediaRecorder != null) {
			audio.stopAudio();
		}
	}
	
	/**
	 * The closed segment stays in records, so stopCqRecord can combine it with later ones.
	 */
	private void pauseCqRecord() {
		stopTimer();
		Toast.makeText(instance, R.string.pause_record, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Each resume records into a new millisecond-named file that is appended to records. The timer
	 * restarts without resetting progress.
	 */
	private void resumeCqRecord() {
		stopRecorder();
		// 开始录音
		String filePath = CommonUtils.getMessageSrcPath(instance, replyMsgId, System.currentTimeMillis() + ".mp3");
		LogUtils.logD(TAG, "当前录音文件路径：" + filePath);
		boolean isRecording = audio.startAudio(filePath);
		if (isRecording)
		{
			records.add(filePath);
			timer = new Timer();
			task = new MyTask();
			timer.schedule(task, 1000, 1000);
		}
		else
		{
			if(popupWindow!=null)
				popupWindow.dismiss();
			Toast.makeText(instance, R.string.record_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * isNowRecord is flipped after the action. The icon shows what the next tap will do:
	 * record_start while paused, record_pause while recording.
	 */
	public void cqRecord() {
		if (isNowRecord)//录音中   点击时，开始暂停
		{
			pauseCqRecord();
			pauseImageView.setImageResource(R.drawable.record_start);
		}
		else
		{
			resumeCqRecord();
			pauseImageView.setImageResource(R.drawable.record_pause);
		}
		isNowRecord = !isNowRecord;
	}
	
}
