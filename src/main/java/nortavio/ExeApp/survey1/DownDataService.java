/*
 * Runs as an Android started service that takes a map from notice type to lists of notice ids and
 * downloads the matching task data on a single background thread. onStartCommand stores the map
 * and calls downSrc unless the volatile isThread flag shows a run is already active. The worker
 * walks the types; for the task type, getTaskNoticesData fetches each task's JSON, inserts or
 * updates its TaskSqlData row and builds run data. downAllTaskSrc then collects resource names
 * through findQcSrcs, fetches each missing file with getSrc and reports completion with
 * taskDownloadReport. Across these methods 0 means the server wants a new login and ends the run,
 * 1 means go on, and 2 means a request failed.
 */
package nortavio.ExeApp.survey1;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.AccountData;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.data.TaskSqlData;
import nortavio.ExeApp.qc.data.BlockData;
import nortavio.ExeApp.qc.data.CqData;
import nortavio.ExeApp.qc.data.EntryData;
import nortavio.ExeApp.qc.data.QcData;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.CreateDataUtil;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.NetThread;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.Urls;

public class DownDataService extends Service {

	/**
	 * Application object set in onCreate; its USER, CHECK, pwd and token feed every signed
	 * request, and its net_status and isExit fields steer isExit().
	 */
	AppApplication app;
	private static final String TAG = "DownDataService";

	// 通知类型 0--任务，1--消息，2--工作服务
	private static final String TYPE_TASK = "0";
	private static final String TYPE_MESSAGE = "1";
	private static final String TYPE_WORK = "2";
	
	/**
	 * What-code for the handler below; showToast posts through it because getSrc runs on the
	 * worker thread, while Toast must be shown from the main looper that the handler is bound to.
	 */
	private static final int MESSAGE_TOAST = 2;
	
	private static final int MESSAGE_DOWNOVER = 3;

	// 通知map<String,List<String>>

	HashMap<String, List<String>> noticeMap = new HashMap<String, List<String>>();
	/**
	 * Parses the questionnaire JSON stored in a task's content into QcData inside findQcSrcs.
	 */
	Gson gson = new Gson();

	// 获取下载数据接口

	private static final String type_task = "EXEAPP_ICHECK_GETTASKRESOURCE";
	private static final String type_message = "EXEAPP_ICHECK_GETMESSAGERESOURCE";
	private static final String type_work = "EXEAPP_ICHECK_GETWORKRESOURCE";

	/**
	 * Guards against a second worker thread: onStartCommand checks and sets it on the main thread,
	 * while the worker and the offline checks clear it, so volatile makes the worker's reset
	 * visible to the next start.
	 */
	volatile boolean isThread = false;
	
	
	Handler handler = new Handler() {// 在这里定义一个内部类

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_TOAST:
				Toast.makeText(DownDataService.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	

	/**
	 * Points at the latest created service; it is cleared in onDestroy.
	 */
	public static DownDataService instance;

	/**
	 * Records this object in instance before the work starts, and keeps the application for all
	 * later requests.
	 */
	@Override
	public void onCreate() {
		LogUtils.logD(TAG,"开启服务");
		instance = DownDataService.this;
		app = (AppApplication) getApplication();
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The intent can be null when the system restarts the service; there is then no map, so it
	 * returns without downloading.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// 接收需要下载的数据结构
		noticeMap = (HashMap<String, List<String>>) intent.getExtras().get(
				"data");

		// noticeMap is replaced on every start, even while a worker runs; that worker keeps its
		// own reference captured in downSrc, so ids sent during a run are only handled by a start
		// that arrives after isThread is cleared.
		for (String key : noticeMap.keySet()) {
			LogUtils.logD(TAG,"type:"+key+", list:"+noticeMap.get(key).size());
		}

		LogUtils.logD(TAG,"onStartCommand");
		// Setting net_status to 1 means isExit() lets the run go on as long as there is a
		// connection and app.isExit is false.
		app.net_status = 1;
		// 线程已开启直接退出
		if (isThread) {
			LogUtils.logD(TAG,"线程已开启");
		} else {
			// 开线程下载
			isThread = true;
			downSrc();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only clears the static reference if no newer instance has replaced it.
		if (instance == this) {
			instance = null;
		}
		LogUtils.logD(TAG,"onDestroy");
	}

	/**
	 * The network check runs on the main thread before the thread starts; when offline, isThread
	 * is reset so a later start can try again.
	 */
	private void downSrc() {

		int auth = NetUtils.getNetStatus(DownDataService.this);
		if (auth == 0) {
			// 断网不下载
			isThread = false;
			return;
		}

		// Captures the current map so the worker is not affected when onStartCommand assigns a new
		// one.
		final HashMap<String, List<String>> notices = noticeMap;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (notices.size() == 0) {
					downOver();
					return;
				}

				// isExit() is checked before each type, so losing the network or a user exit stops
				// the run between types; a type other than "0", "1" or "2" keeps textStatus at 1
				// and is passed over.
				for (String type : notices.keySet()) {
					try {

						// 判断退出条件是否满足，满足则退出程序
						if (isExit()) {
							downOver();
							return;
						}

						List<String> noticeIds = notices.get(type);
						int textStatus = 1;
						// 下载template

						if (type.equals(TYPE_TASK)) {
							// 任务
							textStatus = downAllTaskJson(noticeIds);
						} else if (type.equals(TYPE_MESSAGE)) {
							// 消息
							textStatus = downAllMessageJson(noticeIds);
						} else if (type.equals(TYPE_WORK)) {
							// 工作
							textStatus = downAllWorkJson(noticeIds);
						}
						
						LogUtils.logW(TAG,"textStatus = " + textStatus);

						//需要重新登录，不继续下载
						if (textStatus == 0) {
							// 0 comes from a server reply that needs login, so the remaining types
							// are not downloaded.
							downOver();
							return;
						}

					} catch (Exception e) {
						// An exception in one type clears isThread through downOver, yet the loop
						// goes on with the next type.
						e.printStackTrace();
						downOver();
					}

				}
				// Clears isThread after the last type so the next onStartCommand can start a fresh
				// thread.
				downOver();

			}
		}).start();

	}

