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

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.AccountData;
import nortavio.ExeApp.data.ContactsSqlData;
import nortavio.ExeApp.data.FlowSqlData;
import nortavio.ExeApp.data.ReportSqlData;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.qc.data.BlockData;
import nortavio.ExeApp.qc.data.CqData;
import nortavio.ExeApp.qc.data.EntryData;
import nortavio.ExeApp.qc.data.QcData;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.NetThread;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.Urls;

/**
 * Start-only service whose instance fields are shared between the main thread, which runs
 * onStartCommand, and the download thread.
 */
public class DownVersionDataService extends Service{

	/**
	 * Set in onCreate; downSrc uses it as the Context for the network check.
	 */
	public static DownVersionDataService instance=null;
	
	private final static String TAG = "DownVersionDataService";
	
	/**
	 * Keys the start intent's version map may hold; only the flow, contacts and report keys lead
	 * to a download.
	 */
	private static final String TYPE_WORK = "workVersion"; // 流程
	private static final String TYPE_CONTACTS = "contactsVersion"; //通讯录
	private static final String TYPE_MESSAGE = "messageVersion"; //消息
	private static final String TYPE_DATA = "dataVersion"; //数据
	private static final String TYPE_REPORT = "reportVersion"; //报表
	
	/**
	 * Resource type names passed to Urls.getSrc; type_work is used for flow resources and
	 * type_contacts for contact images.
	 */
	private static final String type_work = "EXEAPP_ICHECK_GETFLOWRESOURCE"; // 流程
	private static final String type_contacts = "EXEAPP_ICHECK_GETCONTACTSRESOURCE"; //通讯录
	private static final String type_message = "EXEAPP_ICHECK_GETMESSAGERESOURCE"; //消息
	private static final String type_data = "";  //数据
	private static final String type_report = "";  //报表
	
	AppApplication app;
	
	/**
	 * Type key to target version, replaced by each start intent.
	 */
	HashMap<String, Integer> versionMap=new HashMap<String, Integer>();
	
	/**
	 * Account row of app.USER, read once in onCreate; when none exists the worker downloads
	 * nothing, and its id names the row that receives the new per-type versions.
	 */
	AccountData accountData;
	
	Gson gson = new Gson();
	
	/**
	 * True while a download thread is meant to be running; written from both the main thread and
	 * the worker, hence volatile. Cleared by downOver, by isExit on a stop, and by downSrc when
	 * the network check fails.
	 */
	volatile boolean isThread=false;

	/**
	 * Message codes for handler; showToast sends MESSAGE_TOAST.
	 */
	private static final int MESSAGE_TOAST=2;
	private static final int MESSAGE_DOWNOVER=3;
	
	/**
	 * Created while the service is constructed on the main thread, so toasts asked for from the
	 * download thread are shown on the main thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_TOAST:
				// msg.obj must be non-null; showToast puts the message text there.
				Toast.makeText(DownVersionDataService.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_DOWNOVER:
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Records the instance and loads the account row before any start command is handled; the
	 * first AccountData matching app.USER is kept.
	 */
	@Override
	public void onCreate() {
		instance=this;
		LogUtils.logD(TAG, "开启服务");
		app = (AppApplication) getApplication();
		List<AccountData> accountDatas=DataSupport.where("USER=?", app.USER).find(AccountData.class);
		if(accountDatas.size()>0){
			accountData=accountDatas.get(0);
		}
		super.onCreate();
	}
	
