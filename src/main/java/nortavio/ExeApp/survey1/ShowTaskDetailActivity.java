/*
 * Shows a submitted survey task read-only. The task record arrives as the "data" extra, its
 * questionnaire and answers are fetched on a background thread, and the answered questions are
 * listed through QuestionAdapter. Worker threads post numbered messages to handler: 1 builds the
 * page and queues thumbnail downloads, and 5 redraws the list once a thumbnail arrives. Data moves
 * through fields in order: getQuestionDetail fills questionJson and answerJson, setDefaultSample
 * parses them, getAllQcJson picks the answered questions, and findCq copies them into cqDatas for
 * the adapter.
 */
package nortavio.ExeApp.survey1;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import nortavio.ExeApp.adapter.QuestionAdapter;
import nortavio.ExeApp.data.ReportDtSearchData;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.qc.data.CqData;
import nortavio.ExeApp.qc.data.CqViewData;
import nortavio.ExeApp.qc.data.QcData;
import nortavio.ExeApp.qc.data.ResultCqData;
import nortavio.ExeApp.qc.data.ResultQcData;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.DisplayUtil;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.NetThread;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.ResolutionUtil;
import nortavio.ExeApp.utils.SDUtils;
import nortavio.ExeApp.utils.Urls;

public class ShowTaskDetailActivity extends BaseActivity{
	private static final String TAG = "ShowTaskDetailActivity";

	public static ShowTaskDetailActivity instance = null;

	public static int position = 0;

	public AppApplication app;
	ProgressDialog pd;

	TextView titleTextView; // 任务标题
	TextView backTextView;
	ReportDtSearchData refData;

	ListView answerListView; // 回答ListView
	LinearLayout bottomLayout; // 缩略图的容器

	String questionJson = ""; // 问卷题目JSON字符串
	String answerJson = ""; // 问卷回答JSON字符串

	Gson gson = new Gson();

	int imageWidth = 200;

	List<String> pages = new ArrayList<String>(); // 存放每一页的题号
	int currentPage = -1;

	public QuestionAdapter questionAdapter;

	ResultQcData resultQcData = new ResultQcData(); // 提交答案问卷对象
	CqViewData cqViewJumpData = new CqViewData(); // 被跳过的题目对象
	List<CqViewData> cqViewJumpDatas = new ArrayList<CqViewData>(); // 被跳过的题目集合
	public List<CqData> cqDatas = new ArrayList<CqData>(); // 当前页的所有题

	String currentPageEndcq = ""; // 当前页最后一题

	/* 是否允许非WIF上传资源 */
	@SuppressWarnings("unused")
	boolean ifNotWifiUpload = false;

	public static String httpHead = ""; // 文本连接服务器地址