	/*
	 * 采集任务处理
	 */
	private int downAllTaskJson(List<String> noticeIds) throws Exception {

		// An empty id list counts as success, so the worker goes on to the next type.
		if (noticeIds.size() == 0) {

			return 1;
		}

		return getTaskNoticesData(noticeIds);

	}

	/**
	 * Returns 0 only when the server asks for login, either here or from downAllTaskSrc; otherwise
	 * it returns 1 even if some notices failed, since failed ones are only logged and skipped.
	 */
	private int getTaskNoticesData(List<String> noticeIds) {

		LogUtils.logD(TAG,"任务集合大小:" + noticeIds.size());

		// When offline it clears isThread and returns 1, so downSrc goes on, and its next isExit()
		// check sees the lost connection and stops.
		int auth = NetUtils.getNetStatus(DownDataService.this);
		if (auth == 0) {
			// 断网不下载
			isThread = false;
			return 1;
		}

		if (noticeIds.size() == 0) {
			return 1;
		}

		for (String noticeId : noticeIds) {
			// 下载
			int TOKEN = app.getTOKEN();
			String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
			String url = Urls.GETTASKTEXT(app.USER, (TOKEN + ""), app.CHECK,
					AUTH, noticeId);

			// 获取请求数据内容
			ResultStatusData resultStatusData = NetThread.GetData(url);
			
			//请求失败
			if (resultStatusData == null
					|| !(resultStatusData.getResponseCode() == 200)) {
				
				LogUtils.logD(TAG,"任务" + noticeId + "下载失败！");
				continue;
			}

			// The login check comes only after an HTTP 200; a failed connection just skips this
			// notice.
			if (resultStatusData.isNeedLogin()) {
				return 0;
			}

			// A retCode rejected by CheckUtils skips this notice without stopping the others.
			boolean isCheck = CheckUtils.checkRetCode(app, this,
					resultStatusData.getRetCode());

			if (!isCheck) {
				continue;
			}

			LogUtils.logD(TAG,"任务" + noticeId + ", result:"
					+ resultStatusData.getData());
			try {
				// 将下载的内容写入数据库
				JSONObject jsonObject = new JSONObject(resultStatusData.getData());
				String content = "";
				// 根据是否存在JSON字段值为[]判断是否有问卷
				if (jsonObject.getJSONArray("JSON").length() > 0) {
					content = jsonObject.getJSONArray("JSON").getString(0);
				}

				TaskSqlData taskSqlData;
				// 拿tasksql数据库中查询该任务数据是否已存在

				List<TaskSqlData> list = DataSupport
						.where("USER = ? and TASKID=? ", app.USER, jsonObject.getString("TASKID"))
						.find(TaskSqlData.class);
				
				// 存在，更新
				
				if (list.size() > 0) {

					// Rows are matched by USER and TASKID; an existing row is overwritten in
					// place, with isDown reset to "0" and downProcess to 0 so its resources are
					// checked again.
					ContentValues values = new ContentValues();
					values.put("content", content);
					values.put("cycle", jsonObject.getString("CYCLE"));
					values.put("isDown", "0");
					values.put("taskName", jsonObject.getString("TASKNAME"));
					values.put("remark", jsonObject.getString("REMARK"));
					values.put("startTime", jsonObject.getString("STARTTIME"));
					values.put("endTime", jsonObject.getString("ENDTIME"));
					values.put("timeDuration",
							jsonObject.getString("TIMEDURATION"));
					values.put("type", jsonObject.getString("TYPE"));
					values.put("icon", jsonObject.getString("ICON"));
					values.put("subjectpage",
							jsonObject.getString("SUBJECTPAGE"));
					values.put("priority", jsonObject.getString("PRIORITY"));
					values.put("downProcess", 0);
					DataSupport.update(TaskSqlData.class, values, list.get(0)
							.getId());
					// Reads the row back by id so taskSqlData holds the new values and the id used
					// by later progress updates.
					taskSqlData = DataSupport
							.where("id = ?", String.valueOf(list.get(0).getId()))
							.find(TaskSqlData.class).get(0);
					LogUtils.logD(TAG,jsonObject.getString("TASKID") + "更新完成！");
				} else {
					// 插入
					taskSqlData = new TaskSqlData();
					// New rows start as not downloaded with progress 0; save() assigns the id that
					// later updates use.
					taskSqlData.setUSER(app.USER);
					taskSqlData.setTASKID(jsonObject.getString("TASKID"));
					taskSqlData.setDown(false);
					taskSqlData.setContent(content);
					taskSqlData.setCycle(jsonObject.getString("CYCLE"));
					taskSqlData.setTaskName(jsonObject.getString("TASKNAME"));
					taskSqlData.setRemark(jsonObject.getString("REMARK"));
					taskSqlData.setStartTime(jsonObject.getString("STARTTIME"));
					taskSqlData.setEndTime(jsonObject.getString("ENDTIME"));
					taskSqlData.setTimeDuration(jsonObject.getString("TIMEDURATION"));
					taskSqlData.setType(jsonObject.getString("TYPE"));
					taskSqlData.setIcon(jsonObject.getString("ICON"));
					taskSqlData.setSubjectpage(jsonObject
							.getString("SUBJECTPAGE"));
					taskSqlData.setPriority(jsonObject.getString("PRIORITY"));
					taskSqlData.setDownProcess(0);
					taskSqlData.save();
					LogUtils.logD(TAG,jsonObject.getString("TASKID") + "添加完成！");
				}

				LogUtils.logD(TAG,"任务编号:" + taskSqlData.getTASKID() + ",任务名称:"
						+ taskSqlData.getTaskName() + ", 更新完成！");

				//创建任务执行数据
				createTaskRunSqlData(taskSqlData);
				
				// Only a 0 from the resource step ends this method early; 1 goes on to the next
				// notice.
				int textStatus = 1;

				textStatus = downAllTaskSrc(taskSqlData);

				if (textStatus == 0) {

					return textStatus;

				}
				

			} catch (Exception e) {
				// A parse or database error skips only this notice; the rest of the list is still
				// processed.
				e.printStackTrace();
				LogUtils.logD(TAG,"任务" + noticeId + "解析失败！");
			}

		}

		return 1;

	}
	
	
	/**
	 *创建任务执行数据，
	 * @param taskSqlData
	 * @throws Exception 
	 */
	private void createTaskRunSqlData(TaskSqlData taskSqlData) throws Exception
	{
		LogUtils.logD(TAG,"任务编号【"+taskSqlData.getTASKID()+"】创建任务执行数据！");
		// Builds the local data used to run the task from the stored row, before its resources are
		// fetched.
		CreateDataUtil.createTaskSqlRunData(taskSqlData);
	}

