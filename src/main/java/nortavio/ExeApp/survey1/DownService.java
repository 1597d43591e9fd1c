/*
 * Downloads task notice data for the signed-in user from the server. It then fetches each task's
 * questionnaire resource files into local storage and reports each finished task back to the
 * server. onStartCommand takes a map from type key to notice ids and starts a single worker thread
 * guarded by isThread. For each type, the worker runs a text step and then, if that step allows, a
 * resource step. The download methods share an int status protocol: 1 means go on, 0 means the
 * server asked for login and the run stops, and 2 means this item failed. Progress, interruption
 * and the end of a run are announced by broadcast intents.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.AccountData;
import nortavio.ExeApp.data.FlowSqlData;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.data.TaskSqlData;
import nortavio.ExeApp.qc.data.BlockData;
import nortavio.ExeApp.qc.data.CqData;
import nortavio.ExeApp.qc.data.EntryData;
import nortavio.ExeApp.qc.data.QcData;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.CreateDataUtil;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.NetThread;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.TimeUtils;
import nortavio.ExeApp.utils.Urls;

/**
 * Offers no binder, so work only arrives through onStartCommand with an intent whose extras carry
 * the notice map.
 */
public class DownService extends Service {

    private final static String TAG = "DownService";

    AppApplication app;

    /**
     * Set in onCreate and used as the Context for NetUtils in downSrc and for HelpMethodUtils in
     * downAllWorkJson; it stays null until the first onCreate.
     */
    public static DownService instance;

    // 消息类型
    HashMap<String, List<String>> noticeMap = new HashMap<String, List<String>>();

    /**
     * Keys of the notice map. The worker only has handlers for the task and message keys; for the
     * work key or any other key, both statuses stay 1 and nothing is fetched.
     */
    private static final String TYPE_TASK = "0";

    private static final String TYPE_MESSAGE = "1";

    private static final String TYPE_WORK = "2";

    // 更新类型
    private static final String type_task = "EXEAPP_ICHECK_GETTASKRESOURCE";

    /**
     * Resource type strings passed as the first argument of getSrc into Urls.getSrc:
     * downAllTaskSrc passes the task one and downAllWorkSrc the flow one.
     */
    private static final String type_message = "EXEAPP_ICHECK_GETMESSAGERESOURCE";

    private static final String type_work = "EXEAPP_ICHECK_GETFLOWRESOURCE";

    // 解析文本数据
    Gson gson = new Gson();

    /**
     * True from the moment onStartCommand decides to start a worker until downOver, isExit,
     * addDownMark or the offline check in downSrc clears it; it keeps a second start from spawning
     * another thread.
     */
    boolean isThread = false;

    /**
     * The what code used by showToast; the handler ignores every other code.
     */
    private static final int MESSAGE_TOAST = 2;

    private static final int MESSAGE_DOWNOVER = 3;

    /**
     * Built in a field initializer, so it is tied to the looper of the thread creating the
     * service, which for a Service is the main thread; the worker posts toasts through it because
     * Toast needs a looper thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case MESSAGE_TOAST:
                Toast.makeText(DownService.this, msg.obj.toString(),
                        Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
            }
        }

    };

    @Override
    public void onCreate() {

        LogUtils.logD(TAG, "开启服务");

        // Published before any worker starts, because downSrc reads it for the network check.
        instance = this;

        // The cast requires the manifest to name AppApplication as the application class;
        // otherwise it throws ClassCastException.
        app = (AppApplication) getApplication();

        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system passes a null intent when it restarts the service after killing it (the
        // default return is START_STICKY); with no map there is nothing to download.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // The extra must be a HashMap from type key to id list. Missing extras throw here, and a
        // missing "data" key throws at keySet below; the unchecked cast is why the method carries
        // the suppression.
        noticeMap = (HashMap<String, List<String>>) intent.getExtras().get(
                "data");
        for (String key : noticeMap.keySet()) {

            LogUtils.logD(TAG, "type:" + key + ", list:"
                    + noticeMap.get(key).size());
        }

        LogUtils.logD(TAG, "onStartCommand");

        // Setting net_status to 1 makes isExit see a value other than 2, so the worker proceeds
        // unless app.isExit is set or the network is lost.
        app.net_status = 1;

        // Only one worker at a time: a start during a run still replaces noticeMap above but
        // launches no thread.
        if (isThread) {
            LogUtils.logD(TAG, "线程已开启");
        } else {
            isThread = true;
            downSrc();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logD(TAG, "onDestroy");
    }

    // 下载文本
    private void downSrc() {

        // A status of 0 clears isThread so a later start can try again; in that case no completion
        // broadcast is sent.
        int netStatus = NetUtils.getNetStatus(instance);

        if (netStatus == 0) {
            isThread = false;
            return;
        }

        // 开启线程
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Keys are handled in HashMap order. For each key the text step runs first,
                // because the resource step reads the rows that the text step saved with isDown
                // "0".
                if(noticeMap.size() != 0) {
					for (String type : noticeMap.keySet()) {
						
						try {
							
							// Checked before every type, so losing the network or an app exit
							// request stops the run between types, not in the middle of one.
							if (isExit()) {
								downOver();
								return;
							}
							
							// 任务 0 留言 1 工作 2
							List<String> ids = noticeMap.get(type);
							
							// Starts at 1 so that a key with no handler counts as success. The
							// handlers return 1 to go on, 0 for a login request, and 2 or 3 for
							// failure.
							int textStatus = 1;
							
							if (type.equals(TYPE_TASK)) {
								
								textStatus = downAllTaskJson(ids);
								
							} else if (type.equals(TYPE_MESSAGE)) {
								
								textStatus = downAllMessageJson(ids);
								
							}

							LogUtils.logW(TAG, "textStatus = " + textStatus);
							
							// 0 means the server asked for login: the whole run ends and no
							// further types are tried.
							if (textStatus == 0) {
								
								downOver();
								return;
								
							} else if(textStatus == 2 || textStatus == 3) {
								
								// A failed text step skips the resource step for this type only;
								// the loop goes on to the next key.
								continue;
								
							}
							
							// Same protocol as the text step; only 0 ends the run, so any other
							// value goes on to the next key.
							int  srcStatus = 1;
							
							if (type.equals(TYPE_TASK)) {
								
								srcStatus = downAllTaskSrc();
								
							} else if (type.equals(TYPE_MESSAGE)) {
								
								srcStatus = downAllMessageSrc();
								
							}
							
							if (srcStatus == 0) {
								
								downOver();
								return;
							}
							
						} catch (Exception e) {
							// Any exception, whether from isExit, a database call, JSON parsing or
							// Gson, ends the run. It still goes through downOver so listeners are
							// told the run is over.
							e.printStackTrace();
							downOver();
							return;
						}
					}
				}
				// The normal end after every key has been handled, or at once when the map is
				// empty.
				downOver();
            }
        }).start();
    }

    /**
     * Clears isThread, then writes the buffer's text into downNotice on the first AccountData row
     * whose USER is app.USER; nothing is written if there is no such row.
     */
    private void addDownMark() throws Exception {
        isThread = false;

        List<AccountData> accountDatas = DataSupport
                .where("USER = ?", app.USER).find(AccountData.class);

        if (accountDatas.size() > 0) {

            // 下载通知
            StringBuffer sb = new StringBuffer();

            ContentValues values = new ContentValues();
            values.put("downNotice", sb.toString());
            DataSupport.update(AccountData.class, values, accountDatas.get(0)
                    .getId());
        }
    }

