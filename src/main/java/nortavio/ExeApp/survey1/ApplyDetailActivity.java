/*
 * Shows one approval request: a history list of who sent and handled it, the questionnaire answers
 * it carries, and a pass/no-pass form that posts a decision. initValue reads the request and
 * template records from the launching Intent. When NetUtils reports status 1 or 2, a worker thread
 * first refreshes the template (only for type 1) and then the request with its attached files, and
 * posts message 1 so refreshBind runs on the main thread; otherwise refreshBind runs at once on
 * the stored data. refreshBind fills processDatas for ApplyProcessAdapter, parses the template and
 * saved answers in setDefaultSample, and getAllQcJson puts every question on one page that findCq
 * loads into cqDatas for QuestionAdapter. clickSubmit builds the decision JSON, and solveApply
 * sends it on a worker thread, reporting back only through handler codes.
 */
package nortavio.ExeApp.survey1;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import nortavio.ExeApp.adapter.ApplyProcessAdapter;
import nortavio.ExeApp.adapter.QuestionAdapter;
import nortavio.ExeApp.adapter.SrcAdapter;
import nortavio.ExeApp.data.ApplySqlData;
import nortavio.ExeApp.data.FlowSqlData;
import nortavio.ExeApp.data.OperData;
import nortavio.ExeApp.data.OperMapIds;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.qc.data.CqData;
import nortavio.ExeApp.qc.data.CqViewData;
import nortavio.ExeApp.qc.data.JournalData;
import nortavio.ExeApp.qc.data.QcData;
import nortavio.ExeApp.qc.data.QcRecordData;
import nortavio.ExeApp.qc.data.ResultCqData;
import nortavio.ExeApp.qc.data.ResultQcData;
import nortavio.ExeApp.utils.Audio;
import nortavio.ExeApp.utils.BitmapUtils;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.ConfigUtils;
import nortavio.ExeApp.utils.DisplayUtil;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.LogicUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.NetThread;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.ResolutionUtil;
import nortavio.ExeApp.utils.SDUtils;
import nortavio.ExeApp.utils.TimeUtils;
import nortavio.ExeApp.utils.Urls;
import nortavio.ExeApp.view.NoScrollListView;

/*************************************************************************************
 * <p>
 * Description: 申请详情，显示处理过程并提交审批结果
 ***********************************************************************************/
public class ApplyDetailActivity extends BaseActivity
{
	private static final String TAG = "ApplyDetailActivity";

	/**
	 * Static reference set in onCreate; it is the Context handed to adapters, dialogs, toasts and
	 * helper calls, including those made from worker threads.
	 */
	public static ApplyDetailActivity instance = null;
	TextView titleTextView;
	TextView backTextView;
	AppApplication app;
	Gson gson = new Gson();

	NoScrollListView answerListView;
	LinearLayout bottomLayout;

	NoScrollListView detailListView;
	ApplyProcessAdapter applyProcessAdapter;
	LinearLayout processLayout;
	CheckBox passCheckBox;
	CheckBox nopassCheckBox;
	EditText remarkEditText;
	Button applySubmitButton;

	/**
	 * Default width in pixels, replaced by getImageSize in initValue before refreshBind hands it
	 * to QuestionAdapter.
	 */
	int imageWidth = 200;

	// page相关
	List<String> pages = new ArrayList<String>();
	/**
	 * Index in pages of the page findCq is showing; it stays -1 until findCq finds its id string
	 * in pages.
	 */
	int currentPage = -1;
	// 资源id数组
	List<String> srcs = new ArrayList<String>();

	// 问答相关
	PopupWindow popupWindow;
	// 当前使用展示的问题adapter
	public QuestionAdapter questionAdapter;
	SrcAdapter srcAdapter;
	/******************** 抽取的公共参数 ***************************/
	// 相机rt
	private static final int CAMERA = 1;
	/**
	 * Index into cqDatas of the question a camera photo belongs to; onActivityResult adds the
	 * photo to that question. Static, so it is shared by every instance of this screen.
	 */
	public static int position = 0;
	/**
	 * Path the camera result is read from in onActivityResult; the photo is decoded from here and
	 * saved again as a new file.
	 */
	public static String CameraPath = "";
	String photoPath;// 拍摄照片地址
	// 录音标识是否正在录音
	public int recordStatus = NotRecord;
	public boolean isNowRecord = false;
	public boolean isPauseInterrupt = false;// 是否暂停录音
	public boolean isStartrecord = false;// 录音状态
	// 全局录音
	public static final int GlobalRecord = 1;
	// 当前题目的录音
	public static final int CqRecord = 2;
	public static final int NotRecord = 0;
	public Audio audio = new Audio();

	LogicUtils logicUtils = new LogicUtils();
	/**
	 * Operation map that findCq copies into cqIds the first time each page is shown.
	 */
	public Map<String, OperData> operMap = new HashMap<String, OperData>();

	public String lat = "";
	public String lon = "";

	CqViewData cqViewJumpData = new CqViewData();
	List<CqViewData> cqViewJumpDatas = new ArrayList<CqViewData>();
	public List<CqData> cqDatas = new ArrayList<CqData>();