	/**
	 * 消息下载json页面
	 * 
	 * @param noticeIds
	 * @return
	 * @throws Exception
	 */
	private int downAllMessageJson(List<String> noticeIds) throws Exception {
		return 1;
	}

	/**
	 * 工作服务下载json页面
	 * 
	 * @param noticeIds
	 * @return
	 * @throws Exception
	 */
	private int downAllWorkJson(List<String> noticeIds) throws Exception {
		return 1;
	}

	/**
	 * 采集任务下载资源
	 * 
	 * @param taskSqlData
	 * @return
	 * @throws Exception
	 */
	private int downAllTaskSrc(TaskSqlData taskSqlData) throws Exception {

		// When offline it returns 1 without touching progress, so the task is left unreported.
		int auth = NetUtils.getNetStatus(DownDataService.this);
		if (auth == 0) {
			// 断网不下载
			isThread = false;
			return 1;
		}

		// The completion report is only sent if no resource name was rejected and no download
		// returned 2.
		boolean isComplete = true;

		ContentValues values = new ContentValues();
		// 加载资源名称
		Map<String, String> srcDatas = findQcSrcs(taskSqlData.getIcon(),
				taskSqlData.getContent());
		// null from findQcSrcs means the content had an empty resource name; the task keeps its
		// progress and is not reported.
		if (srcDatas == null) {
			return 1;
		}

		int num = 0;

		LogUtils.logD(TAG,"任务" + taskSqlData.getTASKID() + "资源数量:"
				+ srcDatas.size());
		//当任务需要下载资源个数为0，则刷新进度
		if(srcDatas.size()==0)
		{
			// With no resources the loop is skipped and the task goes straight to the completion
			// report, which on success sets downProcess to 100.
			values.put("downProcess", 100);
		}else
		{
			LogUtils.logD(TAG,"任务编号【"+taskSqlData.getTASKID()+"】资源数量:"
					+ srcDatas.size());
			for (String src : srcDatas.keySet()) {

				// A TASKID or resource name with a ".." segment could form a path outside the task
				// folder, so such a name ends the loop and the report is not sent.
				if (!hasNoParentSegment(taskSqlData.getTASKID())
						|| !hasNoParentSegment(src)) {
					String info = String.format(
							getString(R.string.src_name_exception), src);
					Log.d(TAG,info);
					isComplete = false;
					break;
				}

				String path = CommonUtils.getTaskQCSrcPath(this,
						taskSqlData.getTASKID(), "", src);

				File file = new File(path);

				// A file already at its final name counts as done, so a rerun resumes where it
				// stopped; getSrc only renames its temporary file after a checked success.
				if (file.exists()) {
					Log.d(TAG,"任务编号【"+taskSqlData.getTASKID()+"】资源名称【"+src+"】已下载！");
					num++;
				} else {
					// The map value ("1" for the icon, "2" for other files) goes as the file type,
					// and "TASKID" with the id forms the "TASKID=<id>" group part of the URL.
					int textCode = getSrc(type_task, path, srcDatas.get(src),
							"TASKID", taskSqlData.getTASKID());
					if (textCode == 0) {
						// 退出登录
						return textCode;
					} else if (textCode == 1) {
						// 下载成功
						num++;
					} else if (textCode == 2) {
						// 下载失败
						isComplete = false;
						break;
					}
				}
	
				// 刷新进度
				float process = num * 100 / srcDatas.size();
				// The division is done in integers before the float conversion, so 1 of 3 files
				// gives 100 / 3 = 33; the cap keeps the stored value at 100 or below.
				if(process>100)
				{
					process=100;
				}
				// Progress is written to the row after every resource and a refresh broadcast
				// follows, so listeners can reread the row.
				values.put("downProcess", process);
				DataSupport.update(TaskSqlData.class, values,
						taskSqlData.getId());
	
				// 发送广播
				Intent sintent = new Intent();
				sintent.setAction("nortavio.ExeApp.survey1.task.refresh");
				sendBroadcast(sintent);
			}
		}

		if (isComplete) {

			// 下载完成
			int textCode = taskDownloadReport(taskSqlData);
			// Only the 0 from a login request is passed up; a failed report still returns 1 and
			// the row keeps isDown "0".
			if (textCode == 0) {
				// 退出登录
				return textCode;
			} else if (textCode == 1) {
				// 下载成功

			} else if (textCode == 2) {
				// 下载失败
			}

		}

		return 1;
	}
	