	/**
	 * Returns null, so the service cannot be bound and is driven only through start intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The start intent must carry a HashMap<String,Integer> under "data", mapping type keys to
		// versions. A later start does not change the map a running download is reading.
		if(intent==null){
			// With a null intent, as on a sticky restart, nothing is started.
			return super.onStartCommand(intent, flags, startId);
		}
		// The extra replaces the whole map, so types absent from this intent are not downloaded by
		// a thread started now.
		versionMap=(HashMap<String, Integer>)intent.getExtras().get("data");
		for (String key : versionMap.keySet()) {
			LogUtils.logD(TAG, "type:" + key + ", version:" + versionMap.get(key));
		}
		LogUtils.logD(TAG, "onStartCommand");
		// isExit only lets downloads go on while net_status is not 2, on any network.
		app.net_status=1;
		// A start arriving while a worker runs starts nothing; its types are downloaded only if a
		// later start repeats them once isThread is false.
		if (isThread){
			LogUtils.logD(TAG,"线程已开启");
		}else{
			isThread=true;
			// downSrc only starts a thread and returns; the download thread clears isThread when
			// it finishes.
			downSrc();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.logD(TAG, "onDestroy");
	}
	
	//到达更新条件后下载
	private void downSrc(){
		//先判断网络是否畅通，网络不通则不下载
		int net_flag=NetUtils.getNetStatus(DownVersionDataService.instance);
		if(net_flag==0){
			isThread=false;
		}else{
			final HashMap<String, Integer> map = versionMap;
			new Thread(new Runnable() {//下载线程
				public void run() {
					//判断数据获取的正常否
					if(accountData!=null&&map.size()!=0){
						// Types run in HashMap iteration order, which is not fixed; each type's
						// download is independent of the others.
						for(String type : map.keySet()){
							try {
								// isExit is checked before every type, so a lost network or app
								// exit stops the run between types; isExit clears isThread itself.
								if(isExit()){
									downOver(); // 结束下载
									return;
								}
								int version = map.get(type);
								// Types without a handler, such as the message and data keys, keep
								// status 1 and the loop moves on.
								int textStatus = 1;
								if(type.equals(TYPE_WORK)){ // 流程
									textStatus = downAllWorkJson(version); // 下载版本文本
								}else if(type.equals(TYPE_CONTACTS)){ // 通讯录
									textStatus = downAllContactsJson(version); // 下载版本文本
								} else if(type.equals(TYPE_REPORT)){ // 报表
									textStatus = downAllReportJson(version); // 下载版本文本
								}
								LogUtils.logW(TAG, "textStatus = " + textStatus);
								// Status 0 means the server wants a new login, so the remaining
								// types are dropped. Status 2 moves on to the next type, whose
								// isExit check ends the run when the stop came from isExit.
								if(textStatus == 0){
									downOver(); // 结束下载
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								downOver();
							}
						}
					}
					// Normal end: clears isThread so the next onStartCommand starts a new thread.
					downOver();
				}
			}).start();
		}
	}
	
	
	/**
	 * @desc 下载全部流程文本
	 * @param version 流程最新版本
	 */
	private int downAllWorkJson(int version) throws Exception{
		// Returns 0 when a login is needed, 2 when the version list cannot be fetched or isExit
		// stops the run, and 1 otherwise, including when some flows or resources failed; such
		// failures only keep workVersion from being raised.
		int rtn = 1;
		Map<String, String> versionDataMap = new HashMap<String, String>();
		int TOKEN = app.getTOKEN();
		String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN,app.pwd);
		// The last argument selects the list kind: "0" here for flows, "1" for contacts and "3"
		// for reports.
		String url = Urls.GETVERSIONLIST(app.USER, TOKEN+"", app.CHECK, AUTH, "0");
		ResultStatusData resultStatusData = NetThread.GetData(url);
		if (resultStatusData != null && resultStatusData.getResponseCode() == 200) {
			if (resultStatusData.isNeedLogin()) {
				// isNeedLogin is checked before the ret code, so a login demand ends the whole run
				// with 0.
				return 0;
			}
			// checkRetCode gets the application and this service as context; only when it returns
			// true is the body parsed.
			boolean isCheck=CheckUtils.checkRetCode(app, DownVersionDataService.this,
					resultStatusData.getRetCode());
			if(isCheck){
				LogUtils.logD(TAG, "获取流程版本详情, result:"+resultStatusData.getData());
				JSONObject jsonObject = new JSONObject(resultStatusData.getData());
				// DATA must be present; a missing key throws JSONException out of this method to
				// the download thread's catch.
				JSONArray data = jsonObject.getJSONArray("DATA");
				if(data.length()>0){
					for(int i=0;i<data.length();i++){
						// Duplicate IDs keep the first VERSION seen; versions are later compared
						// as strings, so "3" and "03" count as different.
						if (!versionDataMap.containsKey(data.getJSONObject(i).getString("ID"))){
							versionDataMap.put(data.getJSONObject(i).getString("ID"),data.getJSONObject(i).getString("VERSION"));
						}
					}
				}
				// 首先判断数据本地数据库中和获取的数据对比排除掉不更改的数据
				if(versionDataMap.size()!=0){
					LogUtils.logD(TAG, "流程版本列表大小:"+versionDataMap.size());
					Map<String,String> flowIds=new HashMap<String, String>();
					// Builds a quoted SQL IN list from the IDs, doubling any single quote: IDs A
					// and O'B give 'A','O''B'.
					StringBuilder sb = new StringBuilder();
					for(String key : versionDataMap.keySet()){
						if (TextUtils.isEmpty(sb.toString())){
							sb.append("'");
						}else{
							sb.append(",'");
						}
						sb.append(key.replace("'", "''"));
						sb.append("'");
					}
					LogUtils.logD(TAG, "需要判断的流程编号:"+sb.toString());
					if(!TextUtils.isEmpty(sb.toString())){
						// One query fetches all local rows for these IDs instead of one per ID;
						// the IDs are part of the SQL text and only USER is a bound argument.
						List<FlowSqlData> flowSqlDatas = DataSupport.where("USER=? and templateID IN ("+sb.toString()+")", app.USER).find(FlowSqlData.class);
						// An ID goes into flowIds when no local row has that templateID or when
						// the row's version differs from the server's; rows with equal versions
						// are left alone.
						for(String flowId : versionDataMap.keySet()){
							boolean isIn = false;
							if(flowSqlDatas.size()>0){
								for(FlowSqlData flowSqlData : flowSqlDatas){
									if(!flowSqlData.getTemplateID().equals(flowId)){
										continue;
									}
									isIn = true;
									if(!versionDataMap.get(flowId).equals(flowSqlData.getVersion())){
										if(!flowIds.containsKey(flowId)){
											flowIds.put(flowId, versionDataMap.get(flowId));
										}
									}
									break;
								}
							}
							if(!isIn){
								if(!flowIds.containsKey(flowId)){
									flowIds.put(flowId, versionDataMap.get(flowId));
								}
							}
						}
					}
					LogUtils.logD(TAG, "需要更新的流程版本列表大小:"+flowIds.size());
					// 开始下载流程文本串
					boolean isAllComplete = true;
					// Nothing changed: workVersion is left untouched and 1 is returned.
					if(flowIds.size() == 0){
						rtn = 1;
					}else{
						// Each changed flow is fetched and its resources downloaded in turn; a
						// failure in one flow does not stop the others.
						for(String flowId : flowIds.keySet()){
							// A stop midway returns 2 without raising workVersion, so flows not
							// reached are compared again next time.
							if(isExit()){
								return 2;
							}
							TOKEN = app.getTOKEN();
							AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN,app.pwd);
							url = Urls.GETFLOWTEXT(app.USER, TOKEN+"", app.CHECK, AUTH, flowId);
							// getFlowText stores the text and metadata and resets isDown; 0 ends
							// the run, 2 marks the set incomplete and the loop goes on with the
							// next flow.
							rtn = getFlowText(flowId, url);
							if(rtn == 0){
								return rtn;
							}else if(rtn == 2){
								isAllComplete = false;
							}else{
								// The row is read back because getFlowText may have just inserted
								// it, and the icon and content used below come from it.
								List<FlowSqlData> flowSqlDatas = DataSupport.where("USER=? and templateID=?",app.USER,flowId).find(FlowSqlData.class);
								if(flowSqlDatas.size()==0){
									isAllComplete = false;
								}else{
									FlowSqlData flowSqlData=flowSqlDatas.get(0);
									boolean isSrcComplete = true;
									// findQcSrcs lists the file names this flow needs; null means
									// a bad resource name, which counts as a failure for this
									// flow.
									Map<String,String> srcDatas = findQcSrcs(flowSqlData.getIcon(),
											flowSqlData.getContent());
									if(srcDatas == null){
										isAllComplete = false;
										continue;
									}
									LogUtils.logD(TAG, "流程编号【" + flowId + "】需要下载资源的数量:"
											+ srcDatas.size());
									if(srcDatas.size()>0){
										for(String srcData : srcDatas.keySet()){
											if(isExit()){
												return 2;
											}
											// Existing files are skipped, so a rerun only
											// downloads what is missing; getSrc writes to a .i
											// file and renames it to this path only after a
											// successful reply, so an existing file is a finished
											// one.
											String path = CommonUtils.getFlowQCSrcPath(DownVersionDataService.this,
													flowSqlData.getTemplateID(), "", srcData);
											File file = new File(path);
											if(file.exists()){
												Log.d(TAG, "流程编号【" + flowSqlData.getTemplateID() + "】资源名称【" + srcData + "】已下载！");
 											}else{
 												// The value from findQcSrcs is passed as the size
 												// type, "1" for the icon and "2" for content
 												// resources, and the flow is named by TEMPLATEID.
 												rtn = getSrc(type_work, path, srcDatas.get(srcData), "TEMPLATEID", flowSqlData.getTemplateID());
 												if(rtn == 1){
 												}else if(rtn == 0){
 													return rtn;
 												}else{
 													// A failed resource abandons this flow's remaining
 													// resources; the flow keeps its old version, so it
 													// is fetched again next run.
 													isSrcComplete = false;
 													isAllComplete = false;
 													break;
 												}
 											}
											// Sent after each resource that did not fail, whether
											// downloaded now or already present, so receivers of
											// the work refresh action hear of progress during the
											// download.
											Intent intent = new Intent();
											intent.setAction("nortavio.ExeApp.survey1.work.refresh");
											sendBroadcast(intent);
										}
									}
									// Only here does the row get the server version and isDown 1;
									// getFlowText set isDown to 0 or saved a new row with version
									// "", so a flow whose resources failed stays marked for
									// download.
									if(isSrcComplete){
										ContentValues values = new ContentValues();
										values.put("version", flowIds.get(flowId));
										values.put("isDown", "1");
										DataSupport.update(FlowSqlData.class, values,flowSqlData.getId());
									}
								}
							}
						}
						// workVersion is raised to the requested version only when every changed
						// flow and all its resources succeeded.
						if(isAllComplete){
							ContentValues values = new ContentValues();
							values.put("workVersion", version);
							DataSupport.update(AccountData.class, values, accountData.getId());
						}
						rtn = 1;
					}
				}else{
					// 版本列表大小为0
					rtn = 1;
				}
			}else{
				// checkRetCode rejected the reply; it is treated like a connection failure.
				LogUtils.logD(TAG, "获取流程版本详情下载文本失败！");
				rtn = 2;
			}
		}else{
			LogUtils.logD(TAG, "获取流程版本详情连接服务器失败！");
			rtn = 2;
		}
		return rtn;
	}
	
	/**
	 * @desc 获取流程详情文本
	 * @param flowId 表示流程编号
	 * @param url 表示流程文本
	 */
	private int getFlowText(String flowId,String url){
		// Returns 0 for a login demand, 2 for a connection, ret code or parse failure, and 1 once
		// the row is updated or inserted. It never sets the row's version; downAllWorkJson does
		// that after the resources are done.
		int rtn = 1;
		ResultStatusData resultStatusData = NetThread.GetData(url);
		if (resultStatusData != null && resultStatusData.getResponseCode() == 200) {
			if (resultStatusData.isNeedLogin()) {
				return 0;
			}
			boolean isCheck = CheckUtils.checkRetCode(app, DownVersionDataService.this,
					resultStatusData.getRetCode());
			if(isCheck){
				LogUtils.logD(TAG, "流程编号【"+flowId+"】获取文本, result:"+resultStatusData.getData());
				try {
					JSONObject jsonObject = new JSONObject(resultStatusData.getData());
					String content = "";
					// The flow text is the first element of the JSON array; an empty array stores
					// an empty content, which findQcSrcs then skips.
					if(jsonObject.getJSONArray("JSON").length()>0){
						content = jsonObject.getJSONArray("JSON").getString(0);
					}
					// A missing TEMPLATENAME, STATUS or ICON key throws inside the try and returns
					// 2 before any update or insert, so the table is left unchanged.
					List<FlowSqlData> flowSqlDatas = DataSupport.where("USER = ? and templateID=? ", app.USER,flowId).find(FlowSqlData.class);
					if(flowSqlDatas.size()>0){
						ContentValues values=new ContentValues();
						values.put("content", content);
						values.put("templateName", jsonObject.getString("TEMPLATENAME"));
						values.put("isDown", "0");
						values.put("status", jsonObject.getString("STATUS"));
						values.put("icon", jsonObject.getString("ICON"));
						if (jsonObject.has("ADDTIME"))values.put("addtime", jsonObject.getString("ADDTIME"));
						DataSupport.update(FlowSqlData.class, values, flowSqlDatas.get(0).getId());
						FlowSqlData data=(FlowSqlData) DataSupport.where("id = ?",String.valueOf(flowSqlDatas.get(0).getId())).find(FlowSqlData.class).get(0);
						LogUtils.logD(TAG, "流程编号【"+flowId+"】本地数据库数据更新完成！");
					}else{
						// New rows start with version "" and not downloaded, so they count as
						// changed on later comparisons until downAllWorkJson finishes their
						// resources.
						FlowSqlData flowSqlData=new FlowSqlData();
						flowSqlData.setUSER(app.USER);
						flowSqlData.setTemplateID(flowId);
						flowSqlData.setDown(false);
						flowSqlData.setContent(content);
						flowSqlData.setTemplateName(jsonObject.getString("TEMPLATENAME"));
						flowSqlData.setStatus(jsonObject.getString("STATUS"));
						flowSqlData.setIcon(jsonObject.getString("ICON"));
						flowSqlData.setVersion("");
						flowSqlData.setBelongMe(true);
						if (jsonObject.has("ADDTIME"))flowSqlData.setAddtime(jsonObject.getString("ADDTIME"));
						flowSqlData.save();
						LogUtils.logD(TAG, "流程编号【"+flowId+"】本地数据库数据添加完成！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.logD(TAG, "流程编号【" + flowId + "】返回数据解析失败！");
					rtn = 2;
				}
			}else{
				rtn = 2;
			}
		}else{
			LogUtils.logD(TAG, "流程编号【" + flowId + "】获取文本连接服务器失败！");
			rtn = 2;
		}
		return rtn;
	}
	
	/**
	 * @param icon 表示图标
	 * @param content 表示文本串
	 */
	private Map<String,String> findQcSrcs(String icon,String content){
		// Maps each needed file name to a size type, "1" for the icon and "2" for anything named
		// in the content. Names are cut to the part after the last '/', e.g. "img/q1/a.png"
		// becomes "a.png", and the first entry for a name wins, so the icon keeps "1".
		Map<String,String> srcDatas = new HashMap<String, String>();
		// icon and content are used without a null check, so callers must pass non-null strings.
		if (!TextUtils.isEmpty(icon.trim())) {
			String message = icon;
			if(message.indexOf("/")!=-1) message = message.substring(message.lastIndexOf("/") + 1);
			if (!TextUtils.isEmpty(message)) {
				srcDatas.put(message, "1");
			}
		}
		if(!TextUtils.isEmpty(content.trim())){
			// 解析文本
			QcData qcData = gson.fromJson(content, QcData.class);
			if(qcData == null){
				Log.d(TAG, "解析文本为空！");
			}else{
				// 问卷开头
				if(qcData.getBegin()==null||qcData.getBegin().getSrcs()==null){
					Log.d(TAG, "问卷头部信息资源为空！");
				}else{
					List<String> beginSrcs = qcData.getBegin().getSrcs();
					if(beginSrcs!=null){
						for(int i = 0; i < beginSrcs.size(); i++) {
							String src = beginSrcs.get(i);
							// An empty name in the begin or end list makes the whole flow fail by
							// returning null; in the question list an empty name is skipped
							// instead.
							if (TextUtils.isEmpty(src)) {
								String message = String.format(getString(R.string.src_name_exception), src);
								Log.d(TAG, message);
								return null;
							}
							if(src.indexOf("/")!=-1) src = src.substring(src.lastIndexOf("/") + 1);
							if (!srcDatas.containsKey(src)) {
								srcDatas.put(src, "2");
							}
						}
					}else{
						Log.d(TAG, "问卷头部信息资源为空！");
					}
				}
				// 问卷结尾
				if(qcData.getEnd()==null||qcData.getEnd().getSrcs()==null){
					Log.d(TAG, "问卷尾部信息资源为空！");
				}else{
					List<String> endSrcs = qcData.getEnd().getSrcs();
					if(endSrcs!=null){
						for(int i = 0; i < endSrcs.size(); i++) {
							String src = endSrcs.get(i);
							if(TextUtils.isEmpty(src)){
								String message = String.format(getString(R.string.src_name_exception), src);
								Log.d(TAG, message);
								return null;
							}
							if(src.indexOf("/")!=-1) src = src.substring(src.lastIndexOf("/") + 1);
							if (!srcDatas.containsKey(src)) {
								srcDatas.put(src, "2");
							}
						}
					}else{
						Log.d(TAG, "问卷尾部信息资源为空！");
					}
				}
				// 题目
				if(qcData.getCq()==null){
					Log.d(TAG, "题目信息资源为空！");
				}else{
					List<CqData> cqDatas = qcData.getCq();
					for (CqData cqData : cqDatas) {
						// 题目结构
						List<String> srcs = cqData.getSrcs();
						if(srcs!=null){
							for(int i = 0; i < srcs.size(); i++) {
								String src = srcs.get(i);
								if(TextUtils.isEmpty(src))continue;
								if(TextUtils.isEmpty(src)){
									String message = String.format(getString(R.string.src_name_exception), src);
									Log.d(TAG, message);
									return null;
								}
								if(src.indexOf("/")!=-1) src = src.substring(src.lastIndexOf("/") + 1);
								if (!srcDatas.containsKey(src)) {
									srcDatas.put(src, "2");
								}
							}
						}else{
							Log.d(TAG, "题目id为【"+cqData.getId()+"】资源为空");
						}
						// 题目块
						List<BlockData> blockDatas = cqData.getBlock();
						for (BlockData blockData : blockDatas) {
							// 块数据判断
							List<EntryData> entryDatas = blockData.getEntry();
							for (EntryData entryData : entryDatas) {
								// Only entries whose cell attribute is "pic" carry a file name,
								// held in their text content.
								if(entryData.getCellAttr().equals("pic")){
									String src = entryData.getTextContent();
									if(TextUtils.isEmpty(src))continue;
									if(TextUtils.isEmpty(src)){
										String message = String.format(getString(R.string.src_name_exception), src);
										Log.d(TAG, message);
										return null;
									}
									if(src.indexOf("/")!=-1) src = src.substring(src.lastIndexOf("/") + 1);
									if (!srcDatas.containsKey(src)) {
										srcDatas.put(src, "2");
									}
								}
							}
						}
					}
				}
			}
		}
		return srcDatas;
	}
	
	/**
	 * @desc 下载全部通讯录文本
	 * @param version 通讯录最新版本
	 */
	private int downAllContactsJson(int version) throws Exception{
		// Same steps as downAllWorkJson with list kind "1", keyed by contact user name, and each
		// contact needs at most one file, its image. When all contacts succeed the given version
		// is written to the account's messageVersion column.
		int rtn = 1;
		Map<String, String> versionDataMap = new HashMap<String, String>();
		int TOKEN = app.getTOKEN();
		String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN,app.pwd);
		String url = Urls.GETVERSIONLIST(app.USER, TOKEN + "", app.CHECK, AUTH, "1");
		ResultStatusData resultStatusData = NetThread.GetData(url);
		if (resultStatusData != null && resultStatusData.getResponseCode() == 200) {
			if (resultStatusData.isNeedLogin()) {
				return 0;
			}
			boolean isCheck = CheckUtils.checkRetCode(app, DownVersionDataService.this,
					resultStatusData.getRetCode());
			if(isCheck){
				LogUtils.logD(TAG, "获取通讯录版本详情, result:" + resultStatusData.getData());
				JSONObject jsonObject = new JSONObject(resultStatusData.getData());
				JSONArray data = jsonObject.getJSONArray("DATA");
				if(data.length()>0){
					for(int i=0;i<data.length();i++){
						if (!versionDataMap.containsKey(data.getJSONObject(i).getString("ID"))){
							versionDataMap.put(data.getJSONObject(i).getString("ID"),data.getJSONObject(i).getString("VERSION"));
						}
					}
				}
				// 首先判断数据本地数据库中和获取的数据对比排除掉不更改的数据
				if(versionDataMap.size()!=0){
					LogUtils.logD(TAG, "通讯录版本列表大小:" + versionDataMap.size());
					Map<String,String> flowIds=new HashMap<String, String>();
					StringBuilder sb = new StringBuilder();
					for(String key : versionDataMap.keySet()){
						if (TextUtils.isEmpty(sb.toString())){
							sb.append("'");
						}else{
							sb.append(",'");
						}
						sb.append(key.replace("'", "''"));
						sb.append("'");
					}
					LogUtils.logD(TAG, "需要判断的通讯录联系人编号:"+sb.toString());
					if(!TextUtils.isEmpty(sb.toString())){
						List<ContactsSqlData> flowSqlDatas = DataSupport.where(
								"USER=? and userName IN ("+sb.toString()+")", app.USER).find(ContactsSqlData.class);
						for(String flowId : versionDataMap.keySet()){
							// With no local rows at all, every listed contact is new and goes into
							// flowIds.
							if(flowSqlDatas.size()>0){
								boolean flag = false;
								for(ContactsSqlData contactsSqlData : flowSqlDatas){
									if(!contactsSqlData.getUserName().equals(flowId))continue;
									flag = true;
									if(!versionDataMap.get(flowId).equals(contactsSqlData.getVersion())){
										if(!flowIds.containsKey(flowId)){
											flowIds.put(flowId, versionDataMap.get(flowId));
										}
									}
									break;
								}
								if(!flag){
									if(!flowIds.containsKey(flowId)){
										flowIds.put(flowId, versionDataMap.get(flowId));
									}
								}
							}else{
								if(!flowIds.containsKey(flowId)){
									flowIds.put(flowId, versionDataMap.get(flowId));
								}
							}
						}
					}
					// 开始下载联系人文本串
					boolean isAllComplete = true;
					if(flowIds.size()==0){
						rtn = 1;
					}else{
						for(String flowId : flowIds.keySet()){
							if(isExit()){
								return 2;
							}
							TOKEN = app.getTOKEN();
							AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN,app.pwd);
							url = Urls.GETCONTACTSTEXT(app.USER, TOKEN + "", app.CHECK, AUTH, flowId);
							// 0 ends the run and 2 marks the set incomplete; on 1 the contacts
							// refresh action, and for the signed-in user also the mydata refresh
							// action, is broadcast before the image is fetched.
							rtn = getContactsText(flowId, url);
							if(rtn==0){
								return rtn;
							}else if(rtn==2){
								isAllComplete = false;
							}else{
								// 更新通讯录的UI情况
								Intent intent = new Intent();
								intent.setAction("nortavio.ExeApp.survey1.contacts.refresh");
								sendBroadcast(intent);
								if(flowId.equals(app.USER)){
									//更新我的用户信息
									Intent userintent = new Intent();
									userintent.setAction("nortavio.ExeApp.survey1.mydata.refresh");
									sendBroadcast(userintent);
								}
								List<ContactsSqlData> contactsSqlDatas = DataSupport.where("USER=? and userName=?",app.USER,flowId).find(ContactsSqlData.class);
								if(contactsSqlDatas.size()==0){
									isAllComplete = false;
								}else{
									ContactsSqlData contactsSqlData=contactsSqlDatas.get(0);
									boolean isSrcComplete = true;
									Map<String,String> srcDatas = new HashMap<String, String>();
									// The image name is cut after the last '/', e.g. "u/p/me.jpg"
									// gives "me.jpg"; with no image there is no file and the
									// contact completes at once.
									if(contactsSqlData.getImage()!=null&&!TextUtils.isEmpty(contactsSqlData.getImage())){
										String image = contactsSqlData.getImage();
										if(image.indexOf("/")!=-1) image = image.substring(image.lastIndexOf("/") + 1);
										if(!TextUtils.isEmpty(image)){
											srcDatas.put(image, "1");
										}
									}
									LogUtils.logD(TAG, "联系人编号【" + flowId + "】需要下载资源的数量:"
											+ srcDatas.size());
									if(srcDatas.size()>0){
										for(String srcData : srcDatas.keySet()){
											if(isExit()){
												return 2;
											}
											// Existing image files are skipped; getSrc only puts
											// files at this path after a successful reply.
											String path = CommonUtils.getContactsMinSrcPath(DownVersionDataService.this,
													contactsSqlData.getUserName(), srcData);
											File file = new File(path);
											if(file.exists()){
												Log.d(TAG, "联系人编号【" + flowId + "】资源名称【" + srcData + "】已下载！");
 											}else{
 												// Contact images request size type "0", with the
 												// owner given as CONTACTNAME.
 												rtn = getSrc(type_contacts, path, "0", "CONTACTNAME", contactsSqlData.getUserName());
 												if(rtn==1){
 													
 												}else if(rtn==0){
 													return rtn;
 												}else{
 													isSrcComplete = false;
 													isAllComplete = false;
 													break;
 												}
 											}
											// 更新通讯录的UI情况
 											Intent refreshIntent = new Intent();
 											refreshIntent.setAction("nortavio.ExeApp.survey1.contacts.refresh");
 											sendBroadcast(refreshIntent);
 											if(flowId.equals(app.USER)){
 												//更新我的用户信息
 												Intent userintent = new Intent();
 												userintent.setAction("nortavio.ExeApp.survey1.mydata.refresh");
 												sendBroadcast(userintent);
 											}
										}
									}
									// The contact's version is set only once its image is present;
									// getContactsText never sets it, so a contact whose image
									// failed is fetched again next run.
									if(isSrcComplete){
										ContentValues values = new ContentValues();
										values.put("version", flowIds.get(flowId));
										DataSupport.update(ContactsSqlData.class, values,contactsSqlData.getId());
									}
								}
							}
						}
						if(isAllComplete){
							ContentValues values = new ContentValues();
							values.put("messageVersion", version);
							DataSupport.update(AccountData.class, values, accountData.getId());
						}
						rtn = 1;
					}
				}else{
					// 版本列表大小为0
					rtn = 1;
				}
			}else{
				LogUtils.logD(TAG, "获取通讯录版本详情下载文本失败！");
				rtn = 2;
			}
		}else{
			LogUtils.logD(TAG, "获取通讯录版本详情连接服务器失败！");
			rtn = 2;
		}
		return rtn;
	}
	
	/**
	 * @desc 获取联系人详情文本
	 * @param userName 表示联系人编号
	 * @param url 表示联系人文本
	 */
	private int getContactsText(String userName, String url){
		// Returns 0 for a login demand, 2 for a connection, ret code or parse failure, and 1 once
		// the contact row is updated or inserted with isBelongMe set. ORGNAME is optional; every
		// other key must be present or the reply is rejected with 2 before anything is written.
		int rtn = 1;
		ResultStatusData resultStatusData = NetThread.GetData(url);
		if (resultStatusData != null && resultStatusData.getResponseCode() == 200) {
			if (resultStatusData.isNeedLogin()) {
				return 0;
			}
			boolean isCheck = CheckUtils.checkRetCode(app, DownVersionDataService.this,
					resultStatusData.getRetCode());
			if(isCheck){
				LogUtils.logD(TAG, "联系人【"+userName+"】获取文本, result:"+resultStatusData.getData());
				try {
					JSONObject jsonObject = new JSONObject(resultStatusData.getData());
					List<ContactsSqlData> contactsSqlDatas = DataSupport.where("USER = ? and userName=? ", app.USER,userName).find(ContactsSqlData.class);
					if(contactsSqlDatas.size()>0){
						ContentValues values=new ContentValues();
						values.put("name", jsonObject.getString("NAME"));
						values.put("nickName", jsonObject.getString("NICKNAME"));
						values.put("telephone", jsonObject.getString("TELEPHONE"));
						values.put("email", jsonObject.getString("EMAIL"));
						values.put("image", jsonObject.getString("IMAGE"));
						values.put("roleName", jsonObject.getString("ROLENAME"));
						values.put("level", jsonObject.getString("LEVEL"));
						values.put("isBelongMe", "1");
						if (jsonObject.has("ORGNAME")){
							values.put("orgName", jsonObject.getString("ORGNAME"));
						}
						DataSupport.update(ContactsSqlData.class, values, contactsSqlDatas.get(0).getId());
						ContactsSqlData data=(ContactsSqlData) DataSupport.where("id = ?",String.valueOf(contactsSqlDatas.get(0).getId())).find(ContactsSqlData.class).get(0);
						LogUtils.logD(TAG, "联系人【"+userName+"】本地数据库数据更新完成！");
					}else{
						ContactsSqlData contactsSqlData=new ContactsSqlData();
						contactsSqlData.setUSER(app.USER);
						contactsSqlData.setUserName(userName);
						contactsSqlData.setName(jsonObject.getString("NAME"));
						contactsSqlData.setNickName(jsonObject.getString("NICKNAME"));
						contactsSqlData.setTelephone(jsonObject.getString("TELEPHONE"));
						contactsSqlData.setEmail(jsonObject.getString("EMAIL"));
						contactsSqlData.setImage(jsonObject.getString("IMAGE"));
						contactsSqlData.setRoleName(jsonObject.getString("ROLENAME"));
						contactsSqlData.setLevel(jsonObject.getString("LEVEL"));
						// New contacts get version "" so that downAllContactsJson sets the real
						// version only after the image step.
						contactsSqlData.setVersion("");
						contactsSqlData.setBelongMe(true);
						if (jsonObject.has("ORGNAME")) {
							contactsSqlData.setOrgName(jsonObject.getString("ORGNAME"));
						}
						contactsSqlData.save();
						LogUtils.logD(TAG, "联系人【"+userName+"】本地数据库数据添加完成！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.logD(TAG, "联系人【" + userName + "】返回数据解析失败！");
					rtn = 2;
				}
			}else{
				rtn = 2;
			}
		}else{
			LogUtils.logD(TAG, "联系人【" + userName + "】获取文本连接服务器失败！");
			rtn = 2;
		}
		return rtn;
	}
	
	/**
	 * @desc 下载全部报表文本
	 * @param version 报表最新版本
	 */
	private int downAllReportJson(int version) throws Exception{
		// Reports have no files: after finding changed IDs with list kind "3", it posts them all
		// in one request and saves every returned report through saveReportDB. Returns 0 for a
		// login demand, 2 on any failure and 1 on success or when nothing changed.
		int rtn=1;
		Map<String, String> versionDataMap = new HashMap<String, String>();
		int TOKEN=app.getTOKEN();
		String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN,app.pwd);
		String url = Urls.GETVERSIONLIST(app.USER, TOKEN+"", app.CHECK, AUTH, "3");
		ResultStatusData resultStatusData=NetThread.GetData(url);
		if(resultStatusData!=null && resultStatusData.getResponseCode() == 200){
			if(resultStatusData.isNeedLogin()){
				return 0;
			}
			boolean isCheck=CheckUtils.checkRetCode(app, DownVersionDataService.this,
					resultStatusData.getRetCode());
			if(isCheck){
				LogUtils.logD(TAG, "获取报表版本列表, result:"+resultStatusData.getData());
				JSONObject jsonObject=new JSONObject(resultStatusData.getData());
				JSONArray data = jsonObject.getJSONArray("DATA");
				if(data.length()>0){
					for(int i=0;i<data.length();i++){
						if (!versionDataMap.containsKey(data.getJSONObject(i).getString("ID"))){
							versionDataMap.put(data.getJSONObject(i).getString("ID"),data.getJSONObject(i).getString("VERSION"));
						}
					}
				}
				if(versionDataMap.size()!=0){
					LogUtils.logD(TAG, "报表版本列表大小:" + versionDataMap.size());
					Map<String,String> flowIds=new HashMap<String, String>();
					StringBuilder sb = new StringBuilder();
					for(String key : versionDataMap.keySet()){
						if (TextUtils.isEmpty(sb.toString())){
							sb.append("'");
						}else{
							sb.append(",'");
						}
						sb.append(key.replace("'", "''"));
						sb.append("'");
					}
					LogUtils.logD(TAG, "需要判断的报表编号:"+sb.toString());
					if(!TextUtils.isEmpty(sb.toString())){
						List<ReportSqlData> flowSqlDatas = DataSupport.where(
								"USER=? and reportId IN ("+sb.toString()+")", app.USER).find(ReportSqlData.class);
						for(String flowId : versionDataMap.keySet()){
							if(flowSqlDatas.size()>0){
								boolean flag = false;
								for(ReportSqlData reportSqlData : flowSqlDatas){
									if(!reportSqlData.getReportId().equals(flowId))continue;
									flag = true;
									if(!versionDataMap.get(flowId).equals(reportSqlData.getVersion())){
										if(!flowIds.containsKey(flowId)){
											flowIds.put(flowId, versionDataMap.get(flowId));
										}
									}
									break;
								}
								if(!flag){
									if(!flowIds.containsKey(flowId)){
										flowIds.put(flowId, versionDataMap.get(flowId));
									}
								}
							}else{
								if(!flowIds.containsKey(flowId)){
									flowIds.put(flowId, versionDataMap.get(flowId));
								}
							}
						}
					}
					// No changed reports: nothing is posted and reportVersion stays as it is.
					if(flowIds.size()==0){
						rtn = 1;
					}else{
						// Builds the JSON body by hand: IDs r1 and r2 give
						// {"REPORTIDLIST":["r1","r2"]}.
						String ids = "";
						for (String reportId : flowIds.keySet()) {
							if(ids.equals("")){
								ids = ids + "\"" + reportId + "\"";
							}else{
								ids = ids + ",\"" + reportId + "\"";
							}
						}
						String postData = String.format("{\"REPORTIDLIST\":[%s]}", ids);
						TOKEN = app.getTOKEN();
						AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN,app.pwd);
						url = Urls.GETREPORTLIST(app.USER, TOKEN + "", app.CHECK, AUTH);
						resultStatusData = NetThread.submitPostData(url, postData);
						if(resultStatusData!=null && resultStatusData.getResponseCode()==200){
							if(resultStatusData.isNeedLogin()){
								return 0;
							}
							if(CheckUtils.checkRetCode(app, DownVersionDataService.this, resultStatusData.getRetCode())){
								LogUtils.logD(TAG, "获取报表列表, result:" + resultStatusData.getData());
								// A null or empty body skips saving but still counts as success.
								if(resultStatusData.getData()!=null&&!resultStatusData.getData().equals("")){
									// 保存报表数据到数据库中
									boolean flag=saveReportDB(resultStatusData.getData());
									// A failed save returns 2 and leaves reportVersion unchanged;
									// rows saved before the failure stay saved.
									if(!flag)return 2;
								}
								// rtn is still 1 here, so the refresh broadcast and the
								// reportVersion update always follow a good reply.
								if(rtn==1){
									// 刷新报表UI
									Intent intent = new Intent();
									intent.setAction("nortavio.ExeApp.survey1.report.refresh");
									sendBroadcast(intent);
									ContentValues values = new ContentValues();
									values.put("reportVersion", version);
									DataSupport.update(AccountData.class, values,accountData.getId());
								}
								return 1;
							}else{
								LogUtils.logD(TAG, "获取报表列表失败！");
								return 2;
							}
						}else{
							LogUtils.logD(TAG, "获取报表列表连接服务器失败！");
							return 2;
						}
					}
				}else{
					// 版本列表大小为0
					rtn = 1;
				}
			}else{
				LogUtils.logD(TAG, "获取报表版本列表失败！");
				rtn = 2;
			}
		}else{
			LogUtils.logD(TAG, "获取报表版本列表连接服务器失败！");
			rtn = 2;
		}
		return rtn;
	}
	
	/**
	 * @desc 保存报表数据到数据库中
	 * @param data 返回数据
	 */
	private boolean saveReportDB(String data){
		// Returns false when the body does not parse, a listed key is missing, a count or version
		// is not an integer, or a new row fails to save. An exception stops at the first bad
		// report, while a failed save lets the loop go on.
		boolean flag=true;
		try {
			JSONObject object=new JSONObject(data);
			// 区划数据
			String areaList=object.getString("AREALIST");
			LogUtils.logD(TAG, "区划数据："+areaList);
			JSONArray reportList=object.getJSONArray("REPORTLIST");
			if(reportList.length()>0){
				for(int i=0;i<reportList.length();i++){
					// 这里解析报表数据
					String themeId=reportList.getJSONObject(i).getString("THEMEID");
					String reportId=reportList.getJSONObject(i).getString("REPORTID");
					String type=reportList.getJSONObject(i).getString("TYPE");
					String reportName=reportList.getJSONObject(i).getString("REPORTNAME");
					String dataType=reportList.getJSONObject(i).getString("DATATYPE");
					String showType=reportList.getJSONObject(i).getString("SHOWTYPE");
					String isShowItem=reportList.getJSONObject(i).getString("ISSHOWITEM");
					String isShowArea=reportList.getJSONObject(i).getString("ISSHOWAREA");
					String isShowDate=reportList.getJSONObject(i).getString("ISSHOWDATE");
					String version=reportList.getJSONObject(i).getString("VERSION");
					String areaCount=reportList.getJSONObject(i).getString("AREACOUNT");
					String itemCount=reportList.getJSONObject(i).getString("ITEMCOUNT");
					String items=reportList.getJSONObject(i).getString("ITEMS");
					LogUtils.logD(TAG, "报表编号【"+reportId+"】统计项【"+items+"】");
					String themeName=reportList.getJSONObject(i).getString("THEMENAME");
					String isInclueUser=reportList.getJSONObject(i).getString("ISINCLUEUSER");
					String reportType=reportList.getJSONObject(i).getString("REPORTTYPE");
					// Existing rows get only the display fields, items, area list and a non-empty
					// version; theme ID, type, data type, counts and the user flag are set only
					// when a row is first added.
					List<ReportSqlData> reportSqlDatas=DataSupport.where("USER=? and reportId=?", app.USER,reportId).find(ReportSqlData.class);
					if(reportSqlDatas.size()>0){
						// 修改
						ReportSqlData reportSqlData=reportSqlDatas.get(0);
						ContentValues values=new ContentValues();
						values.put("areaList", areaList);
						values.put("themeName", themeName);
						values.put("reportName", reportName);
						values.put("showType", showType);
						values.put("isShowItem", isShowItem);
						values.put("isShowArea", isShowArea);
						values.put("isShowDate", isShowDate);
						values.put("items", items);
						values.put("reportType", reportType);
						if(version!=null&&!version.equals("")){
							values.put("version", version);
						}
						DataSupport.update(ReportSqlData.class, values, reportSqlData.getId());
					}else{
						// 添加
						ReportSqlData reportSqlData=new ReportSqlData();
						reportSqlData.setUSER(app.USER);
						reportSqlData.setThemeId(themeId);
						reportSqlData.setReportId(reportId);
						reportSqlData.setType(type);
						reportSqlData.setReportName(reportName);
						reportSqlData.setDataType(dataType);
						reportSqlData.setShowType(showType);
						reportSqlData.setThemeName(themeName);
						reportSqlData.setIsInclueUser(isInclueUser);
						reportSqlData.setReportType(reportType);
						// "1" means true; any other value, including "0" or "", gives false.
						if(isShowItem.equals("1")){
							reportSqlData.setShowItem(true);
						}else{
							reportSqlData.setShowItem(false);
						}
						if(isShowArea.equals("1")){
							reportSqlData.setShowArea(true);
						}else{
							reportSqlData.setShowArea(false);
						}
						if(isShowDate.equals("1")){
							reportSqlData.setShowDate(true);
						}else{
							reportSqlData.setShowDate(false);
						}
						// Blank version or counts leave the entity's defaults; non-numeric text
						// throws NumberFormatException, caught below as a failure.
						if(version!=null&&!version.equals("")){
							reportSqlData.setVersion(Integer.parseInt(version));
						}
						if(areaCount!=null&&!areaCount.equals("")){
							reportSqlData.setAreaCount(Integer.parseInt(areaCount));
						}
						if(itemCount!=null&&!itemCount.equals("")){
							reportSqlData.setItemCount(Integer.parseInt(itemCount));
						}
						reportSqlData.setItems(items);
						reportSqlData.setAreaList(areaList);
						if(!reportSqlData.save())flag=false;
					}
				}
			}
		} catch (Exception e) {
			flag=false;
		}
		return flag;
	}
	
	/**
	 * @desc 下载资源
	 * @param type 表示资源类型
	 * @param path 表示资源路径
	 * @param stype 表示资源大小类型
	 * @param key 文件的编号关键字
	 * @param value 文件的编号
	 */
	private int getSrc(String type, String path, String stype, String key,String value) throws Exception{
		// Returns 0 for a login demand, 1 once the file is at path, and 2 otherwise. The file is
		// written to path plus ".i" and renamed only after the ret code passes, e.g. "/d/a.png" is
		// fetched as "/d/a.png.i", so callers can treat an existing path as a finished download.
		int rtn = 1;// 返回值
		// A null path shows a toast through the handler, since this method runs on the download
		// thread.
		if(path==null){
			String message = String.format(getString(R.string.src_name_exception), path);
			showToast(message);
			rtn = 2; // 资源名为空
		} else {
			int TOKEN=app.getTOKEN();
			String fileUrl = Urls.getSrc(type,app.USER,TOKEN+"",app.CHECK,
					MD5Utils.getAUTH(app.CHECK,app.USER,TOKEN,app.pwd),path,stype,key+"="+value);
			String s = path+ ".i";
			ResultStatusData resultStatusData = NetThread.downFile(fileUrl,s);
			if (resultStatusData != null && resultStatusData.getResponseCode() == 200) {
				if(resultStatusData.isNeedLogin()){
					return 0;
				}else if(resultStatusData.getRetCode().equals("")){
					return 2;
				}
				boolean isCheck=CheckUtils.checkRetCode(app, DownVersionDataService.this,
						resultStatusData.getRetCode());
				if(isCheck){
					Log.d(TAG, key + "【" + value + "】" + "资源【" + s.substring(0, s.length() - 2) + "】下载成功!");
					File file = new File(s);
					// Drops the two-character ".i" suffix to get back the target path.
					String newPath = s.substring(0, s.length() - 2);
					file.renameTo(new File(newPath));
					rtn = 1;
				} else {
					String message = String.format(getString(R.string.down_src_fail), s);
					Log.d(TAG, message);
					rtn = 2;
				}
			} else {
				String message = String.format(getString(R.string.down_src_fail), s);
				Log.d(TAG, message);
				rtn = 2;
			}
		}
		return rtn;
	}
	
	//判断是否需要停止下载（网络状态或应用退出）
	private boolean isExit() {
		// Returns true, and clears isThread, when there is no connection, net_status is 2 or
		// app.isExit is set, and callers then stop. If the checks throw, it also returns true but
		// leaves isThread as it was.
		boolean flag = true;
		try {
			boolean isConnect = NetUtils.isConnect(this);
			if (!isConnect) {
				isThread = false;
			} else if (app.net_status==2) {
				isThread = false;
			} else if (app.isExit) {
				isThread = false;
			} else {
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	//清除下载标记
	@SuppressWarnings("unused")
	private void clearDownMark() throws Exception{
		List<AccountData> accountDatas=DataSupport.where("USER = ?", app.USER).find(AccountData.class);
		if(accountDatas.size()>0){
			ContentValues values=new ContentValues();
			values.put("downNotice", "");
			DataSupport.update(AccountData.class, values, accountDatas.get(0).getId());
		}
	}
	
	//增加下载标记
	@SuppressWarnings("unused")
	private void addDownMark()throws Exception{
		isThread=false;
		List<AccountData> accountDatas=DataSupport.where("USER = ?", app.USER).find(AccountData.class);
		if(accountDatas.size()>0){
			StringBuffer sb = new StringBuffer();
			ContentValues values=new ContentValues();
			values.put("downNotice", sb.toString());
			DataSupport.update(AccountData.class, values,accountDatas.get(0).getId());
		}
	}
	
	/**
	 * Clears isThread so the next onStartCommand may start a new download thread.
	 */
	private void downOver() {
		isThread = false;
	}
	
	//重新登录
	private void login(String retCode){
		Intent intent = new Intent();
		intent.putExtra("retCode", retCode==null?"":retCode);
		intent.setAction("nortavio.ExeApp.survey1.login");
		sendBroadcast(intent);
	}

	/**
	 * Posts the text to handler so the toast is shown on the main thread; it may be called from
	 * the download thread.
	 */
	private void showToast(String content) {
		Message message = new Message();
		message.what = MESSAGE_TOAST;
		message.obj = content;
		handler.sendMessage(message);
	}
	
}