	// 批量上传
	boolean ifNotWifiUpload = false;// 非wifi网络是否可批量上传
	boolean isUpload = true;// 是否已处理上传

	/**
	 * Template parsed by setDefaultSample; findCq puts its own question objects into cqDatas, so
	 * changes made through the adapter land on them.
	 */
	QcData qcNowData;

	// 来源类型
	int sourceType;

	/**
	 * Intent extra; only "1" shows the pass/no-pass form, and refreshBind hides the form again
	 * when the request type is "1".
	 */
	String isUnSolved = "0";
	ProgressDialog pd;
	/********************* 以下是提交问卷时用的参数 **********************************/
	ApplySqlData applySqlData;
	/**
	 * Template record; initValue takes it from the Intent, and getFlowData replaces it with a
	 * downloaded copy when none is stored for this user and template.
	 */
	FlowSqlData flowSqlData;
	List<ResultCqData> resultCqDatas;
	/**
	 * Rows for the history list, each a map with name, time, state and remark keys; refreshBind
	 * clears and rebuilds it, so repeated calls add no duplicate rows.
	 */
	List<Map<String, String>> processDatas = new ArrayList<Map<String, String>>();

	/**
	 * The layout and the static instance are set before the base onCreate runs, so both are
	 * already in place for anything it calls.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_applydetail);
		instance = this;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Stops a global recording still running, so it does not go on after the screen is gone.
	 */
	@Override
	protected void onDestroy()
	{
		stopRecorder();
		super.onDestroy();
	}