	/**
	 * 消息下载资源
	 * 
	 * @return
	 */
	private int downAllMessageSrc() {
		return 1;
	}

	/**
	 * 工作服务下载资源
	 * 
	 * @return
	 */
	private int downAllWorkSrc() {
		return 1;
	}

	/**
	 * 任务下载完成状态上报
	 */
	private int taskDownloadReport(TaskSqlData taskSqlData) {

		// Returns 0 when login is needed, 2 when the server call fails or its retCode is rejected,
		// and 1 when offline or after the row is marked.
		int auth = NetUtils.getNetStatus(DownDataService.this);
		if (auth == 0) {
			// 断网不上报
			isThread = false;
			return 1;
		}

		int TOKEN = app.getTOKEN();
		String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
		String url = Urls.TASKDOWNLOADREPORT(app.USER, (TOKEN + ""), app.CHECK,
				AUTH, taskSqlData.getTASKID(), taskSqlData.getNoticeId());

		// 获取请求数据内容
		ResultStatusData resultStatusData = NetThread.GetData(url);

		if (resultStatusData == null
				|| !(resultStatusData.getResponseCode() == 200)) {
			LogUtils.logD(TAG,"任务编号【"+taskSqlData.getTASKID()+"】通知编号【" + taskSqlData.getNoticeId()
					+ "】下载状态报告, 连接服务器失败！");
			return 2;
		}

		if (resultStatusData.isNeedLogin()) {
			return 0;
		}

		boolean isCheck = CheckUtils.checkRetCode(app, this,
				resultStatusData.getRetCode());

		if (!isCheck) {

			LogUtils.logD(TAG,"任务编号【"+taskSqlData.getTASKID()+"】通知编号【" + taskSqlData.getNoticeId()
					+ "】下载状态报告失败！");

			return 2;
		}

		// 获取数据
		List<TaskSqlData> taskSqlDatas = DataSupport
				.where("USER = ? and TASKID=? ", app.USER,
						taskSqlData.getTASKID()).find(TaskSqlData.class);

		// On success the user's row for this task is marked downloaded with progress 100, and a
		// refresh broadcast is sent.
		if (taskSqlDatas.size() > 0) {
			ContentValues values = new ContentValues();
			values.put("isDown", "1");
			values.put("downProcess", 100);
			DataSupport.update(TaskSqlData.class, values, taskSqlDatas.get(0)
					.getId());

			LogUtils.logD(TAG,"任务编号【"+taskSqlData.getTASKID()+"】下载状态报告更新完成！");

			// 发送广播
			Intent sintent = new Intent();
			sintent.setAction("nortavio.ExeApp.survey1.task.refresh");
			sendBroadcast(sintent);
		}

		return 1;

	}