	List<String> QcMinImgList = new ArrayList<String>();

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_showtaskdetail);
		instance = this;
		super.onCreate(savedInstanceState);

	}

	public void initUI() {

		titleTextView = (TextView) findViewById(R.id.titleTextView);
		// initValue only loads anything when refData is non-null, so this must run before it.
		refData = (ReportDtSearchData) getIntent().getExtras().get("data");

		if (refData != null) {
			titleTextView.setText(refData.getTaskName());
		}

		backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);

		answerListView = (ListView) findViewById(R.id.answerListView);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);

	}

	public void initValue() {
		app = (AppApplication) getApplication();
		getImageSize();

		if (refData != null) {
			int netStatus = NetUtils.getNetStatus(instance);
			// Only statuses 1 and 2 count as connected; any other value shows a toast, and no
			// spinner or request is started.
			if (netStatus != 1 && netStatus != 2) {
				Toast.makeText(instance, getString(R.string.net_disconnect),
						Toast.LENGTH_SHORT).show();
			} else {
				pd = ProgressDialog.show(instance, "",
						getString(R.string.loading));
				// The request runs off the main thread, and message 1 is sent whether or not it
				// succeeded, so refreshData still dismisses the spinner.
				new Thread(new Runnable() {
					public void run() {
						getQuestionDetail();
						HelpMethodUtils.sendMessage(1, null, handler);

					}
				}).start();

			}
		}

	}

	private void getQuestionDetail() {
		int TOKEN = app.getTOKEN();
		// The signature is built from the check value, user, a fresh token and the password, and
		// the same token is put into the URL.
		String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);

		String url = Urls.GETQUESTIONGDETAIL(app.USER, TOKEN + "", app.CHECK,
				AUTH);

		// 任务参数TASKID
		String taskid = refData.getTaskId();
		// 用户编号USERID
		String userid = refData.getUserId();
		// 时间参数DATETIME
		String datetime = refData.getDateTime();

		String postData = String.format(
				"{\"TASKID\":\"%s\",\"USERID\":\"%s\",\"DATETIME\":\"%s\"}",
				taskid, userid, datetime);

		ResultStatusData resultStatusData = NetThread.submitPostData(url,
				postData);

		// Parsing happens only for an HTTP 200 reply that needs no fresh login and whose return
		// code CheckUtils accepts. In the other cases questionJson stays empty, and refreshData
		// builds nothing.
		if (resultStatusData != null
				&& resultStatusData.getResponseCode() == HttpURLConnection.HTTP_OK) {
			// 判断服务器登录状态
			if (!resultStatusData.isNeedLogin()) {
				// 判断执行结果
				boolean isCheck = CheckUtils.checkRetCode(app, instance,
						resultStatusData.getRetCode());
				if (isCheck) {
					try {
						JSONObject jsonObject = new JSONObject(
								resultStatusData.getData());
						JSONArray question = jsonObject
								.getJSONArray("QUESTIONJSON");
						if (question.length() > 0) {
							// Only the first element of each array is used; it is itself a JSON
							// string that setDefaultSample parses later.
							questionJson = question.getString(0);
						}
						JSONArray answer = jsonObject
								.getJSONArray("ANWSERJSON");
						if (answer.length() > 0) {
							answerJson = answer.getString(0);
						}
						// Kept in a static field, so it outlives this screen. A missing key throws
						// and is caught below, but only after both JSON strings have been set.
						httpHead = jsonObject.getString("HTTPHEAD");

					} catch (Exception e) {
						e.printStackTrace();
						LogUtils.logD(TAG, "getQuestionDetail, JSON解析失败！");
					}
				}
			}
		} else {
			LogUtils.logD(TAG, "getQuestionDetail, 任务编号【" + refData.getTaskId()
					+ "】获取文本连接服务器失败！");
		}
	}

	private void getQcMinImages() {

		if (QcMinImgList.size() == 0) {
			return;
		}

		// Each missing thumbnail gets its own download thread. As soon as the network status reads
		// 0 the loop returns, and the remaining files are not tried.
		for (String path : QcMinImgList) {
			final String newPath = path;
			if (!(new File(newPath).exists())) {
				int netStatus = NetUtils.getNetStatus(instance);
				if (netStatus == 0) {
					return;
				} else {

					// 开始下载

					new Thread(new Runnable() {
						public void run() {
							try {

								// KEY值 SUBMITTIME=时间参数&ADDUSER=用户编号参数&TASKID
								String time = refData.getDateTime()
										.replace("-", "").replace(":", "")
										.replace(" ", "");
								String key = String
										.format("SUBMITTIME=%s&ADDUSER=%s&TASKID",
												URLEncoder.encode(time,
														"utf-8"), refData
														.getUserId());
								getTaskDtMinSrcs(instance, newPath, "4", key,
										refData.getTaskId());
								// Message 5 redraws the list so the new thumbnail can show; an
								// exception during the download skips it.
								HelpMethodUtils.sendMessage(5, null, handler);
							} catch (Exception e) {
							}

						}
					}).start();
				}
			}
		}

	}

	private int getTaskDtMinSrcs(Context context, String src, String stype,
			String key, String taskId) {
		int rtn = HelpMethodUtils.getSrc(context,
				"EXEAPP_ICHECK_GETTASKRESOURCE", src, stype, key, taskId,
				AppApplication.getInstance());
		return rtn;
	}

	private void refreshData() {

		// An empty questionJson means the fetch failed or returned no questionnaire, so only the
		// spinner is dismissed.
		if (!questionJson.equals("")) {
			// 初始化数据
			setDefaultSample();

			// The adapter is created only once, after setDefaultSample has set the qcNowData it
			// receives.
			if (questionAdapter == null) {
				questionAdapter = new QuestionAdapter(instance, cqDatas,
						imageWidth, titleTextView, bottomLayout, qcNowData, "",
						3, refData);
				answerListView.setAdapter(questionAdapter);
			}

			getAllQcJson();

		}
		if (pd != null) {
			pd.dismiss();
		}

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			int vId = v.getId();
			switch (vId) {
			case R.id.backTextView:
				finish();
				break;

			}

		}
	};

	private void showToast(String msg) {
		Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				refreshData();
				getQcMinImages();

				break;
			case 2:// 显示文本信息
				showToast(msg.obj.toString());
				break;
			case 3: // 退出
				finish();
				break;

			case 5:
				// Only reached after a thumbnail download. QcMinImgList is filled only in
				// getAllQcJson, which runs after questionAdapter exists.
				questionAdapter.notifyDataSetChanged();

				break;

			default:
				break;

			}
		}
	};

	QcData qcNowData;// JSON转换问卷对象

	private void setDefaultSample() {

		qcNowData = gson.fromJson(questionJson, QcData.class);
		qcNowData.setQUESTIONID("A");

		// 获取答案对象
		if (!TextUtils.isEmpty(answerJson)) {
			ResultQcData rqData = gson.fromJson(answerJson, ResultQcData.class);
			resultQcData = rqData;
			// With no answer JSON, the default empty ResultQcData is kept and given an empty list,
			// so later loops have a list to walk.
			resultCqDatas = resultQcData.getCq();

		} else {
			resultCqDatas = new ArrayList<ResultCqData>();

		}
		resultQcData.setCq(resultCqDatas);

	}

	String jumpID = "";

	boolean isOver = false;

	private void getAllQcJson() {

		try {
			// Without a logged-in user, MainActivity is opened with mark 98 and no page is built;
			// this screen is not finished.
			if (app.USER == null) {
				Intent intent = new Intent(instance, MainActivity.class);
				intent.putExtra("mark", 98);
				startActivity(intent);
			} else {
				// 重新生成页面对应数据
				pages.clear();

				List<CqData> tmpList = qcNowData.getCq();

				List<String> answerIdList = new ArrayList<String>();

				if (resultCqDatas.size() > 0) {

					QcMinImgList.clear();

					for (ResultCqData data : resultCqDatas) {

						answerIdList.add(data.getId());

						// Each comma-separated picture entry is mapped by CommonUtils.getSrcName
						// to a file in the local upload thumbnail directory, so "a.jpg,b.jpg" adds
						// two paths. getQcMinImages later downloads the ones not on disk.
						String[] pics = data.getPic().split(",");

						if (pics.length > 0) {
							for (int i = 0; i < pics.length; i++) {
								String fileName = CommonUtils
										.getSrcName(pics[i]);

								String path = SDUtils
										.getTaskDtUploadMinDir(instance)
										+ fileName;
								// 本地没有缩略图则下载缩略
								QcMinImgList.add(path);

							}
						}
					}
				}

				// Builds one page of answered question ids in questionnaire order, with a trailing
				// comma: questions Q1, Q2 and Q3 with answers for Q1 and Q3 give "Q1,Q3,".
				// Unanswered questions are left out, and no page is shown when nothing was
				// answered.
				if (tmpList.size() > 0) {
					String page = "";
					for (CqData cqData : tmpList) {

						if (answerIdList.contains(cqData.getId())) {

							page += cqData.getId() + ",";

						}

					}

					if (!TextUtils.isEmpty(page)) {
						pages.add(page);
						findCq(page, false, false, false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.json_qc_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * @param id
	 *            展示题目ID
	 * @param isJump
	 *            是否自动跳题
	 * @param isReturn
	 *            是否往前翻页
	 * @param isChange
	 *            是否点击页码跳转
	 */
	private void findCq(String id, Boolean isJump, boolean isReturn,
			boolean isChange) {
		Log.d(TAG, "查找题目id为【" + id + "】的题目，是否自动跳题:" + isJump + ",isReturn = "
				+ isReturn + ",isChange = " + isChange);

		id.split(",");

		// currentPage becomes the index of the page string equal to id; it keeps its old value
		// when none matches.
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i).equals(id)) {
				currentPage = i;
				break;
			}
		}

		this.cqDatas.clear();

		if (!id.equals("")) {
			String[] cqsrr = id.split(",");

			// split drops the trailing empty string, so "Q1,Q3," yields Q1 and Q3, and the last
			// question on the page is Q3.
			currentPageEndcq = cqsrr[cqsrr.length - 1];

			for (String s : cqsrr) {

				for (CqData cqData : qcNowData.getCq()) {

					if (s.equals(cqData.getId())) {

						List<String> uploadSrcs = new ArrayList<String>();
						// Each shown question gets a fresh empty upload list, plus a clone of its
						// matching answer, if one exists, for the adapter to display.
						cqData.setUploadSrcs(uploadSrcs);

						// 获取问题对应的结果
						for (ResultCqData rcd : resultCqDatas) {

							if (rcd.getId().equals(cqData.getId())) {
								cqData.setResultCqData((ResultCqData) rcd
										.clone());
								break;
							}
						}
						cqDatas.add(cqData);
						break;
					}
				}
			}
		}

		questionAdapter.notifyDataSetChanged();

	}

	/**
	 * Linear search of the current page's questions; returns null when the id is not on it.
	 */
	private CqData getCqDataObj(String subjectId) {
		CqData cqNowData = null;
		for (CqData cd : this.cqDatas) {
			if (cd.getId().equals(subjectId)) {
				cqNowData = cd;
				break;
			}
		}
		return cqNowData;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtils.logD(TAG, "requestCode:" + requestCode + ", resultCode:"
				+ resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	List<ResultCqData> resultCqDatas;

	/**
	 * 将题目的图片、视频、录音设置到答案对象中
	 * 
	 * @param resultCqData
	 *            答案对象
	 * @param cqData
	 *            题目对象
	 */
	public void setResultCqDataSrcs(ResultCqData resultCqData, CqData cqData) {

		StringBuffer jpgSB = new StringBuffer();
		StringBuffer mp4SB = new StringBuffer();
		StringBuffer mp3SB = new StringBuffer();

		// Sorts each upload path by the first of .jpg, .mp4 or .mp3 that it contains, and drops
		// paths with none of them. For example, a.jpg, b.mp3 and c.jpg give pic "a.jpg,c.jpg",
		// video "" and record "b.mp3".
		for (String srcData : cqData.getUploadSrcs()) {
			if (srcData.indexOf(".jpg") > -1) {
				jpgSB.append(srcData).append(",");
			} else if (srcData.indexOf(".mp4") > -1) {
				mp4SB.append(srcData).append(",");
			} else if (srcData.indexOf(".mp3") > -1) {
				mp3SB.append(srcData).append(",");
			}
		}

		String jpg = jpgSB.toString();
		String mp4 = mp4SB.toString();
		String mp3 = mp3SB.toString();

		if (jpg.length() > 0) {
			jpg = jpg.substring(0, jpg.length() - 1);
		}
		if (mp4.length() > 0) {
			mp4 = mp4.substring(0, mp4.length() - 1);
		}
		if (mp3.length() > 0) {
			mp3 = mp3.substring(0, mp3.length() - 1);
		}

		resultCqData.setPic(jpg);
		resultCqData.setVideo(mp4);
		resultCqData.setRecord(mp3);

	}

	private void getImageSize() {
		// Half of the screen less a 70dp margin: if getScreen returns 1080 and 70dp is 210px,
		// imageWidth is 435.
		int width = ResolutionUtil.getScreen(this) - DisplayUtil.dip2px(this,
				70);// 壁纸侧边偏移量
		imageWidth = width / 2;
	}

	private void login() {
		Intent intent = new Intent(instance, MainActivity.class);
		intent.putExtra("mark", 1);
		startActivity(intent);
		finish();
	}

	/* 直接退出的条件：没有网络连接、非WIFI且不允许非WIFI上传、或者已经点击过返回键 */
	private boolean isExit() {
		boolean exit = true;

		boolean isConnect = NetUtils.isConnect(this);

		if (!isConnect) {
			Intent intent = new Intent();
			intent.setAction("nortavio.ExeApp.survey1.action.upload.interrupt");
			sendBroadcast(intent);
		} else {
			// On Wi-Fi, or when non-Wi-Fi upload is allowed, the app-wide isExit flag decides;
			// otherwise the result is true.
			exit = NetUtils.isWifi(this) || ifNotWifiUpload ? app.isExit
					: true;
		}
		return exit;
	}

}