    // 清空下载标识
    private void clearDownMark() throws Exception {
        // Only the first matching account row is updated; with no row for app.USER this does
        // nothing.
        List<AccountData> accountDatas = DataSupport
                .where("USER = ?", app.USER).find(AccountData.class);

        if (accountDatas.size() > 0) {

            ContentValues values = new ContentValues();
            values.put("downNotice", "");
            DataSupport.update(AccountData.class, values, accountDatas.get(0)
                    .getId());
        }
    }

    /**
     * Returns true when the worker must stop. If offline, it broadcasts the interrupt action and
     * clears isThread. If online and net_status is not 2, it stops only if app.isExit is set. If
     * online and net_status is 2, it returns true and leaves isThread as it is. Example:
     * connected, net_status 1, isExit false gives false, so the worker carries on.
     */
    private boolean isExit() throws Exception {
        boolean result = true;

        boolean isConnect = NetUtils.isConnect(this);
        if (!isConnect) {
            Intent intent = new Intent();
            intent.setAction("nortavio.ExeApp.survey1.action.down.interrupt");
            sendBroadcast(intent);

            isThread = false;
        } else if (app.net_status != 2) {
            if (app.isExit) {

                isThread = false;
            } else {

                result = false;
            }
        }

        return result;
    }

    private int downAllMessageJson(List<String> noticeIds) throws Exception {
        // Always 1, so the message type goes on to downAllMessageSrc, which also returns 1.
        return 1;
    }

    /**
     * For each notice id, fetches the notice text, splits its ID field into task ids and lets
     * getTaskNoticesData fetch and store each task. A notice whose request or ret code fails is
     * logged and skipped. Only a login request, here or in getTaskNoticesData, returns 0;
     * otherwise the result is 1 even if every notice failed.
     */
    private int downAllTaskJson(List<String> noticeIds) throws Exception {
        
        if (noticeIds.size() != 0) {
            
            for (String noticeId : noticeIds) {
                
                // Each request gets a fresh token and an AUTH digest built from app.CHECK,
                // app.USER, the token and app.pwd, so every URL carries its own credentials.
                int TOKEN = app.getTOKEN();
                String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN,
                        app.pwd);
                String url = Urls.GETNOTICETEXT(app.USER, TOKEN + "",
                        app.CHECK, AUTH, noticeId);
                
                ResultStatusData resultStatusData = NetThread.GetData(url);
                
                if (resultStatusData != null
                        && resultStatusData.getResponseCode() == 200) {
                    
                    // The login check comes before the ret code check, so a login response returns
                    // 0 at once without checkRetCode being called.
                    if (resultStatusData.isNeedLogin()) {
                        
                        return 0;
                    }
                    
                    // checkRetCode receives the app and this service as context; a false result
                    // only skips this notice.
                    boolean isCheck = CheckUtils.checkRetCode(app, this,
                            resultStatusData.getRetCode());
                    if (isCheck) {
                        LogUtils.logD(TAG, "任务通知" + noticeId + ", result:"
                                + resultStatusData.getData());
                        
                        JSONObject jsonObject = new JSONObject(
                                resultStatusData.getData());
                        
                        // 拆分任务
                        List<String> tmpdatas = new ArrayList<String>();
                        // ID is a comma-separated list; for example "T1,T2" gives [T1, T2]. An
                        // empty ID splits into one empty id, which is then requested like any
                        // other.
                        String[] srr = jsonObject.getString("ID").split(",");
                        for (String id : srr) {
                            
                            tmpdatas.add(id);
                        }
                        
                        // getTaskNoticesData returns 0 only when the server asked for login; any
                        // other result moves on to the next notice.
                        int rtn = getTaskNoticesData(tmpdatas, noticeId);
                        
                        if (rtn == 0) {
                            
                            return rtn;
                        }
                    } else {
                        
                        LogUtils.logD(TAG, "通知编号【" + noticeId + "】下载文本失败！");
                        continue;
                    }
                    
                } else {
                    LogUtils.logD(TAG, "通知编号【" + noticeId + "】连接服务器失败！");
                    continue;
                }
                
            }
        }
        