	private void downOver() {
		// Clearing the flag is what lets the next onStartCommand start a new worker.
		isThread = false;
	}

	/**
	 * Splits on both slash kinds and rejects a whole ".." segment; for example "a/../b" fails,
	 * while "img.png" and "..png" pass, and null fails.
	 */
	private static boolean hasNoParentSegment(String name) {
		if (name == null) {
			return false;
		}
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}

	

	/**
	 * 根据问卷内容获取文件列表
	 * 
	 * @return
	 */
	private Map<String, String> findQcSrcs(String icon, String content) {
		// Maps each resource's file name to "1" for the icon or "2" for any other file; the first
		// entry for a name wins, and null is returned if the begin or end sections hold an empty
		// name.
		Map<String, String> srcs = new HashMap<String, String>();
		// 添加问卷图标资源
		if (!TextUtils.isEmpty(icon.trim())) {
			srcs.put(icon, "1");
		}

		if (TextUtils.isEmpty(content.trim())) {
			return srcs;
		}

		// A null result means the content parsed to nothing, so only the icon is returned.
		QcData qcData = gson.fromJson(content, QcData.class);
		if (qcData == null) {
			Log.d(TAG,"解析文本为空！");
			return srcs;
		}

		// 问卷头部资源
		if (qcData.getBegin() == null || qcData.getBegin().getSrcs() == null) {
			Log.d(TAG,"问卷头部信息资源为空！");
		} else {
			List<String> begins = qcData.getBegin().getSrcs();
			if (begins != null) {
				for (int y = 0; y < begins.size(); y++) {
					String srcTemp = begins.get(y);
					String srcName = srcTemp;
					if (TextUtils.isEmpty(srcTemp)) {
						String info = String.format(
								getString(R.string.src_name_exception),
								srcName);
						Log.d(TAG,info);
						return null;
					}

					// Only the last path segment is kept, so "img/q1.png" becomes "q1.png" and
					// files with one name in different folders share one key.
					if (srcTemp.indexOf("/") != -1) {
						srcName = srcTemp.substring(srcTemp.lastIndexOf("/") + 1);
					}
					// containsKey keeps the icon's "1" if the same name shows up again in the
					// questionnaire.
					if (!srcs.containsKey(srcName)) {
						srcs.put(srcName, "2");
					}
				}
			} else {
				Log.d(TAG,"问卷头部信息资源为空！");
			}
		}

		// 问卷尾部资源
		if (qcData.getEnd() == null || qcData.getEnd().getSrcs() == null) {
			Log.d(TAG,"问卷尾部信息资源为空！");
		} else {
			List<String> ends = qcData.getEnd().getSrcs();
			if (ends != null) {
				for (int y = 0; y < ends.size(); y++) {
					String srcTemp = ends.get(y);
					String srcName = srcTemp;
					if (TextUtils.isEmpty(srcTemp)) {
						String info = String.format(
								getString(R.string.src_name_exception),
								srcName);
						Log.d(TAG,info);
						return null;
					}

					if (srcTemp.indexOf("/") != -1) {
						srcName = srcTemp.substring(srcTemp.lastIndexOf("/") + 1);
					}
					if (!srcs.containsKey(srcName)) {
						srcs.put(srcName, "2");
					}
				}
			} else {
				Log.d(TAG,"问卷尾部信息资源为空！");
			}
		}

		// 问卷题目资源
		if (qcData.getCq() == null) {
			Log.d(TAG,"题目信息资源为空！");
			return srcs;
		}
		// 题目
		List<CqData> cqDatas = qcData.getCq();
		// Each question adds its own srcs list and the text of block entries whose cellAttr is
		// "pic"; empty names here are skipped instead of ending the scan.
		for (CqData cqData : cqDatas) {
			List<String> cqSrcs = cqData.getSrcs();
			if (cqSrcs != null) {
				for (int x = 0; x < cqSrcs.size(); x++) {

					String srcTemp = cqSrcs.get(x);
					if (!TextUtils.isEmpty(srcTemp)) {
						String srcName = srcTemp;
						if (TextUtils.isEmpty(srcTemp)) {
							String info = String.format(
									getString(R.string.src_name_exception),
									srcName);
							Log.d(TAG,info);
							return null;
						}
						if (srcTemp.indexOf("/") != -1) {
							srcName = srcTemp.substring(srcTemp.lastIndexOf("/") + 1);
						}
						if (!srcs.containsKey(srcName)) {
							srcs.put(srcName, "2");
						}
					}
				}
			} else {
				Log.d(TAG,"题目id为【" + cqData.getId() + "】资源为空");
			}

			List<BlockData> blocks = cqData.getBlock();
			for (BlockData blockData : blocks) {
				for (EntryData entryData : blockData.getEntry()) {
					if (entryData.getCellAttr().equals("pic")) {
						String srcTemp = entryData.getTextContent();
						if (!TextUtils.isEmpty(srcTemp)) {
							String srcName = srcTemp;
							if (TextUtils.isEmpty(srcTemp)) {
								String info = String.format(
										getString(R.string.src_name_exception),
										srcName);
								Log.d(TAG,info);
								return null;
							}

							if (srcTemp.indexOf("/") != -1) {
								srcName = srcTemp.substring(srcTemp
										.lastIndexOf("/") + 1);
							}
							if (!srcs.containsKey(srcName)) {
								srcs.put(srcName, "2");
							}
						}
					}
				}
			}
		}
		return srcs;
	}