	@Override
	public void initUI()
	{
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);
		answerListView = (NoScrollListView) findViewById(R.id.answerListView);
		// 底部按钮布局
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		// 申请过程信息
		detailListView = (NoScrollListView) findViewById(R.id.detailListView);
		// 处理布局
		processLayout = (LinearLayout) findViewById(R.id.processLayout);
		passCheckBox = (CheckBox) findViewById(R.id.passCheckBox);
		passCheckBox.setOnClickListener(onClickListener);
		nopassCheckBox = (CheckBox) findViewById(R.id.nopassCheckBox);
		nopassCheckBox.setOnClickListener(onClickListener);
		remarkEditText = (EditText) findViewById(R.id.remarkEditText);
		applySubmitButton = (Button) findViewById(R.id.applySubmitButton);
		applySubmitButton.setOnClickListener(onClickListener);
	}

	/**
	 * Order matters: getImageSize runs before refreshBind builds QuestionAdapter, and processDatas
	 * is bound to its adapter before either path can refresh it.
	 */
	@Override
	public void initValue()
	{
		app = (AppApplication) getApplication();
		getImageSize();
		flowSqlData = (FlowSqlData) getIntent().getExtras().get("data");
		applySqlData = (ApplySqlData) getIntent().getExtras().get("applyData");
		sourceType = getIntent().getIntExtra("type", 1);
		isUnSolved = getIntent().getStringExtra("isUnSolved");
		if (isUnSolved.equals("1"))
			processLayout.setVisibility(View.VISIBLE);
		else
			processLayout.setVisibility(View.GONE);
		applyProcessAdapter = new ApplyProcessAdapter(instance, processDatas);
		detailListView.setAdapter(applyProcessAdapter);

		int netStatus = NetUtils.getNetStatus(instance);
		// The dialog is shown before branching; refreshBind dismisses it on both paths, and
		// getApplyData also dismisses it when the downloaded request lacks content or answers.
		pd = ProgressDialog.show(instance, "", getString(R.string.loading));
		if (netStatus == 1 || netStatus == 2)
		{
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					// The template is fetched only for type 1, which is also the default when the
					// extra is missing; the request itself is fetched in every online case, and
					// getApplyData posts the message that runs refreshBind.
					if (sourceType == 1)
						getFlowData();
					getApplyData();
				}
			}).start();
		}
		else
			refreshBind();

		titleTextView.setText(applySqlData.getTemplateName());
	}

	/**
	 * Rebuilds the screen from applySqlData and flowSqlData; it touches views, so the worker path
	 * reaches it only through handler message 1.
	 */
	private void refreshBind()
	{
		processDatas.clear();
		// The first row always describes the sending step: the submitter is the localized "me"
		// text for type 0, otherwise the stored add user or an empty name, with the add time or an
		// empty time.
		Map<String, String> processData = new HashMap<String, String>();
		if (sourceType == 0)
		{
			processData.put("name", getString(R.string.me));
		}
		else
		{
			if (applySqlData.getAddUser() == null)
				processData.put("name", "");
			else
				processData.put("name", applySqlData.getAddUser());
		}
		String time = "";
		if (applySqlData.getAddtime() != null)
			time = applySqlData.getAddtime();
		processData.put("time", time);
		processData.put("state", getString(R.string.work_sendapply));
		processData.put("remark", "");
		processDatas.add(processData);

		// Type "1" is also what solveApply stores after a successful submit, so a request decided
		// here never shows the form again.
		if (applySqlData.getType().equals("1"))
			processLayout.setVisibility(View.GONE);

		if (applySqlData.getContent() != null && !TextUtils.isEmpty(applySqlData.getContent().trim()))
		{
			try
			{
				// The content holds a SOLVEPROCESS array; each entry becomes one row after the
				// sending row. getString throws on a missing key, so one bad entry ends the loop
				// and the rows added before it stay.
				JSONArray solveProcess = new JSONObject(applySqlData.getContent()).getJSONArray("SOLVEPROCESS");
				if (solveProcess.length() > 0)
				{
					for (int i = 0; i < solveProcess.length(); i++)
					{
						String userId = solveProcess.getJSONObject(i).getString("USERID");
						String name = solveProcess.getJSONObject(i).getString("NAME");
						String deposeTime = solveProcess.getJSONObject(i).getString("DEPOSETIME");
						String remark = solveProcess.getJSONObject(i).getString("REMARK");
						solveProcess.getJSONObject(i).getString("RESOURCEID");
						String status = solveProcess.getJSONObject(i).getString("STATUS");
						processData = new HashMap<String, String>();
						// A blank name falls back to the user id, e.g. NAME " " with USERID "u7"
						// shows "u7".
						if (!TextUtils.isEmpty(name.trim()))
							processData.put("name", name);
						else
							processData.put("name", userId);
						processData.put("time", deposeTime);
						// Only STATUS "1" shows as passed; any other value, including the "2" that
						// clickSubmit sends, shows as not passed.
						if (status.equals("1"))
							processData.put("state", getString(R.string.work_pass));
						else
							processData.put("state", getString(R.string.work_nopass));
						processData.put("remark", remark);
						processDatas.add(processData);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				LogUtils.logD(TAG, "流程申请编号【" + applySqlData.getApplyId() + "】解析JSON失败！");
			}
		}
		applyProcessAdapter.notifyDataSetChanged();

		// The questionnaire part is built only when the template has content; the adapter is
		// created once and reused, since findCq only refreshes it.
		if (flowSqlData != null && flowSqlData.getContent() != null && !TextUtils.isEmpty(flowSqlData.getContent()))
		{
			setDefaultSample();
			if (questionAdapter == null)
			{
				questionAdapter = new QuestionAdapter(this, cqDatas, imageWidth, titleTextView, bottomLayout,
						qcNowData, flowSqlData.getTemplateID(), 2, null);
				answerListView.setAdapter(questionAdapter);
			}
			// Must follow adapter creation, because findCq calls
			// questionAdapter.notifyDataSetChanged.
			getAllQcJson();
		}

		if (pd != null)
			pd.dismiss();
	}

	// 获取流程模板数据
	private void getFlowData()
	{
		// rtn stays 1 until something stops the loop: it becomes 2 when isExit asks to stop, or
		// takes the first getSrc result other than 1; the template is saved only if it is still 1.
		int rtn = 1;
		// A download happens only when no stored template matches this user and template id;
		// otherwise the Intent's record is used as it is.
		List<FlowSqlData> flowSqlDatas = DataSupport.where("USER=? and templateID=?", app.USER,
				applySqlData.getTemplateID()).find(FlowSqlData.class);
		if (flowSqlDatas.size() <= 0)
		{
			FlowSqlData tmpFlowSqlData = HelpMethodUtils.getFlowText(instance, applySqlData.getTemplateID(), app);
			if (tmpFlowSqlData != null)
			{
				// Keys are resource names used to build the local paths, and values are passed on
				// to getSrc.
				Map<String, String> srcDatas = HelpMethodUtils.findQcSrcs(tmpFlowSqlData.getIcon(),
						tmpFlowSqlData.getContent());
				// 下载资源信息
				if (srcDatas.size() > 0)
				{
					for (String srcData : srcDatas.keySet())
					{
						if (isExit())
						{
							rtn = 2;
							break;
						}
						String path = CommonUtils.getFlowQCSrcPath(instance, applySqlData.getTemplateID(), "", srcData);

						// Files already on disk are skipped, so reopening the screen fetches only
						// what is missing.
						if ((new File(path)).exists())
						{
							Log.d(TAG, "流程编号【" + applySqlData.getTemplateID() + "】资源名称【" + srcData + "】已下载！");
							continue;
						}
						rtn = HelpMethodUtils.getSrc(instance, "EXEAPP_ICHECK_GETFLOWRESOURCE",
								path, srcDatas.get(srcData), "TEMPLATEID",
								applySqlData.getTemplateID(), app);

						if (rtn != 1)
							break;
					}
				}

				if (rtn == 1)
				{
					if (flowSqlDatas.size() > 0)
					{
						ContentValues values = new ContentValues();
						values.put("content", tmpFlowSqlData.getContent());
						values.put("templateName", tmpFlowSqlData.getTemplateName());
						values.put("isDown", "1");// 有content表示已下载成功
						values.put("status", tmpFlowSqlData.getStatus());
						values.put("icon", tmpFlowSqlData.getIcon());
						DataSupport.update(FlowSqlData.class, values, flowSqlDatas.get(0).getId());
					}
					else
					{
						// The downloaded template replaces the Intent's one only after all its
						// resources arrived, and it is saved so the next open finds it locally.
						flowSqlData = tmpFlowSqlData;
						flowSqlData.save();
					}
				}
			}
		}
	}

	// 获取申请数据
	private void getApplyData()
	{
		// 下载申请数据
		ApplySqlData tmpApplySqlData = HelpMethodUtils.getApplyText(instance, applySqlData.getApplyId(), app);
		// When the download returns null, the else branch still posts message 1, so refreshBind
		// shows the stored copy.
		if (tmpApplySqlData != null)
		{
			// A download without content or answers is ignored: the stored record is kept, only
			// the dialog is closed, and no refresh message is posted.
			if (tmpApplySqlData.getContent() == null || TextUtils.isEmpty(tmpApplySqlData.getContent())
					|| tmpApplySqlData.getAnswerJson() == null || TextUtils.isEmpty(tmpApplySqlData.getAnswerJson()))
			{
				if (pd != null)
					pd.dismiss();
			}
			else
			{
				ContentValues values = new ContentValues();
				values.put("addtime", tmpApplySqlData.getAddtime());
				values.put("status", tmpApplySqlData.getStatus());
				values.put("content", tmpApplySqlData.getContent());
				values.put("answerJson", tmpApplySqlData.getAnswerJson());
				values.put("type", tmpApplySqlData.getType());
				// The new fields are written to the stored row and the row is read back by the
				// same id, so applySqlData carries them into refreshBind whenever the row is
				// found.
				DataSupport.update(ApplySqlData.class, values, applySqlData.getId());
				List<ApplySqlData> applySqlDatas = DataSupport.where("id=?", applySqlData.getId() + "").find(ApplySqlData.class);
				if (applySqlDatas.size() > 0)
					applySqlData = applySqlDatas.get(0);
				// 下载资源信息
				Map<String, String> srcDatas = HelpMethodUtils.findUploadSrcs(tmpApplySqlData.getAnswerJson());
				// Keys are resource names, possibly with a path, and values pick the folder: "0"
				// images, "1" recordings, "2" videos.
				if (srcDatas.size() > 0)
				{
					for (String srcData : srcDatas.keySet())
					{
						if (isExit())
							break;
						// 【1】检测资源本地是否存在
						String src = srcData;
						// Only the last path segment names the local file, e.g. "up/2/a.jpg" with
						// value "0" becomes a.jpg in the image folder.
						if (srcData.indexOf("/") != -1)
							src = srcData.substring(srcData.lastIndexOf("/") + 1);

						String path = "";
						if (srcDatas.get(srcData).equals("0"))
							path = SDUtils.getFlowUploadImageDir(instance, applySqlData.getTemplateID()) + "/" + src;
						else if (srcDatas.get(srcData).equals("1"))
							path = SDUtils.getFlowUploadRecordDir(instance, applySqlData.getTemplateID()) + "/" + src;
						else if (srcDatas.get(srcData).equals("2"))
							path = SDUtils.getFlowUploadVideoDir(instance, applySqlData.getTemplateID()) + "/" + src;

						// Present files are skipped; the loop stops at the first failed download
						// or when isExit says to stop, and the refresh is posted in every case.
						if ((new File(path)).exists())
						{
							Log.d(TAG, "流程申请编号【" + applySqlData.getApplyId() + "】资源名称【" + srcData + "】已下载！");
							continue;
						}
						// 【2】从服务器下载资源
						if (HelpMethodUtils.getSrc(instance, "EXEAPP_ICHECK_GETAPPLYRESOURCE", path, "3",
								"APPLYID", applySqlData.getApplyId(), app) != 1)
							break;
					}
				}
				// Message 1 hands control back to the main thread, where refreshBind redraws with
				// the updated record.
				Message message = new Message();
				message.what = 1;
				message.obj = "refresh";
				handler.sendMessage(message);
			}
		}
		else
			handler.sendEmptyMessage(1);
	}

	private void showToast(String msg)
	{
		Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Created with no Looper argument while the activity is built on the main thread, so every
	 * message is handled there; worker threads use it for all UI work.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// 1 rebuilds the screen, 2 shows msg.obj as a toast, 3 closes the activity, 4 asks for a new login.
			switch (msg.what)
			{
				case 1:
					refreshBind();
					break;
				case 2:
					showToast(msg.obj.toString());
					break;
				case 3:
					finish();
					break;
				case 4:
					login();
					break;
			}
		}
	};

	// 设置初始样本
	private void setDefaultSample()
	{
		// Parses the template into qcNowData and the stored answers into resultQcData; it must run
		// before getAllQcJson, whose findCq reads both.
		qcNowData = gson.fromJson(flowSqlData.getContent(), QcData.class);
		// 根问题id设为A
		qcNowData.setQUESTIONID("A");

		if (applySqlData != null)
		{
			if (applySqlData.getAnswerJson() != null && !TextUtils.isEmpty(applySqlData.getAnswerJson()))
			{
				// resultCqDatas is the list held by the parsed answers, so the setCq below keeps
				// resultQcData and this field pointing at one list.
				resultQcData = gson.fromJson(applySqlData.getAnswerJson(), ResultQcData.class);
				resultCqDatas = resultQcData.getCq();
			}
			else
				resultCqDatas = new ArrayList<ResultCqData>();
		}
		else
			resultCqDatas = new ArrayList<ResultCqData>();
		// Runs on every path, so resultQcData always holds the list findCq merges from, even when
		// there were no stored answers.
		resultQcData.setCq(resultCqDatas);
	}

	// 获取所有问卷
	private void getAllQcJson()
	{
		// Builds one page holding every template question, e.g. ids A1 and A2 give "A1,A2,";
		// split(",") later drops the trailing empty piece.
		try
		{
			// Without a logged-in user, MainActivity is opened with mark 98 instead of loading
			// questions, and this screen stays open.
			if (app.USER == null)
			{
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("mark", 98);
				startActivity(intent);
			}
			else
			{
				if (flowSqlData != null)
				{
					pages.clear();

					List<CqData> tmpList = qcNowData.getCq();
					// A template with no questions adds no page and never calls findCq, so the
					// answer list stays empty.
					if (tmpList.size() > 0)
					{
						String page = "";
						for (CqData cqData : tmpList)
						{
							page += cqData.getId() + ",";
						}
						if (!TextUtils.isEmpty(page))
						{
							pages.add(page);
							findCq(page, false, false, false);
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.no_qc, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
		catch (Exception e)
		{
			// Any failure while reading the template, such as a missing question list, ends in a
			// toast instead of a crash.
			e.printStackTrace();
			Toast.makeText(this, R.string.json_qc_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Snapshots of operMap, one per page index; findCq adds one the first time it shows a page.
	 */
	ArrayList<OperMapIds> cqIds = new ArrayList<OperMapIds>();
	// 当前页面显示的最后一题
	String currentPageEndcq = "";

	// isJump:是否自动跳题查找题目
	private void findCq(String id, Boolean isJump, boolean isReturn, boolean isChange)
	{
		// Loads the questions named in id into cqDatas, in the order the ids appear; isJump,
		// isReturn and isChange are only logged here.
		Log.d(TAG, "查找题目id为【" + id + "】的题目，是否自动跳题:" + isJump + ",isReturn = " + isReturn + ",isChange = "
				+ isChange);
		String[] subjects = id.split(",");
		// 获取当前page的在页数arraylist中的索引
		for (int i = 0; i < pages.size(); i++)
		{
			// Exact string match, so the single page from getAllQcJson sets currentPage to 0; an
			// id not in pages leaves currentPage as it was.
			if (pages.get(i).equals(id))
			{
				currentPage = i;
				break;
			}
		}
		// One journal entry per question id records the move to it with the current time.
		for (String subjectId : subjects)
		{
			// 跟踪记录
			JournalData journalData = new JournalData("题目跳转", subjectId, TimeUtils.getNowTime());
			journalDatas.add(journalData);
		}
		// Cleared and refilled in place, keeping the same list object the adapter was given.
		cqDatas.clear();
		if (!id.equals(""))
		{
			String[] cqsrr = id.split(",");
			// Records the last id on the page, e.g. "A2" for "A1,A2,".
			currentPageEndcq = cqsrr[cqsrr.length - 1];
			for (String s : cqsrr)
			{
				for (CqData cqData : qcNowData.getCq())
				{
					if (s.equals(cqData.getId()))
					{
						// Each shown question starts with an empty upload list, and takes a clone
						// of the saved answer with the same id, not the stored object itself.
						List<String> uploadSrcs = new ArrayList<String>();
						// 图片路径初始化
						cqData.setUploadSrcs(uploadSrcs);
						for (ResultCqData rcd : resultCqDatas)
						{
							if (rcd.getId().equals(cqData.getId()))
							{
								cqData.setResultCqData((ResultCqData) rcd.clone());
								break;
							}
						}
						cqDatas.add(cqData);
						break;
					}
				}
			}
		}
		jumpID = id;
		List<OperData> operDatas = new ArrayList<OperData>();
		boolean isIdInNav = false;
		// A page already in cqIds keeps its first snapshot; later visits do not overwrite it.
		for (OperMapIds operMapIds : cqIds)
		{
			if (operMapIds.getPage() == currentPage)
			{
				isIdInNav = true;
				break;
			}
		}

		// 当前页未记录时，保存操作map
		if (!isIdInNav)
		{
			// The snapshot is a copied map, so later additions to operMap do not reach it, though
			// the OperData values themselves are shared.
			Map<String, OperData> tempOperMap = new HashMap<String, OperData>();
			tempOperMap.putAll(operMap);
			OperMapIds operMapIds = new OperMapIds();
			operMapIds.setCqId(id);
			operMapIds.setPage(currentPage);
			operMapIds.setOperMap(tempOperMap);
			cqIds.add(operMapIds);
			Set<Map.Entry<String, OperData>> set = operMap.entrySet();
			for (Iterator<Map.Entry<String, OperData>> it = set.iterator(); it.hasNext(); )
			{
				Map.Entry<String, OperData> mapentry = (Map.Entry<String, OperData>) it.next();
				LogUtils.logD(TAG, "添加id：" + id + " : " + mapentry.getKey() + " = " + mapentry.getValue());
			}
		}
		// Coordinates are reset on every page load.
		lat = "";
		lon = "";

		// Requires questionAdapter to exist; refreshBind creates it before calling getAllQcJson.
		questionAdapter.notifyDataSetChanged();
		boolean isFill = false;
		boolean isNeedGps = false;
		// Stops at the first question on the page whose getGps flag is the string "true"; ids not
		// found in cqDatas are skipped.
		for (int i = 0; i < subjects.length; i++)
		{
			CqData cqNowData = getCqDataObj(subjects[i]);
			if (cqNowData != null)
			{
				if (cqNowData.getGetGps().equals("true"))
				{
					isNeedGps = true;
					break;
				}
			}
		}
		// True when there are no stored answers.
		boolean isFillQc = resultCqDatas.size() == 0;
		// A template whose begin action contains "startrecord" starts a new global recording on
		// every page load, and a journal entry marks it.
		if (qcNowData.getBegin().getAction().indexOf("startrecord") > -1)
		{
			startGlobalRecord(qcNowData.getId());
			// 跟踪记录
			JournalData journalStartrecord = new JournalData("全局录音开始", qcNowData.getId(),
					TimeUtils.getNowTime());
			journalDatas.add(journalStartrecord);
		}

		if (isFillQc || isNeedGps || isFill)
		{
		}
	}

	// 根据题目id返回适配器中的CqData对象
	private CqData getCqDataObj(String subjectId)
	{
		// Linear search of the current page's questions; it returns the first match, or null when
		// the id is not on the page.
		CqData cqNowData = null;
		for (CqData cd : cqDatas)
		{
			if (cd.getId().equals(subjectId))
			{
				cqNowData = cd;
				break;
			}
		}
		return cqNowData;
	}

	/**
	 * Parsed stored answers; setDefaultSample replaces this empty object whenever stored answers
	 * exist.
	 */
	ResultQcData resultQcData = new ResultQcData();

	/**
	 * Trace entries that findCq appends in order.
	 */
	List<JournalData> journalDatas = new ArrayList<JournalData>();

	/**
	 * Handles two results, a camera photo (CAMERA) and a file returned under request code 5; both
	 * add a path to a question's upload list and rebuild its pic, video and record fields.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogUtils.logD(TAG, "requestCode:" + requestCode + ", resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA && resultCode == RESULT_OK)
        {
            LogUtils.logD(TAG, "返回状态成功！");
            // 处理图片
            int picSize = ConfigUtils.getPicSize(1);
            // The photo is decoded at reduced size from CameraPath, scaled to
            // ConfigUtils.getPicSize(1), passed with the current time through
            // BitmapUtils.createBitmap, and saved as a new JPEG named by the current milliseconds.
            photoPath = CameraPath;
            LogUtils.logD(TAG, "图片路径:" + photoPath);
            Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromPath(photoPath, picSize, picSize);
            if (bitmap == null)
                Toast.makeText(instance, R.string.get_pic_fail, Toast.LENGTH_SHORT).show();
            else
            {
                bitmap = BitmapUtils.scaleImage(bitmap, ConfigUtils.getPicSize(1));
                bitmap = BitmapUtils.createBitmap(bitmap, null, TimeUtils.getNowTime());
                FileOutputStream bigOutputStream = null;

                try
                {
                    // 手机拍摄的图片都是大图
                    String filePath = SDUtils.getFlowUploadImageDir(instance, flowSqlData.getTemplateID()) + "/" + System.currentTimeMillis() + ".jpg";
                    bigOutputStream = new FileOutputStream(filePath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bigOutputStream);

                    // Only a file that exists on disk is attached, and the question is taken from
                    // the static position field.
                    if (!(new File(filePath)).exists())
                    {
                        String name = CommonUtils.getSrcName(filePath);
                        Toast.makeText(instance, name + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        CqData cd = cqDatas.get(position);
                        List<String> tmpSrcs = cd.getUploadSrcs();

                        tmpSrcs.add(filePath);
                        cd.setUploadSrcs(tmpSrcs);
                        // 结果ResultCqData写入资源名称
                        setResultCqDataSrcs(cd.getResultCqData(), cd);
                        questionAdapter.notifyDataSetChanged();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(instance, R.string.get_pic_fail, Toast.LENGTH_SHORT).show();
                }
                finally
                {
                    // The stream is flushed and closed whether or not saving failed.
                    if (bigOutputStream != null)
                    {
                        try
                        {
                            bigOutputStream.flush();
                            bigOutputStream.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                // Recycled after the save attempt, since the bitmap is not used again.
                bitmap.recycle();
            }
        }
        else if (requestCode == 5 && resultCode == RESULT_OK)
        {
            // Request code 5 carries the file in the "path" extra and the question index in
            // "position", which defaults to the first question.
            String path = data.getStringExtra("path");
            if (!(new File(path)).exists())
            {
                String name = CommonUtils.getSrcName(path);
                Toast.makeText(this, name + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
            }
            else
            {
                CqData cd = cqDatas.get(data.getIntExtra("position", 0));
                List<String> tmpSrcs = cd.getUploadSrcs();
                tmpSrcs.add(path);
                cd.setUploadSrcs(tmpSrcs);
                // 结果ResultCqData写入资源名称
                setResultCqDataSrcs(cd.getResultCqData(), cd);
                LogUtils.logD(TAG, "资源长度：" + tmpSrcs.size() + ", position:" + data.getIntExtra("position", 0));
            }
            // The list refreshes even when the file was missing; then a template that asks for it
            // gets a new global recording, which first stops any running one.
            questionAdapter.notifyDataSetChanged();
            // 全局录音
            if (qcNowData.getBegin().getAction().indexOf("startrecord") > -1)
            {
                startGlobalRecord(qcNowData.getId());
            }
        }
    }

	/**
	 * 结果ResultCqData写入资源名称
	 */
	public void setResultCqDataSrcs(ResultCqData resultCqData, CqData cqData)
	{
		// Rebuilds all three fields from the whole upload list, sorting each path by the first of
		// ".jpg", ".mp4" or ".mp3" it contains and dropping the rest. E.g. [a.jpg, b.jpg, c.mp3]
		// gives pic "a.jpg,b.jpg", video "" and record "c.mp3".
		StringBuffer jpgSB = new StringBuffer();
		StringBuffer mp4SB = new StringBuffer();
		StringBuffer mp3SB = new StringBuffer();
		for (String srcData : cqData.getUploadSrcs())
		{
			if (srcData.indexOf(".jpg") > -1)
			{
				jpgSB.append(srcData).append(",");
			}
			else if (srcData.indexOf(".mp4") > -1)
			{
				mp4SB.append(srcData).append(",");
			}
			else if (srcData.indexOf(".mp3") > -1)
			{
				mp3SB.append(srcData).append(",");
			}
		}
		String jpg = jpgSB.toString();
		String mp4 = mp4SB.toString();
		String mp3 = mp3SB.toString();
		// Drops the trailing comma; a kind with no files stays an empty string.
		if (jpg.length() > 0)
			jpg = jpg.substring(0, jpg.length() - 1);
		if (mp4.length() > 0)
			mp4 = mp4.substring(0, mp4.length() - 1);
		if (mp3.length() > 0)
			mp3 = mp3.substring(0, mp3.length() - 1);
		resultCqData.setPic(jpg);
		resultCqData.setVideo(mp4);
		resultCqData.setRecord(mp3);
	}

	private void getImageSize()
	{
		// Half of the screen width minus 70dp; e.g. if getScreen gives 1080 and 70dp converts to
		// 210 px, each image is 435 px wide.
		int width = ResolutionUtil.getScreen(this) - DisplayUtil.dip2px(this, 70);
		imageWidth = width / 2;
	}

	/**
	 * The two check boxes act as a pair: checking one clears the other and clearing one checks the
	 * other, so after any tap exactly one is checked.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.passCheckBox:
					boolean isCheck = passCheckBox.isChecked();
					if (isCheck)
					{
						nopassCheckBox.setChecked(false);
					}
					else
					{
						nopassCheckBox.setChecked(true);
					}
					break;
				case R.id.nopassCheckBox:
					isCheck = nopassCheckBox.isChecked();
					if (isCheck)
					{
						passCheckBox.setChecked(false);
					}
					else
					{
						passCheckBox.setChecked(true);
					}
					break;
				case R.id.applySubmitButton:
					clickSubmit();
					break;
				case R.id.backTextView:
					finish();
					break;
			}
		}
	};

	/**
	 * Id string of the page findCq loaded last.
	 */
	String jumpID = "";
	boolean isOver = false;

	/**
	 * Status "1" means pass and "2" no pass; with neither box checked, a toast asks for a choice
	 * and nothing is sent.
	 */
	private void clickSubmit()
	{
		LogUtils.logD(TAG, "点击提交按钮");
		String status;
		if (passCheckBox.isChecked())
		{
			status = "1";
		}
		else if (nopassCheckBox.isChecked())
		{
			status = "2";
		}
		else
		{
			Toast.makeText(instance, getString(R.string.prease_select_action), Toast.LENGTH_SHORT).show();
			return;
		}
		// The remark is trimmed, and JSONObject.quote both escapes it and adds its surrounding
		// quotes, which is why the format has none around REMARK; e.g. say "ok" becomes "say
		// \"ok\"".
		String remark = remarkEditText.getText().toString().trim();

		// Always empty here and sent as RESOURCEID.
		String resourceId = "";

		// 备注转义后写入JSON
		String postData = String.format("{\"STATUS\":\"%s\",\"REMARK\":%s,\"RESOURCEID\":\"%s\"}", status,
				JSONObject.quote(remark), resourceId);

		solveApply(postData);
	}

	/**
	 * Runs the network call off the main thread and reports only through handler messages: 2 for
	 * toasts, 4 when the server asks for a new login, and 3 to close after success.
	 */
	private void solveApply(final String postData)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				Message msg = new Message();
				String message = getString(R.string.solve_apply_submiting);
				msg.what = 2;
				msg.obj = message;
				handler.sendMessage(msg);

				// AUTH comes from MD5Utils using the check code, user, current token and password,
				// and the URL carries that same token.
				int TOKEN = app.getTOKEN();
				String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
				String url = Urls.SOLVEAPPLY(app.USER, "" + TOKEN, app.CHECK, AUTH,
							applySqlData.getApplyId());
				LogUtils.logD(TAG, "上传:" + url);
				ResultStatusData resultStatusData = NetThread.submitPostData(url, postData);
				// A null result or any status other than 200 ends in the failure toast.
				if (resultStatusData != null && resultStatusData.getResponseCode() == 200)
				{
					if (resultStatusData.isNeedLogin())
					{
						Message msg1 = new Message();
						msg1.what = 4;
						msg1.obj = "";
						handler.sendMessage(msg1);
					}
					else
					{
						// On success the stored request gets type "1", which makes refreshBind
						// hide the form; the success toast is queued before the finish message, so
						// it is handled first.
						boolean isCheck = CheckUtils.checkRetCode(app, instance, resultStatusData.getRetCode());
						if (isCheck)
						{
							ContentValues values = new ContentValues();
							values.put("type", "1");
							DataSupport.update(ApplySqlData.class, values, applySqlData.getId());
							message = String.format(getString(R.string.work_apply_state_3), applySqlData.getTemplateName());
							Message msg1 = new Message();
							msg1.what = 2;
							msg1.obj = message;
							handler.sendMessage(msg1);

							Message msg2 = new Message();
							msg2.what = 3;
							msg2.obj = "finish";
							handler.sendMessage(msg2);
						}
						else
						{
							message = String.format(getString(R.string.sample_text_upload_fail), applySqlData.getTemplateName());
							Message msg1 = new Message();
							msg1.what = 2;
							msg1.obj = message;
							handler.sendMessage(msg1);
						}
					}
				}
				else
				{
					message = String.format(getString(R.string.sample_text_upload_fail), applySqlData.getTemplateName());
					Message msg1 = new Message();
					msg1.what = 2;
					msg1.obj = message;
					handler.sendMessage(msg1);
				}
			}
		}).start();
	}

	/**
	 * Opens MainActivity with mark 1 and closes this screen.
	 */
	private void login()
	{
		Intent intent = new Intent(instance, MainActivity.class);
		intent.putExtra("mark", 1);
		startActivity(intent);
		finish();
	}

	// 停止录音
	public void stopRecorder()
	{
		// Stops the recorder only when one exists; the status is reset either way.
		recordStatus = NotRecord;
		if (audio.mediaRecorder != null)
		{
			audio.stopAudio();

		}
	}

	// 全局录制录音
	public void startGlobalRecord(String qcId)
	{
		// Stopping first keeps one recording at a time. The file goes in the template's
		// getFlowUploadVideoDir folder, named by the current milliseconds with an .mp3 suffix, and
		// is listed in qcRecordDatas only if it exists after starting.
		stopRecorder();
		recordStatus = GlobalRecord;
		String path = SDUtils.getFlowUploadVideoDir(this, flowSqlData.getTemplateID())
				+ "/"
				+ System.currentTimeMillis()
				+ ".mp3";
		if (audio.startAudio(path))
		{
			// 录音的保存对象
			QcRecordData qcRecordData = new QcRecordData();
			qcRecordData.setPath(path);
			qcRecordData.setQcId(qcId);
			if (!(new File(path)).exists())
			{
				String name = CommonUtils.getSrcName(path);
				Toast.makeText(this, name + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
			}
			else
				qcRecordDatas.add(qcRecordData);
		}
		else
		{
			Toast.makeText(this, R.string.record_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Global recordings whose file existed after start, each tagged with its questionnaire id.
	 */
	List<QcRecordData> qcRecordDatas = new ArrayList<QcRecordData>();
	public List<String> records = new ArrayList<String>();

	// 判断是否需要退出，退出的话就直接停止该组问卷
	private boolean isExit()
	{
		// 断网时广播上传中断
		boolean isConnect = NetUtils.isConnect(this);
		// Returns true to stop a download loop: with no connection (after broadcasting the
		// interrupt action), on a non-Wi-Fi connection while ifNotWifiUpload is false, which this
		// class never changes, or when app.isExit is set.
		if (!isConnect)
		{
			Intent intent = new Intent();
			intent.setAction("nortavio.ExeApp.survey1.action.upload.interrupt");
			sendBroadcast(intent);
			return true;
		}
		else
		{
			// 非wifi环境且不允许非wifi上传，或app已退出时停止
			if (!NetUtils.isWifi(this) && !ifNotWifiUpload)
				return true;
			else if (app.isExit)
				return true;
		}

		return false;
	}

}