        return 1;
    }

    /**
     * Sets app.flowIsShowPoint to "1" and saves the account, then posts the notice ids as one JSON
     * body through HelpMethodUtils and returns its status. With an empty list nothing is sent and
     * the result is 1.
     */
    private int downAllWorkJson(List<String> noticeIds) throws Exception {
        int status = 1;

        if (noticeIds.size() != 0) {
            
            app.flowIsShowPoint = "1";
            app.setAccount();
            
            String postData = "";
            
            for (String finishId : noticeIds) {
                if (postData.equals("")) {
                    postData += String.format("\"%s\"", finishId);
                } else {
                    postData += String.format(",\"%s\"", finishId);
                }
            }
            postData = String.format("{\"NOTICEIDLIST\":[%s]}", postData);
            
            return HelpMethodUtils.getNoticeListDownReport(postData, app,
                    instance);
        }

        return status;
    }

    /**
     * For each task id, fetches the task text and inserts or updates the TaskSqlData row for
     * app.USER. It then creates run data if the task window is open now. A failed request, a
     * rejected ret code or a parse error only skips that task; a login request returns 0 and
     * leaves the remaining ids unprocessed.
     */
    private int getTaskNoticesData(List<String> taskIds, String noticeId) {
        LogUtils.logD(TAG, "任务通知详情集合大小:" + taskIds.size());
        
        if (taskIds.size() != 0) {

            for (String taskId : taskIds) {

                int TOKEN = app.getTOKEN();
                String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN,
                        app.pwd);
                String url = Urls.GETTASKTEXT(app.USER, "" + TOKEN, app.CHECK,
                        AUTH, taskId);

                ResultStatusData resultStatusData = NetThread.GetData(url);

                if (resultStatusData != null
                        && resultStatusData.getResponseCode() == 200) {

                    if (resultStatusData.isNeedLogin()) {

                        return 0;
                    }

                    boolean isCheck = CheckUtils.checkRetCode(app, this,
                            resultStatusData.getRetCode());
                    if (isCheck) {
                        LogUtils.logD(TAG, "任务" + taskId + ", result:"
                                + resultStatusData.getData());
                        try {

                            JSONObject jsonObject = new JSONObject(
                                    resultStatusData.getData());

                            String content = "";
                            // content is the first element of the JSON array as a string. An empty
                            // array leaves it "", and then findQcSrcs later finds at most the
                            // icon.
                            if (jsonObject.getJSONArray("JSON").length() > 0) {
                                content = jsonObject.getJSONArray("JSON")
                                        .getString(0);
                            }

                            // The row is matched by the TASKID in the response, not by the taskId
                            // that was requested.
                            List<TaskSqlData> taskSqlDatas = DataSupport
                                    .where("USER = ? and TASKID=? ", app.USER,
                                            jsonObject.getString("TASKID"))
                                    .find(TaskSqlData.class);
                            TaskSqlData taskSqlData;

                            if (taskSqlDatas.size() > 0) {
                                
                                // An update resets isDown to "0" and downProcess to 0, so a task
                                // fetched again is queued for resource download again even if it
                                // had finished. Every getString here throws if its key is missing,
                                // and that is caught below.
                                ContentValues values = new ContentValues();
                                values.put("noticeId", noticeId);
                                values.put("content", content);
                                values.put("cycle", jsonObject.getString("CYCLE"));
                                values.put("isDown", "0");
                                values.put("taskName", jsonObject.getString("TASKNAME"));
                                values.put("remark", jsonObject.getString("REMARK"));
                                values.put("startTime", jsonObject.getString("STARTTIME"));
                                values.put("endTime", jsonObject.getString("ENDTIME"));
                                values.put("timeDuration", jsonObject.getString("TIMEDURATION"));
                                values.put("type", jsonObject.getString("TYPE"));
                                values.put("icon", jsonObject.getString("ICON"));
                                values.put("subjectpage",
                                        jsonObject.getString("SUBJECTPAGE"));
                                values.put("priority",
                                        jsonObject.getString("PRIORITY"));
                                values.put("downProcess", 0);
                                if (jsonObject.has("ISREPEAT")) {
                                    values.put("isRepeat",
                                            jsonObject.getString("ISREPEAT"));
                                }
                                
                                DataSupport.update(TaskSqlData.class, values, taskSqlDatas.get(0)
                                                .getId());
                                
                                // Reads the row back by id, so that createTaskRunSqlData and the
                                // log below see the stored values and not the ContentValues.
                                taskSqlData = DataSupport.where("id = ?",
                                        taskSqlDatas.get(0).getId() + "")
                                        .find(TaskSqlData.class).get(0);

                                LogUtils.logD(TAG, jsonObject.getString("TASKID")
                                        + "更新完成！");

                            } else {

                                // A new row starts with isDown false and downProcess 0, so
                                // downAllTaskSrc picks it up in the same run.
                                taskSqlData = new TaskSqlData();
                                taskSqlData.setUSER(app.USER);
                                taskSqlData.setTASKID(jsonObject.getString("TASKID"));
                                taskSqlData.setDown(false);
                                taskSqlData.setContent(content);
                                taskSqlData.setCycle(jsonObject.getString("CYCLE"));
                                taskSqlData.setNoticeId(noticeId);
                                taskSqlData.setTaskName(jsonObject.getString("TASKNAME"));
                                taskSqlData.setRemark(jsonObject.getString("REMARK"));
                                taskSqlData.setStartTime(jsonObject.getString("STARTTIME"));
                                taskSqlData.setEndTime(jsonObject.getString("ENDTIME"));
                                taskSqlData.setTimeDuration(jsonObject.getString("TIMEDURATION"));
                                taskSqlData.setType(jsonObject.getString("TYPE"));
                                taskSqlData.setIcon(jsonObject.getString("ICON"));
                                taskSqlData.setSubjectpage(jsonObject.getString("SUBJECTPAGE"));
                                taskSqlData.setPriority(jsonObject.getString("PRIORITY"));
                                taskSqlData.setDownProcess(0);
                                
                                if (jsonObject.has("ISREPEAT")) {
                                    taskSqlData.setIsRepeat(jsonObject
                                            .getString("ISREPEAT"));
                                }

                                taskSqlData.save();
                                
                                LogUtils.logD(TAG, jsonObject.getString("TASKID")
                                        + "添加完成！");

                            }

                            LogUtils.logD(TAG, "任务编号:"
                                    + taskSqlData.getTASKID() + ",任务名称:"
                                    + taskSqlData.getTaskName() + ", 更新完成！");
                            
                            // Throws on failure; the catch below turns that into a logged parse
                            // failure for this task only.
                            createTaskRunSqlData(taskSqlData);
                            
                        } catch (Exception e) {
                            
                            e.printStackTrace();
                            LogUtils.logD(TAG, "任务" + taskId + "解析失败！");
                        }
                    }
                } else {
                    LogUtils.logD(TAG, "任务编号【" + taskId + "】连接服务器失败！");
                }
            }
            
            // The result is 1 whatever happened to the individual tasks; only the login case
            // returns 0.
            return 1;
        }
        
        return 1;
    }

    /**
     * 生成任务内容
     * @param taskSqlData
     */
    private void createTaskRunSqlData(TaskSqlData taskSqlData) throws Exception{
        
        // Creates run data through CreateDataUtil only when the current time is within the task's
        // start and end times.
        LogUtils.logD(TAG, "任务编号【" + taskSqlData.getTASKID() + "】创建任务执行数据！");

        String timeFormat = "yyyy-MM-dd HH:mm:ss";
        
        Date nowDate = new Date();
        // Both bounds are parsed with the yyyy-MM-dd HH:mm:ss pattern, so stored times must be in
        // that form.
        Date startDate = TimeUtils.String2Date(timeFormat, taskSqlData.getStartTime());
        Date endDate = TimeUtils.String2Date(timeFormat, taskSqlData.getEndTime());
        
        // The window is inclusive at both ends: a start time equal to now counts as open. A task
        // outside the window is stored, but no run data is created for it.
        if (nowDate.getTime() >= startDate.getTime()
                && nowDate.getTime() <= endDate.getTime()) {

            CreateDataUtil.createTaskSqlRunData(taskSqlData);
        }
    }


    /**
     * Same flow as getTaskNoticesData, but for flow templates stored as FlowSqlData. The only
     * result other than 1 is 0, on a login request.
     */
    private int getFlowNoticesData(List<String> flowIds, String noticeId) {
        LogUtils.logD(TAG, "流程通知详情集合大小:" + flowIds.size());
        
        if (flowIds.size() != 0) {

            for (String flowId : flowIds) {

                int TOKEN = app.getTOKEN();
                String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN,
                        app.pwd);
                String url = Urls.GETFLOWTEXT(app.USER, TOKEN + "", app.CHECK,
                        AUTH, flowId);

                ResultStatusData resultStatusData = NetThread.GetData(url);

                if (resultStatusData != null
                        && resultStatusData.getResponseCode() == 200) {

                    if (resultStatusData.isNeedLogin()) {
                        
                        return 0;
                    }

                    boolean isCheck = CheckUtils.checkRetCode(app, this,
                            resultStatusData.getRetCode());
                    if (isCheck) {
                        LogUtils.logD(TAG, "流程编号【" + flowId + "】获取文本, result:"
                                + resultStatusData.getData());
                        try {

                            JSONObject jsonObject = new JSONObject(
                                    resultStatusData.getData());

                            String content = "";
                            if (jsonObject.getJSONArray("JSON").length() > 0) {
                                content = jsonObject.getJSONArray("JSON")
                                        .getString(0);
                            }

                            // Rows are matched by the requested flowId as templateID, unlike the
                            // task path, which uses the TASKID from the response.
                            List<FlowSqlData> flowSqlDatas = DataSupport
                                    .where("USER = ? and templateID=? ", app.USER,
                                            flowId).find(FlowSqlData.class);

                            if (flowSqlDatas.size() > 0) {
                                // 更新
                                ContentValues values = new ContentValues();
                                // An update resets isDown to "0" and also stores VERSION;
                                // getString throws if a key is missing, and that is caught below
                                // as a parse failure for this flow.
                                values.put("noticeId", noticeId);
                                values.put("content", content);
                                values.put("templateName",
                                        jsonObject.getString("TEMPLATENAME"));
                                values.put("isDown", "0");
                                values.put("status", jsonObject.getString("STATUS"));
                                values.put("icon", jsonObject.getString("ICON"));
                                values.put("version",
                                        jsonObject.getString("VERSION"));
                                DataSupport.update(FlowSqlData.class, values, flowSqlDatas
                                                .get(0).getId());

                                FlowSqlData data = DataSupport.where("id = ?",
                                        flowSqlDatas.get(0).getId() + "")
                                        .find(FlowSqlData.class).get(0);

                                LogUtils.logD(TAG, "流程编号【" + flowId
                                        + "】本地数据库数据更新完成！");

                            } else {
                                // 添加

                                FlowSqlData flowSqlData = new FlowSqlData();
                                // A new flow row starts with isDown false, so downAllWorkSrc will
                                // find it.
                                flowSqlData.setUSER(app.USER);
                                flowSqlData.setTemplateID(flowId);
                                flowSqlData.setDown(false);
                                flowSqlData.setContent(content);
                                flowSqlData.setTemplateName(jsonObject
                                        .getString("TEMPLATENAME"));
                                flowSqlData.setNoticeId(noticeId);
                                flowSqlData.setStatus(jsonObject
                                        .getString("STATUS"));
                                flowSqlData.setIcon(jsonObject.getString("ICON"));

                                flowSqlData.save();

                                LogUtils.logD(TAG, "流程编号【" + flowId
                                        + "】本地数据库数据添加完成！");

                            }
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                            
                            LogUtils.logD(TAG, "流程编号【" + flowId
                                    + "】返回数据解析失败！");
                        }
                    }

                } else {
                    LogUtils.logD(TAG, "流程编号【" + flowId
                            + "】获取文本连接服务器失败！");
                }
            }
            
            // Failures of individual flows do not change the result.
            return 1;
        }
        
        return 1;
    }

    /**
     * 下载任务资源
     * @return
     * @throws Exception
     */
    private int downAllTaskSrc() throws Exception {

        // Only rows for the current user whose isDown column is "0" are downloaded; finished tasks
        // are skipped until a later text download resets them.
        List<TaskSqlData> taskSqlDatas = DataSupport
                .where("USER = ? and isDown=? ", app.USER, "0").find(TaskSqlData.class);
        // 判断是否有数据
        if (taskSqlDatas.size() == 0) {
            return 1;
        }
        
        for (TaskSqlData taskSqlData : taskSqlDatas) {
            
            // A row whose isDown flag reads true is skipped.
            if (taskSqlData.isDown()) {
                continue;
            }
            
            int rtn;
            
            // Becomes false when a name is invalid or a file fails to download; in that case the
            // report is not sent and the task keeps isDown "0" for a later run.
            boolean isComplete = true;

            ContentValues values = new ContentValues();
            int srcDownCount = 0;
            
            // Maps each resource name to the stype sent with its request: "1" for the icon and "2"
            // for names found in the content.
            Map<String, String> srcDatas = findQcSrcs(taskSqlData.getIcon(),
                    taskSqlData.getContent());
            
            LogUtils.logD(TAG, "任务" + taskSqlData.getTASKID()
                    + "资源数量:" + srcDatas.size());
            
            // With no resources the loop is skipped and the task goes straight to
            // taskDownloadReport, which stores downProcess 100 and isDown "1" when it succeeds.
            if (srcDatas.size() == 0) {
                
                values.put("downProcess", 100);
                
            } else {
                LogUtils.logD(TAG,
                        "任务编号【" + taskSqlData.getTASKID()
                                + "】资源数量:" + srcDatas.size());
                // 任务问卷资源下载
                for (String s : srcDatas.keySet()) {

                    // Names containing a ".." path segment are rejected, so a task id or resource
                    // name cannot place a file outside the task's resource folder.
                    if (!isRelativeName(taskSqlData.getTASKID())
                            || !isRelativeName(s)) {
                        Log.d(TAG,
                                "任务编号【" + taskSqlData.getTASKID()
                                        + "】资源名称【" + s + "】无效！");
                        isComplete = false;
                        break;
                    }

                    String path = CommonUtils.getTaskQCSrcPath(this,
                            taskSqlData.getTASKID(), "", s);

                    File file = new File(path);

                    // Files that already exist count as done without a request, so a run
                    // interrupted earlier resumes where it stopped.
                    if (file.exists()) {

                        Log.d(TAG,
                                "任务编号【" + taskSqlData.getTASKID()
                                        + "】资源名称【" + s + "】已下载！");
                        
                        srcDownCount++;
                    } else {

                        // The local target path is what is passed as the name argument; getSrc
                        // downloads to the path plus ".i" and then renames it.
                        rtn = getSrc(type_task, path, srcDatas.get(s),
                                "TASKID", taskSqlData.getTASKID());

                        if (rtn == 1) {

                            srcDownCount++;

                        } else if (rtn == 0) {

                            // A login request ends the whole resource step with 0, and the run
                            // stops with it.
                            return rtn;
                        } else {
                            // A failure (2) stops this task's resources; the loop goes on to the
                            // next task.
                            isComplete = false;
                            break;
                        }

                    }

                    // Integer division before the float conversion: with 2 of 3 files done this is
                    // 200 / 3 = 66. The cap keeps the value at 100 or below.
                    float process = (srcDownCount * 100) / srcDatas.size();

                    if (process > 100) {
                        process = 100;
                    }

                    values.put("downProcess", process);
                    
                    // Progress is saved after every resource, and a refresh broadcast lets the
                    // task list update while the download runs.
                    DataSupport.update(TaskSqlData.class, values, taskSqlData.getId());

                    Intent intent = new Intent();
                    intent.setAction("nortavio.ExeApp.survey1.task.refresh");
                    sendBroadcast(intent);
                }
                
            }
            
            // Reports only when every resource is present. Status 2 from the report does not stop
            // the loop; the task just stays at isDown "0" and is retried on the next run.
            if (isComplete) {
                
                // 调用下载状态报告
                // 文本资源下载完成后，调用报告方法
                rtn = taskDownloadReport(taskSqlData);
                if (rtn == 0) {

                    return rtn;
                }
                
            }
        }
        
        return 1;
    }

    /**
     * 下载流程资源
     * @return
     * @throws Exception
     */
    private int downAllWorkSrc() throws Exception {

        // Same shape as downAllTaskSrc for flows, but it saves no progress and sends no report, so
        // these rows keep isDown "0". The only result other than 1 is 0, on a login request.
        List<FlowSqlData> flowSqlDatas = DataSupport
                .where("USER = ? and isDown=? ", app.USER, "0")
                .find(FlowSqlData.class);
        // 判断是否有数据
        if (flowSqlDatas.size() == 0) {
            return 1;
        }

        for (FlowSqlData flowSqlData : flowSqlDatas) {

            if (flowSqlData.isDown()) {
                
                continue;
            }

            int rtn;
            
            ContentValues values = new ContentValues();

            Map<String, String> srcDatas = findQcSrcs(flowSqlData.getIcon(), flowSqlData.getContent());

            LogUtils.logD(TAG,
                    "流程编号【" + flowSqlData.getTemplateID()
                            + "】资源数量:" + srcDatas.size());

            // A flow with no resources is simply passed over.
            if (srcDatas.size() == 0) {
                
                values.put("downProcess", 100);

                continue;
            } else {

                LogUtils.logD(TAG,
                        "流程编号【" + flowSqlData.getTemplateID()
                                + "】资源数量:" + srcDatas.size());

                // 流程问卷资源下载
                for (String s : srcDatas.keySet()) {

                    // An invalid name stops this flow's resources; the loop goes on to the next
                    // flow.
                    if (!isRelativeName(flowSqlData.getTemplateID())
                            || !isRelativeName(s)) {
                        Log.d(TAG, "流程编号【" + flowSqlData.getTemplateID()
                                + "】资源名称【" + s + "】无效！");
                        break;
                    }

                    String path = CommonUtils.getFlowQCSrcPath(this,
                            flowSqlData.getTemplateID(), "", s);

                    File file = new File(path);

                    // Files that already exist are skipped without a request.
                    if (file.exists()) {
                        
                        Log.d(TAG, "流程编号【" + flowSqlData.getTemplateID()
                                + "】资源名称【" + s + "】已下载！");
                        continue;
                    } else {

                        rtn = getSrc(type_work, path, srcDatas.get(s),
                                "TEMPLATEID", flowSqlData.getTemplateID());

                        if (rtn == 1) {

                        } else if (rtn == 0) {

                            // A login request returns 0 and ends the resource step; any other
                            // failure below moves on to the next flow.
                            return rtn;
                        } else {

                            break;
                        }

                    }
                }
                
            }
        }

        return 1;
    }

    /**
     * 下载留言资源
     * @return
     */
    private int downAllMessageSrc() {

        // Always 1, so a message key never ends the run at the resource step.
        int result = 1;

        return result;
    }

    // 名称中不含上级目录
    private static boolean isRelativeName(String name) {
        // Null counts as invalid, so a missing id or name stops that item's resources.
        if (name == null) {
            return false;
        }
        // Splits on both / and \, so "a/../b" and "a\..\b" are rejected, while "..png" or "a..b"
        // pass because no segment is exactly ".." after trimming.
        for (String part : name.split("[/\\\\]")) {
            if (part.trim().equals("..")) {
                return false;
            }
        }
        return true;
    }

    // 提取问卷资源文件
    private Map<String, String> findQcSrcs(String icon, String content) {

        // Collects resource names from the icon and from the questionnaire JSON: begin srcs, end
        // srcs, each cq item's srcs, and the text of every block entry whose cellAttr is "pic".
        // Names from the JSON keep only the part after the last "/". Both icon and content must be
        // non-null, because trim is called on them.
        Map<String, String> srcDatas = new HashMap<String, String>();

        // The icon is stored as given, with no directory stripping, and it is the only name with
        // value "1".
        if (!TextUtils.isEmpty(icon.trim())) {

            srcDatas.put(icon, "1");
        }

        if (!TextUtils.isEmpty(content.trim())) {

            // Malformed JSON makes Gson throw; the exception propagates through downAllTaskSrc to
            // the worker's catch, which ends the run.
            QcData qcData = gson.fromJson(content, QcData.class);

            // A null result returns what has been collected so far, which is at most the icon.
            if (qcData == null) {

                Log.d(TAG, "解析文本为空！");
                return srcDatas;
            }

            if (qcData.getBegin() == null || qcData.getBegin().getSrcs() == null) {

                Log.d(TAG, "问卷头部信息资源为空！");
            } else {

                List<String> beginSrcs = qcData.getBegin().getSrcs();
                if (beginSrcs != null) {

                    for (int j = 0; j < beginSrcs.size(); j++) {
                        
                        String s = beginSrcs.get(j);

                        // An empty name in the begin or end list is logged and skipped. Empty
                        // names in cq and pic entries are only skipped.
                        if (TextUtils.isEmpty(s)) {
                            String message = String.format(
                                    getString(R.string.src_name_exception), s);
                            
                            Log.d(TAG, message);

                            continue;
                        }
                        
                        // Keeps only the file name, e.g. "img/q1/a.png" becomes "a.png", so all
                        // resources share one folder per task.
                        if(s.indexOf("/") != -1) {
                            
                            s = s.substring(s.lastIndexOf("/") + 1);
                        }

                        // The first value stored for a name is kept, so an icon and a content
                        // resource with the same name keep the icon's "1".
                        if (!srcDatas.containsKey(s)) {

                            srcDatas.put(s, "2");
                        }
                    }
                } else {

                    Log.d(TAG, "问卷头部信息资源为空！");
                }
            }

            if (qcData.getEnd() == null || qcData.getEnd().getSrcs() == null) {

                Log.d(TAG, "问卷尾部信息资源为空！");
            } else {

                List<String> endSrcs = qcData.getEnd().getSrcs();
                if (endSrcs != null) {

                    for (int j = 0; j < endSrcs.size(); j++) {

                        String s = endSrcs.get(j);

                        if (TextUtils.isEmpty(s)) {
                            String message = String.format(
                                    getString(R.string.src_name_exception), s);
                            
                            Log.d(TAG, message);

                            continue;
                        }

                        if(s.indexOf("/") != -1) {
                            
                            s = s.substring(s.lastIndexOf("/") + 1);
                        }
                        if (!srcDatas.containsKey(s)) {

                            srcDatas.put(s, "2");
                        }
                    }
                } else {

                    Log.d(TAG, "问卷尾部信息资源为空！");
                }
            }

            // Each cq item is read for its own srcs and then for pic entries in its blocks.
            if (qcData.getCq() != null) {

                List<CqData> cqDatas = qcData.getCq();

                for (CqData cd : cqDatas) {

                    List<String> srcs = cd.getSrcs();
                    if (srcs != null) {

                        for (int j = 0; j < srcs.size(); j++) {

                            String s = srcs.get(j);

                            // Empty names inside cq items are skipped without a log line.
                            if (TextUtils.isEmpty(s)) {
                                continue;
                            }

                            if (TextUtils.isEmpty(s)) {
                                String message = String
                                        .format(getString(R.string.src_name_exception),
                                                s);
                                Log.d(TAG, message);

                                return null;
                            }

                            if(s.indexOf("/") != -1) {
                                
                                s = s.substring(s.lastIndexOf("/") + 1);
                            }
                            
                            if (!srcDatas.containsKey(s)) {
                                srcDatas.put(s, "2");
                            }
                        }
                    } else {

                        Log.d(TAG, "题目id为【" + cd.getId() + "】资源为空");
                    }

                    // The block and entry lists, and each entry's cellAttr, are used without null
                    // checks, so every cq item in the content must carry them or a
                    // NullPointerException reaches the worker.
                    List<BlockData> blockDatas = cd.getBlock();
                    for (BlockData bd : blockDatas) {

                        List<EntryData> entryDatas = bd.getEntry();
                        for (EntryData ed : entryDatas) {

                            // For pic cells, textContent holds the resource name.
                            if (ed.getCellAttr().equals("pic")) {

                                String s = ed.getTextContent();

                                if (TextUtils.isEmpty(s)) {
                                    continue;
                                }

                                if (TextUtils.isEmpty(s)) {
                                    String message = String
                                            .format(getString(R.string.src_name_exception),
                                                    s);

                                    Log.d(TAG, message);

                                    return null;
                                }

                                if(s.indexOf("/") != -1) {
                                    
                                    s = s.substring(s.lastIndexOf("/") + 1);
                                }
                                
                                if (!srcDatas.containsKey(s)) {
                                    srcDatas.put(s, "2");
                                }
                            }

                        }
                    }
                }

            } else {

                Log.d(TAG, "题目信息资源为空！");
            }

            
        }

        // A map with no entries tells the caller the task has nothing to download.
        return srcDatas;
    }

    // 下载资源文件
    private int getSrc(String type, String name, String stype, String flag,
            String flagId) throws Exception {

        // Downloads one resource to the given path. It returns 1 on success, 0 when the server
        // asks for login, and 2 for a null name, a failed connection, an empty ret code or a
        // rejected ret code. A null name also shows a toast through the handler, since this runs
        // on the worker thread.
        if (name == null) {
            String message = String.format(
                    getString(R.string.src_name_exception), name);
            
            showToast(message);
            
            return 2;
        }

        int TOKEN = app.getTOKEN();
        // The request carries the type string, the name, the stype from findQcSrcs and a
        // flag=flagId pair, e.g. TASKID=T1.
        String url = Urls.getSrc(type, app.USER, TOKEN + "", app.CHECK,
                MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd), name,
                stype, flag + "=" + flagId);

        // Downloads to a temporary name first; for example "/res/T1/a.png" becomes
        // "/res/T1/a.png.i". A partly written file therefore never has the final name that the
        // exists() checks in the callers look for.
        String newName = name + ".i";

        ResultStatusData resultStatusData = NetThread.downFile(url, newName);
        
        if (resultStatusData == null
                || resultStatusData.getResponseCode() != 200) {
            String message = String.format(getString(R.string.down_src_fail),
                    newName);
            Log.d(TAG, message);
            
            return 2;
        }

        if (resultStatusData.isNeedLogin()) {
            
            return 0;
        }

        // An empty ret code is treated as a failure without calling checkRetCode.
        if (resultStatusData.getRetCode().equals("")) {

            return 2;
        }

        boolean isCheck = CheckUtils.checkRetCode(app, this,
                resultStatusData.getRetCode());
        if (!isCheck) {
            String message = String.format(getString(R.string.down_src_fail),
                    newName);
            Log.d(TAG, message);
            
            return 2;
        }

        // Cutting the last two characters removes the ".i" suffix again, giving back the original
        // path.
        Log.d(TAG, flag + "【" + flagId + "】资源【"
                + newName.substring(0, newName.length() - 2) + "】下载成功!");

        File file = new File(newName);
        String newFileName = newName.substring(0, newName.length() - 2);

        // Only after this rename is the file found by the exists() checks, which is what counts it
        // as downloaded on later runs.
        file.renameTo(new File(newFileName));
        
        return 1;
    }

    // 文本资源下载完成，下载状态报告
    private int taskDownloadReport(TaskSqlData taskSqlData) {
        // Tells the server that a task's text and resources are downloaded, then marks the local
        // row done.
        int result = 1;

        int TOKEN = app.getTOKEN();
        String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
        String url = Urls.TASKDOWNLOADREPORT(app.USER, TOKEN + "", app.CHECK,
                AUTH, taskSqlData.getTASKID(), taskSqlData.getNoticeId());
        
        ResultStatusData resultStatusData = NetThread.GetData(url);
        if (resultStatusData == null
                || resultStatusData.getResponseCode() != 200) {
            
            LogUtils.logD(TAG, "任务编号【" + taskSqlData.getTASKID() + "】通知编号【"
                    + taskSqlData.getNoticeId() + "】下载状态报告, 连接服务器失败！");
            
            // A failed connection returns 2, and the caller keeps going; the row stays at isDown
            // "0" so the report is sent again on a later run.
            return 2;
        }

        // 0 makes downAllTaskSrc return 0 and end the run.
        if (resultStatusData.isNeedLogin()) {
            return 0;
        }

        boolean isCheck = CheckUtils.checkRetCode(app, this,
                resultStatusData.getRetCode());
        if (isCheck) {

            List<TaskSqlData> taskSqlDatas = DataSupport
                    .where("USER = ? and TASKID=? ", app.USER,
                            taskSqlData.getTASKID()).find(TaskSqlData.class);
            // The row is looked up again by USER and TASKID; if it no longer exists, the result is
            // still 1 but nothing is marked.
            if (taskSqlDatas.size() > 0) {

                ContentValues values = new ContentValues();
                // isDown "1" takes the task out of later resource queries, and downProcess 100
                // covers tasks that had no resources.
                values.put("isDown", "1");
                values.put("downProcess", 100);
                DataSupport.update(TaskSqlData.class, values, taskSqlDatas.get(0)
                                .getId());

                LogUtils.logD(TAG, "任务编号【" + taskSqlData.getTASKID()
                        + "】下载状态报告更新完成！");
                
                // Lets the task list show the finished state.
                Intent intent = new Intent();
                intent.setAction("nortavio.ExeApp.survey1.task.refresh");
                sendBroadcast(intent);
            }
            
        } else {
            LogUtils.logD(TAG, "任务编号【" + taskSqlData.getTASKID() + "】通知编号【"
                    + taskSqlData.getNoticeId() + "】下载状态报告失败！");

            // A rejected ret code also returns 2, which leaves the task to be retried.
            return 2;
        }

        return result;
    }

	private void login(String retCode) {
        // Broadcasts the login action with the ret code as an extra; null becomes "" so receivers
        // always get a string.
        Intent intent = new Intent();
        intent.putExtra("retCode", retCode == null ? "" : retCode);
        intent.setAction("nortavio.ExeApp.survey1.login");
        sendBroadcast(intent);
    }

    /**
     * 下载结束，
     * 1、改变标示
     * 2、发送广播
     */
    private void downOver() {
        // Called on every exit path of the worker thread. Clearing isThread here is what lets the
        // next onStartCommand start a new worker.
        isThread = false;

        Intent intent = new Intent();
        intent.setAction("nortavio.ExeApp.survey1.action.notice.down");
        sendBroadcast(intent);
    }
    
    private void showToast(String content) {
        // Posts to the main-thread handler because this may run on the worker thread, where a
        // Toast cannot be shown.
        Message message = new Message();
        message.what = MESSAGE_TOAST;
        message.obj = content;
        handler.sendMessage(message);
    }

}