	/**
	 * 根据名字下载资源
	 * 
	 * @param type
	 * @param path
	 * @param fileType
	 * @param group
	 * @param uuid
	 * @return
	 * @throws Exception
	 */
	private int getSrc(String type, String path, String fileType, String group,
			String uuid) throws Exception {

		// Returns 0 when login is needed, 1 once the file is in place and 2 on any failure;
		// offline also gives 2, which ends the resource loop.
		int auth = NetUtils.getNetStatus(DownDataService.this);
		if (auth == 0) {
			// 断网不下载
			isThread = false;
			return 2;
		}

		if (path == null) {
			String info = String.format(
					getString(R.string.src_name_exception), path);
			showToast(info);
			return 2;
		}

		int TOKEN = app.getTOKEN();
		String imageUrl = Urls.getSrc(type, app.USER, TOKEN + "", app.CHECK,
				MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd), path,
				fileType, group + "=" + uuid);
		// The file is written to the path plus ".i" so an unfinished download never has the final
		// name that downAllTaskSrc tests for.
		String srcPathTemp = path + ".i";

		// 获取请求数据内容
		ResultStatusData resultStatusData = NetThread.downFile(imageUrl,
				srcPathTemp);

		if (resultStatusData == null
				|| !(resultStatusData.getResponseCode() == 200)) {

			String info = String.format(
					getString(R.string.down_src_fail), srcPathTemp);
			Log.d(TAG,info);
			return 2;
		}

