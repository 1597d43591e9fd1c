/*
 * Polls the server every three seconds for pending notices, downloads the listed message bodies
 * and their resource files, stores them in the local LitePal tables, reports each completed
 * download back to the server and broadcasts refresh intents. onStartCommand schedules a Timer.
 * Each tick calls downMessage, which sets isThread and starts a worker thread; getNoticeList fills
 * msgIdList, noticeIdList and noticeMap. Message ids then go through getMultiMsgText,
 * parseMsgData, saveMessageDB and msgDownloadReport, while noticeMap entries go to downAllWorkJson
 * or HelpMethodUtils.downAllRevoke. isThread and the three collections are state shared between
 * the timer thread and the worker thread.
 */
package nortavio.ExeApp.survey1;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.GroupSqlData;
import nortavio.ExeApp.data.NewNoticeSqlData;
import nortavio.ExeApp.data.NoticeSqlData;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.NetThread;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.Urls;

/**
 * <p>
 * Title: DownMessageService.java
 * </p>
 * <p>
 * Description: 下载消息数据
 * </p>
 */
public class DownMessageService extends Service {
	private static final String TAG = "DownMessageService";
	/**
	 * Assigned in onCreate and passed as the Context to the network, check and path utilities;
	 * since it is static it points at the most recently created service.
	 */
	public static DownMessageService instance;
	AppApplication app;
	Gson gson = new Gson();
	/**
	 * True from the start of downMessage until the worker thread finishes; timer ticks that find
	 * it set do nothing, so a new poll does not start while one is still running.
	 */
	boolean isThread = false;
	Timer timer;
	private static final String TYPE_WORK = "2"; // 工作流详细内容下载
	List<String> msgIdList = new ArrayList<String>();// 消息编号
	List<String> noticeIdList = new ArrayList<String>();// 通知编号
	private static final int MESSAGE_TOAST = 2;
	boolean ifNotWifiUpload = false;// 是否非wifi下上传数据
	/**
	 * Keyed by notice type string; a later NOTICELIST entry with the same type replaces the
	 * earlier list rather than adding to it.
	 */
	HashMap<String, List<String>> noticeMap = new HashMap<String, List<String>>();

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_TOAST:
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		instance = this;
		LogUtils.logD(TAG, "开启下载消息服务");
		app = (AppApplication) getApplication();
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (isThread) {
			LogUtils.logD(TAG, "下载消息服务已开启");
		} else {
			if (timer != null) {
				timer.cancel();
			}
			// Cancelling the old timer first keeps two timers from polling side by side after
			// repeated start commands.
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Checked on each tick so a slow poll is skipped over rather than overlapped.
					if (!isThread) {
						downMessage();
					}
				}
			}, 0, 3000);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		LogUtils.logD(TAG, "下载消息服务onDestroy");
	}

	/**
	 * description: 下载消息
	 */
	private void downMessage() {
		// Set before the network check, so the offline branch must clear it again or every later
		// tick would be skipped.
		isThread = true;
		// Clearing here means msgIdList and noticeIdList only ever hold ids from the current poll,
		// which msgDownloadReport relies on.
		msgIdList.clear();
		noticeIdList.clear();
		noticeMap.clear();
		int netStatus = NetUtils.getNetStatus(instance);
		if (netStatus == 0) {// 处于断网状态
			isThread = false;
			return;
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// getNoticeList returns 1 on success or when offline, 0 when the session needs
					// a new login, and 2 on any other failure.
					int rtn = getNoticeList();
					if (rtn == 1) {
						if (msgIdList.size() > 0) {
							// Builds a quoted, comma-separated list; for msgIdList ["a","b"] the
							// body becomes {"DATA":["a","b"]}.
							String ids = "";
							for (String msgId : msgIdList) {
								if (ids.equals("")) {
									ids += String.format("\"%s\"", msgId);
								} else {
									ids += String.format(",\"%s\"", msgId);
								}
							}
							if (!ids.equals("")) {
								String postData = String.format("{\"DATA\":[%s]}", ids);
								// Saving, resource downloads and download reports for each message
								// all happen inside this call through parseMsgData.
								getMultiMsgText(postData);
							}
						}
						// Each type is handled inside its own try block, so an exception for one
						// type does not stop the remaining types.
						if (noticeMap.size() > 0) {
							Iterator<String> iterator = noticeMap.keySet().iterator();
							while (iterator.hasNext()) {

								String type = (String) iterator.next();
								List<String> ids = noticeMap.get(type);
								try {
									if (type.equals(TYPE_WORK)) {
										rtn = downAllWorkJson(ids);
									} else {
										HelpMethodUtils.downAllRevoke(type, ids, app, DownMessageService.this);
									}
								} catch (Exception e) {

								}
							}
							// isThread is cleared on every path out of the worker so the next tick
							// can start a new poll.
							isThread = false;
							return;
						}
						isThread = false;

					} else if (rtn == 0) {// session失效
						// A rejected session broadcasts the login action with an empty retCode;
						// nothing is downloaded in this poll.
						login(null);
						isThread = false;
					} else {
						isThread = false;
					}
				}
			}).start();
		}

	}

	/**
	 * description: 下载工作流详细内容json数据
	 * 
	 * @param noticeIds
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("static-access")
	private int downAllWorkJson(List<String> noticeIds) throws Exception {
		// An empty list returns 1 before the red-dot flag, the account save or the broadcast are
		// touched.
		if (noticeIds.size() == 0) {
			return 1;
		}
		// The flag, the account save and the task refresh broadcast all happen before the report
		// is posted, so they take effect even if the report fails.
		app.flowIsShowPoint = "1"; // 显示新消息小红点
		app.setAccount();
		Intent intent = new Intent();
		intent.setAction("nortavio.ExeApp.survey1.task.refresh");
		sendBroadcast(intent);
		String postData = "";
		for (String finishId : noticeIds) {
			if (postData.equals("")) {
				postData += String.format("\"%s\"", finishId);
			} else {
				postData += String.format(",\"%s\"", finishId);
			}
		}
		// For ids ["n1","n2"] the body is {"NOTICEIDLIST":["n1","n2"]}; the result code comes from
		// HelpMethodUtils.getNoticeListDownReport.
		postData = String.format("{\"NOTICEIDLIST\":[%s]}", postData);
		return HelpMethodUtils.getNoticeListDownReport(postData, app, instance);
	}

	/**
	 * description: 获取通知列表
	 */
	@SuppressWarnings("unchecked")
	private int getNoticeList() {
		// When offline this returns 1 with every collection empty, so downMessage finds nothing to
		// download.
		noticeMap.clear(); // 清空数据
		int netStatus = NetUtils.getNetStatus(instance);
		if (netStatus == 0) {// 处于断网状态
			isThread = false;
			return 1;
		} else {
			int TOKEN = app.getTOKEN();
			// The AUTH value is rebuilt from the current token on every request instead of being
			// cached.
			String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
			String url = Urls.GETNOTICELIST(app.USER, TOKEN + "", app.CHECK, AUTH);
			ResultStatusData resultStatusData = NetThread.GetData(url);
			// A null result or any HTTP status other than 200 is treated as a connection failure
			// and returns 2.
			if (resultStatusData != null && resultStatusData.getResponseCode() == 200) {
				if (resultStatusData.isNeedLogin()) {// session失效，重新登录
					isThread = false;
					return 0;
				} else {
					LogUtils.logD(TAG, "调用获取通知列表接口");
					// 校验返回码是否有效
					boolean isCheck = CheckUtils.checkRetCode(app, instance, resultStatusData.getRetCode());
					if (isCheck) {
						try {
							JSONObject jsonObject = new JSONObject(resultStatusData.getData());
							JSONArray noticeList = jsonObject.getJSONArray("NOTICELIST");
							// Types "1", "3" and "4" feed the two message lists, "5" to "9" store
							// '#'-joined strings in noticeMap, TYPE_WORK stores bare notice ids,
							// and any other type is ignored.
							if (noticeList.length() > 0) {
								for (int i = 0; i < noticeList.length(); i++) {
									String type = noticeList.getJSONObject(i).getString("TYPE");// 通知类型
									if (type.equals("1") || type.equals("3") || type.equals("4")) {
										
										// ID/NOTICEID pairs of every type-1/3/4 entry are
										// appended, keeping both lists index-aligned.

										JSONArray ids = noticeList.getJSONObject(i).getJSONArray("ID");
										JSONArray noticeIds = noticeList.getJSONObject(i).getJSONArray("NOTICEID");
										if (ids.length() > 0) {
											for (int j = 0; j < ids.length(); j++) {
												msgIdList.add(ids.getString(j));
											}
										}
										if (noticeIds.length() > 0) {
											for (int j = 0; j < noticeIds.length(); j++) {
												noticeIdList.add(noticeIds.getString(j));
											}
										}

									} else if (type.equals("5") || type.equals("6") || type.equals("7") || type.equals("8") || type.equals("9")) {
										// Each of these entries must have a NOTICEID array at
										// least as long as its ID array, since both are read at
										// index j; a shorter one throws and the method returns 2.
										List<String> list = new ArrayList<String>();
										
										JSONArray ids = noticeList.getJSONObject(i).getJSONArray("ID");
										JSONArray noticeIds = noticeList.getJSONObject(i).getJSONArray("NOTICEID");
										if (type.equals("8")) {
											if (ids.length() > 0) {
												for (int j = 0; j < ids.length(); j++) {
													String id = noticeIds.getString(j);
													String userName = ids.getJSONObject(j).getString("USERNAME");
													String name = ids.getJSONObject(j).getString("NAME");
													String groupId = ids.getJSONObject(j).getString("GROUPID");
													String addtime = ids.getJSONObject(j).getString("ADDTIME");
													// An empty ADDTIME becomes a single space. For
													// NOTICEID "n1", USERNAME "u", NAME "x", GROUPID "g"
													// the entry is "n1#u#x#g# ". Without the space,
													// String.split("#") would drop the trailing empty
													// field and give four parts instead of five.
													if (addtime == null || addtime.equals("")) {
														addtime = " ";
													}
													list.add(id + "#" + userName + "#" + name + "#" + groupId + "#" + addtime);
												}
											}
										} else if (type.equals("9")) {
											if (ids.length() > 0) {
												for (int j = 0; j < ids.length(); j++) {
													String id = noticeIds.getString(j);
													String userName = ids.getJSONObject(j).getString("USERNAME");
													String name = ids.getJSONObject(j).getString("NAME");
													String groupId = ids.getJSONObject(j).getString("GROUPID");
													String addtime = ids.getJSONObject(j).getString("ADDTIME");
													// Type "9" entries carry INVITERNAME as a sixth
													// '#'-separated field after the time.
													String inviterName = ids.getJSONObject(j).getString("INVITERNAME");
													if (addtime == null || addtime.equals("")) {
														addtime = " ";
													}
													list.add(id + "#" + userName + "#" + name + "#" + groupId + "#" + addtime + "#" + inviterName);
												}
											}
										} else {
											if (ids.length() > 0) {
												for (int j = 0; j < ids.length(); j++) {
													String id = noticeIds.getString(j);
													// For the other types the entry is the notice id and
													// the plain id, for example "n1#42".
													String tmpId = ids.getString(j);
													list.add(id + "#" + tmpId);
												}
											}
										}
										if (noticeMap.containsKey(type)) {
											noticeMap.remove(type);
										}
										noticeMap.put(type, list);
									} else if (type.equals(TYPE_WORK)) {
										// Only NOTICEID is read for this type; downAllWorkJson
										// later sends these ids back as NOTICEIDLIST.
										JSONArray noticeIds = noticeList.getJSONObject(i).getJSONArray("NOTICEID");
										List<String> list = new ArrayList<String>();
										if (noticeIds.length() > 0) {
											for (int j = 0; j < noticeIds.length(); j++) {
												list.add(noticeIds.getString(j));
											}
										}
										if (noticeMap.containsKey(type)) {
											noticeMap.remove(type);
										}
										noticeMap.put(type, list);
									}
								}
							}
							// Also returned when NOTICELIST is empty.
							return 1;
						} catch (Exception e) {
							// Entries parsed before the failure stay in the lists and map, but
							// downMessage skips them because the return code is not 1.
							e.printStackTrace();
							return 2;
						}
					} else {
						return 2;
					}

				}
			} else {
				LogUtils.logD(TAG, "获取通知列表连接服务器失败！");
				// 连接失败
				return 2;
			}
		}
	}

	/**
	 * description: 批量获取消息文本内容
	 * 
	 * @param postData
	 * @return
	 */
	private int getMultiMsgText(String postData) {
		int netStatus = NetUtils.getNetStatus(instance);
		if (netStatus == 0) {// 处于断网状态
			// When offline this returns 1 without posting, which downMessage does not inspect.
			return 1;
		} else {
			{

				int TOKEN = app.getTOKEN();
				String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
				String url = Urls.GETMULTIMSGTEXT(app.USER, TOKEN + "", app.CHECK, AUTH);

				LogUtils.logD(TAG, "发送数据【" + postData + "】");
				ResultStatusData resultStatusData = NetThread.submitPostData(url, postData);
				if (resultStatusData != null && resultStatusData.getResponseCode() == 200) {
					if (resultStatusData.isNeedLogin()) {// session失效
						return 0;
					} else {

						LogUtils.logD(TAG, "调用批量获取消息文本接口");
						// 校验返回码是否有效
						boolean isCheck = CheckUtils.checkRetCode(app, instance, resultStatusData.getRetCode());
						if (isCheck) {
							try {
								LogUtils.logD(TAG, "批量获取消息文本返回数据【" + resultStatusData.getData() + "】");

								JSONObject jsonObject = new JSONObject(resultStatusData.getData());
								// Exceptions from saving or parsing inside parseMsgData are caught
								// below and turned into 2.
								parseMsgData(jsonObject);
								return 1;
							} catch (Exception e) {
								e.printStackTrace();
								return 2;
							}
						} else {
							return 2;
						}

					}
				} else {
					LogUtils.logD(TAG, "批量获取消息文本连接服务器失败！");
					// 连接失败
					return 2;
				}
			}
		}
	}

	/**
	 * description: 保存消息数据
	 * 
	 * @param jsonObject
	 * @throws JSONException
	 */
	private void parseMsgData(JSONObject jsonObject) throws JSONException {
		// Each MSGLIST entry has a TYPE and a DATA array. Each item is saved with a typeId chosen
		// by type: the promoter for "0" and "4", NOTICEID1 for "1", and fixed keys for "2" and
		// "3". Its resources are then downloaded and a download report is sent.
		JSONArray msgList = jsonObject.getJSONArray("MSGLIST");
		if (msgList.length() > 0) {
			for (int i = 0; i < msgList.length(); i++) {
				String type = msgList.getJSONObject(i).getString("TYPE");// 类型
				JSONArray data = msgList.getJSONObject(i).getJSONArray("DATA");
				// Reset for each MSGLIST entry and set only for types "1" and "4"; the group
				// refresh broadcast sends the value from the current item.
				String noticeId1 = "";
				if (data.length() > 0) {
					for (int j = 0; j < data.length(); j++) {
						String msgId = data.getJSONObject(j).getString("MSGID");// 消息编号
						String title = data.getJSONObject(j).getString("TITLE");// 标题
						String contentType = data.getJSONObject(j).getString("CONTENTTYPE");// 内容格式类型
						String content = data.getJSONObject(j).getString("CONTENT");// 内容
						String promoter = data.getJSONObject(j).getString("PROMOTER");// 发起者
						JSONArray resourceId = data.getJSONObject(j).getJSONArray("RESOURCEID");
						String resourceIds = "";
						if (resourceId.length() > 0) {
							for (int k = 0; k < resourceId.length(); k++) {
								if (resourceIds.equals("")) {
									// Resource ids are joined with ';', so ["a.jpg","b.mp3"] is
									// stored as "a.jpg;b.mp3".
									resourceIds += resourceId.getString(k);
								} else {
									resourceIds += ";" + resourceId.getString(k);
								}
							}
						}
						String addtime = data.getJSONObject(j).getString("ADDTIME");// 新增时间
						// Read for every item because saveMessageDB uses it for types "3" and "4";
						// a missing EXTERDJSON throws and ends parsing of the whole response.
						JSONArray exterdJson = data.getJSONObject(j).getJSONArray("EXTERDJSON");
						if (type.equals("0")) {// 单聊消息
							saveMessageDB(type, promoter, msgId, title, contentType, content, promoter, resourceIds, addtime, "", "", null);
						} else if (type.equals("1")) {// 群聊消息
							noticeId1 = data.getJSONObject(j).getString("NOTICEID1");// 消息实体编号
							saveMessageDB(type, noticeId1, msgId, title, contentType, content, promoter, resourceIds, addtime, "", noticeId1, null);
						} else if (type.equals("2")) {// 公共通知
							saveMessageDB(type, "pulic_notice", msgId, title, contentType, content, promoter, resourceIds, addtime, "", "", null);
						} else if (type.equals("3")) {// 系统通知
							saveMessageDB(type, "system_notice", msgId, title, contentType, content, promoter, resourceIds, addtime, "", "", exterdJson);
						} else if (type.equals("4")) {// 定位数据
							noticeId1 = data.getJSONObject(j).getString("NOTICEID1");// 定位数据对象编号
							saveMessageDB(type, promoter, msgId, title, contentType, content, promoter, resourceIds, addtime, "", noticeId1, exterdJson);
						}
						// 已下载状态
						int rtn = 1;
						if (resourceId.length() > 0) {// 资源文件下载
							for (int k = 0; k < resourceId.length(); k++) {
								// Types "2" and "3" fetch every resource in full; other types
								// fetch thumbnails, and only for suffixes containing png, jpg,
								// jpeg or gif. The check is case-sensitive: "a.JPG" is skipped, as
								// is a name with no dot, which gets an empty suffix.
								if (type.equals("2") || type.equals("3")) {// 图片、视频、音频资源文件名下载
									rtn = getMessageSrcs(resourceId.getString(k), msgId);
									// The first failed download stops the remaining resources and
									// skips the report, so the row keeps isDown unset.
									if (rtn != 1) {
										break;
									}
								} else {
									int dotIndex = resourceId.getString(k).lastIndexOf(".");
									String suffix = dotIndex == -1 ? "" : resourceId.getString(k).substring(dotIndex, resourceId.getString(k).length());
									if (suffix.indexOf("png") != -1 || suffix.indexOf("jpg") != -1 || suffix.indexOf("jpeg") != -1 || suffix.indexOf("gif") != -1) {
										rtn = getMessageMinSrcs(resourceId.getString(k), msgId);
										if (rtn != 1) {
											break;
										}
									}
								}
							}
						}
						if (rtn == 1) {
							rtn = msgDownloadReport(msgId);
							if (rtn == 1) {
								LogUtils.logD(TAG, "消息编号【" + msgId + "】下载完成报告成功！");
								// Only after a successful report is the first matching row marked
								// isDown = 1 and the refresh broadcasts sent.
								List<NoticeSqlData> noticeSqlDatas = DataSupport.where("USER=? and noticeId=?", app.USER, msgId).find(NoticeSqlData.class);
								if (noticeSqlDatas.size() > 0) {
									ContentValues values = new ContentValues();
									values.put("isDown", 1);
									DataSupport.update(NoticeSqlData.class, values, noticeSqlDatas.get(0).getId());
								}
								Intent intent = new Intent();
								intent.setAction("nortavio.ExeApp.survey1.message.refresh");
								sendBroadcast(intent);
								if (type.equals("0")) {// 刷新单聊
									Intent intent1 = new Intent();
									intent1.setAction("nortavio.ExeApp.survey1.singlerefresh");
									// Single-chat listeners get the promoter; group listeners get
									// the item's NOTICEID1.
									intent1.putExtra("data", promoter);
									sendBroadcast(intent1);
								} else if (type.equals("1")) {// 刷新群聊
									Intent intent1 = new Intent();
									intent1.setAction("nortavio.ExeApp.survey1.grouprefresh");
									intent1.putExtra("data", noticeId1);
									sendBroadcast(intent1);
								} else if (type.equals("2") || type.equals("3")) {// 通知、系统通知
									Intent intent1 = new Intent();
									intent1.setAction("nortavio.ExeApp.survey1.publicrefresh");
									sendBroadcast(intent1);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * description: 消息编号下载完成报告
	 * 
	 * @param msgId
	 * @return
	 */
	private int msgDownloadReport(String msgId) {
		int netStatus = NetUtils.getNetStatus(instance);
		// Offline returns 1, so parseMsgData marks the row downloaded and broadcasts even though
		// no report was sent.
		if (netStatus == 0) {// 处于断网状态
			return 1;
		} else {
			// Finds the message's position in msgIdList and reports the notice id at the same
			// position in noticeIdList. For msgIdList ["m1","m2"] and noticeIdList ["n1","n2"],
			// msgId "m2" gives index 1 and reports "n2". A duplicate id uses its first occurrence.
			int index = -1;
			for (int i = 0; i < msgIdList.size(); i++) {
				if (msgIdList.get(i).equals(msgId)) {
					index = i;
					break;
				}
			}
			String noticeId = noticeIdList.get(index);

			int TOKEN = app.getTOKEN();
			String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
			String url = Urls.GETMSGREPORT(app.USER, TOKEN + "", app.CHECK, AUTH, noticeId);
			ResultStatusData resultStatusData = NetThread.GetData(url);
			if (resultStatusData != null && resultStatusData.getResponseCode() == 200) {
				if (resultStatusData.isNeedLogin()) {// session失效
					return 0;
				} else {

					boolean isCheck = CheckUtils.checkRetCode(app, instance, resultStatusData.getRetCode());
					if (isCheck) {
						// A report succeeds only if the HTTP status is 200, no login is needed and
						// checkRetCode accepts the return code.
						return 1;
					} else {
						LogUtils.logD(TAG, "消息编号【" + msgId + "】通知编号【" + noticeId + "】下载状态报告失败！");
						return 2;
					}

				}
			} else {
				LogUtils.logD(TAG, "消息编号【" + msgId + "】通知编号【" + noticeId + "】下载状态报告, 连接服务器失败！");
				return 2;
			}
		}
	}

	/**
	 * description: 下载消息图片缩略图
	 * 
	 * @param src
	 * @param msgId
	 * @return
	 */
	private int getMessageMinSrcs(String src, String msgId) {
		int netStatus = NetUtils.getNetStatus(instance);
		// Unlike the report, being offline counts as a failed download, which stops the resource
		// loop in parseMsgData.
		if (netStatus == 0) {// 处于断网状态
			return 2;
		} else {
			// Differs from getMessageSrcs only in the path helper and the fourth argument passed
			// to HelpMethodUtils.getSrc.
			String path = CommonUtils.getMessageSrcMinPath(instance, msgId, src);
			int rtn = HelpMethodUtils.getSrc(instance, "EXEAPP_ICHECK_GETMSGRESOURCE", path, "0", "MSGID", msgId, app);
			return rtn;
		}

	}

	/**
	 * description: 下载消息资源文件
	 * 
	 * @param src
	 * @param msgId
	 * @return
	 */
	private int getMessageSrcs(String src, String msgId) {
		int netStatus = NetUtils.getNetStatus(instance);
		// Being offline counts as a failure here as well, so the message is not reported.
		if (netStatus == 0) {// 处于断网状态
			return 2;
		} else {
			String path = CommonUtils.getMessageSrcPath(instance, msgId, src);
			int rtn = HelpMethodUtils.getSrc(instance, "EXEAPP_ICHECK_GETMSGRESOURCE", path, "2", "MSGID", msgId, app);
			return rtn;
		}

	}

	/**
	 * description: 保存消息数据到本地数据库
	 * 
	 * @param type
	 * @param typeId
	 * @param msgId
	 * @param title
	 * @param contentType
	 * @param content
	 * @param promoter
	 * @param resourceId
	 * @param sendTime
	 * @param exterdjson
	 * @param noticeid1
	 * @param exterdJson
	 * @throws JSONException
	 */
	private void saveMessageDB(String type, String typeId, String msgId, String title, String contentType, String content, String promoter, String resourceId, String sendTime, String exterdjson, String noticeid1, JSONArray exterdJson) throws JSONException {

		// Type "1" messages for a group row marked deleted are dropped. Otherwise the
		// NoticeSqlData row is looked up by user and message id and either created or partly
		// updated. The latest-message row for the same user, type and typeId is then created or
		// refreshed.
		boolean isExist = false;

		LogUtils.logD(TAG, "保存本地消息数据消息编号【" + msgId + "】contentType【" + contentType + "】消息类型【" + type + "】");
		if (type.equals("1")) {
			List<GroupSqlData> datas = DataSupport.where("USER=? and groupId=?", app.USER, noticeid1).find(GroupSqlData.class);
			if (datas.size() > 0) {
				GroupSqlData data = datas.get(0);
				if (data.isDelete()) {
					return;
				}
			}
		}
		NoticeSqlData noticeSqlData = null;
		List<NoticeSqlData> noticeSqlDatas = DataSupport.where("USER=? and noticeId=?", app.USER, msgId).find(NoticeSqlData.class);
		// Only the first matching row is used if several share the same message id.
		if (noticeSqlDatas.size() > 0) {
			noticeSqlData = noticeSqlDatas.get(0);
			isExist = true;
		} else {
			noticeSqlData = new NoticeSqlData();
		}

		NewNoticeSqlData newNoticeSqlData = null;
		List<NewNoticeSqlData> newNoticeSqlDatas = DataSupport.where("USER=? and type=? and typeId=?", app.USER, type, typeId).find(NewNoticeSqlData.class);
		if (newNoticeSqlDatas.size() > 0) {
			newNoticeSqlData = newNoticeSqlDatas.get(0);
		}

		// 保存到数据库
		noticeSqlData.setUSER(app.USER);
		// These setters only reach the database for a new row; an existing row is changed solely
		// through the ContentValues below.
		noticeSqlData.setDown(false);
		noticeSqlData.setNoticeId(msgId);
		noticeSqlData.setContentType(contentType);
		noticeSqlData.setContent(content);
		noticeSqlData.setSender(promoter);
		noticeSqlData.setResourceId(resourceId);
		noticeSqlData.setSendtime(sendTime);
		noticeSqlData.setTitle(title);
		noticeSqlData.setType(type);
		if (type.equals("0")) {
			noticeSqlData.setNoticeid1(promoter);
		} else if (type.equals("1")) {
			noticeSqlData.setNoticeid1(noticeid1);// 群ID/发布项目ID;
		} else if (type.equals("2")) {

		} else if (type.equals("3")) {
			// exterdJson is read only for types "3" and "4", the two types for which parseMsgData
			// passes it; only the first element is used.
			if (exterdJson.length() > 0) {
				noticeSqlData.setIsGetGps(exterdJson.getJSONObject(0).getString("getGps"));
				noticeSqlData.setIsGetPic(exterdJson.getJSONObject(0).getString("getPic"));
				noticeSqlData.setIsGetRecord(exterdJson.getJSONObject(0).getString("getRecord"));
				noticeSqlData.setIsGetVideo(exterdJson.getJSONObject(0).getString("getVideo"));
				noticeSqlData.setIsGetFromPic(exterdJson.getJSONObject(0).getString("getFromPic"));
			}
		} else if (type.equals("4")) {
			noticeSqlData.setNoticeid1(noticeid1);// 消息实体编号
			if (exterdJson.length() > 0) {
				noticeSqlData.setGPS(exterdJson.getJSONObject(0).getString("GPS"));
			}
		}
		if (isExist) {
			ContentValues values = new ContentValues();
			values.put("content", content);
			values.put("title", title);
			values.put("contentType", contentType);
			if (type.equals("0")) {
				values.put("noticeid1", promoter);
			} else if (type.equals("1")) {
				values.put("noticeid1", noticeid1);// 群ID/发布项目ID;
			}
			// For an existing row only content, title, contentType and, for types "0" and "1",
			// noticeid1 are rewritten.
			DataSupport.update(NoticeSqlData.class, values, noticeSqlData.getId());
		} else {
			boolean flag = noticeSqlData.save();
			LogUtils.logD(TAG, "保存消息数据type【" + type + "】msgId【" + msgId + "】contentType【" + contentType + "】返回结果【" + flag + "】");
		}

		// Type "4" rows and re-received messages never change the latest-message table; only a
		// newly stored message replaces that entry's preview.
		if (!type.equals("4")) {
			if (!isExist) {
				if (newNoticeSqlData == null) {// 保存最新消息数据
					newNoticeSqlData = new NewNoticeSqlData();
					newNoticeSqlData.setType(type);
					newNoticeSqlData.setTypeId(typeId);
					newNoticeSqlData.setContent(content);
					newNoticeSqlData.setContentType(contentType);
					newNoticeSqlData.setSender(promoter);
					newNoticeSqlData.setSendTime(sendTime);
					newNoticeSqlData.setUSER(app.USER);
					boolean flag = newNoticeSqlData.save();
					LogUtils.logD(TAG, "保存最新消息数据type【" + type + "】msgId【" + msgId + "】contentType【" + contentType + "】返回结果【" + flag + "】");
				} else {
					ContentValues values = new ContentValues();
					values.put("type", type);
					values.put("contentType", contentType);
					values.put("content", content);
					values.put("sender", promoter);
					values.put("sendTime", sendTime);
					// type and typeId already match the row, so this rewrites the preview fields
					// and leaves the lookup key unchanged.
					int rtn = DataSupport.update(NewNoticeSqlData.class, values, newNoticeSqlData.getId());
					LogUtils.logD(TAG, "修改最新消息数据type【" + type + "】msgId【" + msgId + "】contentType【" + contentType + "】返回结果【" + rtn + "】");
				}
			}
		}
	}

	/**
	 * description: 判断是否退出 isExit:
	 * 
	 * @return
	 */
	private boolean isExit() {
		// Returns true when there is no connection, when the connection is not Wi-Fi and
		// ifNotWifiUpload is false, or when app.isExit is set.
		boolean isConnect = NetUtils.isConnect(instance);
		if (!isConnect) {
			return true;
		} else {
			if (!NetUtils.isWifi(instance)) {// 非wifi状态下
				if (!ifNotWifiUpload) {// 不允许非wifi状态下上传文件
					return true;
				}
			}
			if (app.isExit) {
				return true;
			}
		}
		return false;
	}

	/**
	 * description: 重新登录 login:
	 * 
	 * @param retCode
	 */
	private void login(String retCode) {
		Intent intent = new Intent();
		// A null retCode, as passed from downMessage, is sent as an empty string so receivers
		// always find the extra.
		intent.putExtra("retCode", retCode == null ? "" : retCode);
		intent.setAction("nortavio.ExeApp.survey1.login");
		sendBroadcast(intent);
	}

	/**
	 * description: 发送消息到handler
	 * 
	 * @param content
	 */
	private void sendMessage(String content) {
		// Queues a MESSAGE_TOAST message with the text as obj for the handler, which processes it
		// on the handler's thread rather than the caller's.
		Message message = new Message();
		message.what = MESSAGE_TOAST;
		message.obj = content;
		handler.sendMessage(message);
	}
}