		if (resultStatusData.isNeedLogin()) {
			return 0;
		}

		// An empty retCode counts as failure even after an HTTP 200.
		if (resultStatusData.getRetCode().equals("")) {
			return 2;
		}

		boolean isFormal = CheckUtils.checkRetCode(app, this,
				resultStatusData.getRetCode());

		if (!isFormal) {
			String info = String.format(
					getString(R.string.down_src_fail), srcPathTemp);
			Log.d(TAG,info);
			return 2;
		}

		Log.d(TAG,group + "【"+ uuid + "】资源【"
				+ srcPathTemp.substring(0, srcPathTemp.length() - 2) + "】下载成功!");
		File srcFile = new File(srcPathTemp);
		// Dropping the last two characters strips ".i", giving back the original path for the
		// rename.
		String srcPathNew = srcPathTemp
				.substring(0, srcPathTemp.length() - 2);
		File disFile = new File(srcPathNew);
		srcFile.renameTo(disFile);
		return 1;
	}

	/**
	 * Returns false, meaning go on, only when connected, net_status is not 2 and app.isExit is
	 * false; being offline also broadcasts the interrupt action.
	 */
	private boolean isExit() throws Exception {

		boolean exitFlag = true;

		// 判断网络是否连接
		boolean isInter = NetUtils.isConnect(DownDataService.this);

		
		if (!isInter) {// 断网发送下载中断广播
			Intent intents = new Intent();
			intents.setAction("nortavio.ExeApp.survey1.action.down.interrupt");
			sendBroadcast(intents);
			isThread = false;
		} else if (app.net_status != 2) {
			// 判断是否退出
			if (app.isExit) {
				isThread = false;
			} else {
				exitFlag = false;
			}
		}
		return exitFlag;
	}

	/**
	 * Clears downNotice on the first AccountData row of the current user; with no such row nothing
	 * changes.
	 */
	private void clearDownMark() throws Exception {
		List<AccountData> accoutntDatas = DataSupport
				.where("USER = ?", app.USER).find(AccountData.class);
		if (accoutntDatas.size() > 0) {
			

			ContentValues values = new ContentValues();
			values.put("downNotice", "");
			DataSupport.update(AccountData.class, values, accoutntDatas.get(0)
					.getId());
		}

	}

	private void addDownMark() throws Exception {
		isThread = false;
		List<AccountData> accoutntDatas = DataSupport
				.where("USER = ?", app.USER).find(AccountData.class);
		if (accoutntDatas.size() > 0) {

			StringBuffer sb = new StringBuffer();
			ContentValues values = new ContentValues();
			values.put("downNotice", sb.toString());
			DataSupport.update(AccountData.class, values, accoutntDatas.get(0)
					.getId());
		}
	}

	
	/**
	 * A null retCode is sent as "", so the login broadcast always carries a string extra.
	 */
	private void login(String retCode)
	{
		Intent intent = new Intent();
		intent.putExtra("retCode", retCode == null ? "" : retCode);
		intent.setAction("nortavio.ExeApp.survey1.login");
		sendBroadcast(intent);
	}
	
	/**
	 * Goes through the handler so a call from the worker thread shows the toast on the main
	 * thread.
	 */
	private void showToast(String content) {
		Message message = new Message();
		message.what = MESSAGE_TOAST;
		message.obj = content;
		handler.sendMessage(message);
	}

}
