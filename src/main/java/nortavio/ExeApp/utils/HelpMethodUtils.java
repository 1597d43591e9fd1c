/*
 * Most methods follow one pattern. They read TOKEN once and build the URL through Urls from
 * app.USER, TOKEN, app.CHECK and an MD5 AUTH. They then call a blocking NetThread method and turn
 * the answer into the 0/1/2 code through check. Some go on to read the JSON body into LitePal rows
 * or into new unsaved records. downAllRevoke applies revoke notices to the local tables, sends
 * refresh broadcasts and reports the notice ids back. The rest collect resource names from
 * questionnaire or answer JSON, size picture boxes, or pass a code to a Handler.
 */
package nortavio.ExeApp.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.ApplySqlData;
import nortavio.ExeApp.data.ContactsSqlData;
import nortavio.ExeApp.data.FlowSqlData;
import nortavio.ExeApp.data.GroupMemberSqlData;
import nortavio.ExeApp.data.GroupSqlData;
import nortavio.ExeApp.data.NewNoticeSqlData;
import nortavio.ExeApp.data.NoticeSqlData;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.data.TaskSqlData;
import nortavio.ExeApp.data.TaskSqlRunData;
import nortavio.ExeApp.qc.data.BlockData;
import nortavio.ExeApp.qc.data.CqData;
import nortavio.ExeApp.qc.data.EntryData;
import nortavio.ExeApp.qc.data.QcData;
import nortavio.ExeApp.qc.data.QcRecordData;
import nortavio.ExeApp.qc.data.ResultCqData;
import nortavio.ExeApp.qc.data.ResultQcData;
import nortavio.ExeApp.survey1.AppApplication;
import nortavio.ExeApp.survey1.MainActivity;
import nortavio.ExeApp.survey1.R;

/**
 * Helpers shared by activities and services. The network methods block, so call them off the UI
 * thread; they return 0 when a new login is needed, 1 on success and 2 on failure.
 */
public class HelpMethodUtils {
	private static final String TAG = "HelpMethodUtils";
	/**
	 * All methods share this one Gson instance; Gson allows one instance to be used from several
	 * threads at once.
	 */
	private static Gson gson = new Gson();

	/**
	 * The Message is handled on the handler's own thread, so a worker running the network methods
	 * can pass back a result code (what) and a text (obj). handler must be non-null.
	 */
	public static void sendMessage(int what, String obj, Handler handler) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		handler.sendMessage(message);
	}

	// Back to MainActivity, which turns mark 1 into the login screen.
	public static void login(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("mark", 1);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Order matters. A null result (connection failure) or any status other than 200 gives 2
	 * before the login flag is looked at, so a non-200 answer gives 2 even with its login flag
	 * set. A 200 with the flag gives 0, and only after that does CheckUtils choose between 1 and
	 * 2.
	 */
	private static int check(ResultStatusData result, AppApplication app, Context context) {
		if (result == null || result.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return 2;
		}
		if (result.isNeedLogin()) {
			return 0;
		}
		return CheckUtils.checkRetCode(app, context, result.getRetCode()) ? 1 : 2;
	}

	/**
	 * Downloads one resource to localPath through "localPath.i", renamed once the answer checks
	 * out. An answer without RETCODE counts as a failure.
	 */
	public static int getSrc(Context context, String action, String localPath, String stype, String key,
			String keyId, AppApplication app) {
		if (localPath == null) {
			LogUtils.logD(TAG, "resource path is null");
			return 2;
		}
		// TOKEN is read once so the URL and the AUTH hash carry the same value; the other network
		// methods do the same.
		int TOKEN = app.getTOKEN();
		String url = Urls.getSrc(action, app.USER, TOKEN + "", app.CHECK,
				MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd), localPath, stype, key + "=" + keyId);
		// Downloading to localPath plus ".i" (a.jpg becomes a.jpg.i) keeps a partial or rejected
		// download from taking the final name.
		String tmpPath = localPath + ".i";
		ResultStatusData result = NetThread.downFile(url, tmpPath);
		int rtn = check(result, app, context);
		// check returns 1 only for a non-null result, so getRetCode can be read here. NetThread
		// stores "" when the RETCODE header is absent.
		if (rtn == 1 && result.getRetCode().equals("")) {
			rtn = 2;
		}
		if (rtn == 1) {
			new File(tmpPath).renameTo(new File(localPath));
		} else {
			// Nothing is deleted here on 0 or 2.
			LogUtils.logD(TAG, "resource " + localPath + " not downloaded: " + rtn);
		}
		return rtn;
	}

	// Inserts or updates the contact (USER, userName); an existing contact is never unmarked as mine.
	public static int getContactsText(String userName, boolean isBelongMe, Context context, AppApplication app) {
		int TOKEN = app.getTOKEN();
		String url = Urls.GETCONTACTSTEXT(app.USER, TOKEN + "", app.CHECK,
				MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd), userName);
		ResultStatusData result = NetThread.GetData(url);
		int rtn = check(result, app, context);
		if (rtn != 1) {
			return rtn;
		}
		try {
			// getString throws on any missing key, so an incomplete answer reaches the catch
			// before any row is updated or saved. ORGNAME is the only optional key.
			JSONObject json = new JSONObject(result.getData());
			List<ContactsSqlData> contactsSqlDatas = DataSupport.where("USER = ? and userName = ?", app.USER, userName)
					.find(ContactsSqlData.class);
			// When several rows match, only the first one is updated.
			if (contactsSqlDatas.size() > 0) {
				ContentValues values = new ContentValues();
				values.put("name", json.getString("NAME"));
				values.put("nickName", json.getString("NICKNAME"));
				values.put("telephone", json.getString("TELEPHONE"));
				values.put("email", json.getString("EMAIL"));
				values.put("image", json.getString("IMAGE"));
				values.put("roleName", json.getString("ROLENAME"));
				values.put("level", json.getString("LEVEL"));
				if (isBelongMe) {
					values.put("isBelongMe", "1");
				}
				if (json.has("ORGNAME")) {
					values.put("orgName", json.getString("ORGNAME"));
				}
				DataSupport.update(ContactsSqlData.class, values, contactsSqlDatas.get(0).getId());
			} else {
				ContactsSqlData contactsSqlData = new ContactsSqlData();
				contactsSqlData.setUSER(app.USER);
				contactsSqlData.setUserName(userName);
				contactsSqlData.setName(json.getString("NAME"));
				contactsSqlData.setNickName(json.getString("NICKNAME"));
				contactsSqlData.setTelephone(json.getString("TELEPHONE"));
				contactsSqlData.setEmail(json.getString("EMAIL"));
				contactsSqlData.setImage(json.getString("IMAGE"));
				contactsSqlData.setRoleName(json.getString("ROLENAME"));
				contactsSqlData.setLevel(json.getString("LEVEL"));
				contactsSqlData.setVersion("");
				contactsSqlData.setBelongMe(isBelongMe);
				if (json.has("ORGNAME")) {
					contactsSqlData.setOrgName(json.getString("ORGNAME"));
				}
				contactsSqlData.save();
			}
		} catch (Exception e) {
			LogUtils.logD(TAG, "contact " + userName + " not parsed: " + e);
			return 2;
		}
		return 1;
	}

	// Sends only the fields given (non-empty) as {"NICKNAME","TELEPHONE","EMAIL"}.
	public static int modifyUserInfo(String nickName, String telephone, String email, AppApplication app,
			Context context) {
		// LinkedHashMap keeps the key order NICKNAME, TELEPHONE, EMAIL in the JSON. With all three
		// empty, the body is {}.
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		if (!TextUtils.isEmpty(nickName)) {
			body.put("NICKNAME", nickName);
		}
		if (!TextUtils.isEmpty(telephone)) {
			body.put("TELEPHONE", telephone);
		}
		if (!TextUtils.isEmpty(email)) {
			body.put("EMAIL", email);
		}
		int TOKEN = app.getTOKEN();
		String url = Urls.MODIFYUSERINFO(app.USER, TOKEN + "", app.CHECK,
				MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd));
		return check(NetThread.submitPostData(url, gson.toJson(body)), app, context);
	}

	// postData is {"NOTICEIDLIST":[...]}.
	public static int getNoticeListDownReport(String postData, AppApplication app, Context context) {
		int TOKEN = app.getTOKEN();
		String url = Urls.GETNOTICELISTDOWNREPORT(app.USER, TOKEN + "", app.CHECK,
				MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd));
		return check(NetThread.submitPostData(url, postData), app, context);
	}

	/**
	 * Applies revoke notices, then reports them as received. Types 5, 6 and 7 (item
	 * "noticeId#id") remove a task, a message or a flow template. Types 8 and 9 (item
	 * "noticeId#USERNAME#NAME#GROUPID#ADDTIME[#INVITERNAME]") record a member leaving or
	 * joining a group; when the member who left is the current user, the group is cleared.
	 */
	public static void downAllRevoke(String type, List<String> items, AppApplication app, Context context) {
		// Every item's notice id is reported at the end, whatever its type. A type outside 5 to 9
		// changes nothing locally, but it is still reported and triggers the message refresh.
		List<String> noticeIds = new ArrayList<String>();
		ArrayList<String> exitGroupIds = new ArrayList<String>();
		for (String item : items) {
			// The -1 limit keeps trailing empty fields. "n1#bob#Bob#g1#" gives five parts with
			// ADDTIME "". A plain split would give four parts, and parts[4] would throw.
			String[] parts = item.split("#", -1);
			noticeIds.add(parts[0]);
			if (type.equals("5")) {
				DataSupport.deleteAll(TaskSqlData.class, "USER = ? and TASKID = ?", app.USER, parts[1]);
				// Only run records still at uploadStatus 0 are removed with the task; uploaded
				// ones stay.
				DataSupport.deleteAll(TaskSqlRunData.class, "USER = ? and taskId = ? and uploadStatus = 0", app.USER,
						parts[1]);
			} else if (type.equals("6")) {
				DataSupport.deleteAll(NoticeSqlData.class, "USER = ? and noticeId = ?", app.USER, parts[1]);
			} else if (type.equals("7")) {
				DataSupport.deleteAll(FlowSqlData.class, "USER = ? and templateID = ?", app.USER, parts[1]);
			} else if (type.equals("8") || type.equals("9")) {
				String userName = parts[1];
				String groupId = parts[3];
				String addtime = parts[4].trim();
				String content;
				if (type.equals("8")) {
					content = context.getString(R.string.user_exit_group_chat, parts[2]);
				} else if (parts.length > 5 && !TextUtils.isEmpty(parts[5])) {
					content = context.getString(R.string.user_invite, parts[5], parts[2]);
				} else {
					content = context.getString(R.string.user_enter_group_chat, parts[2]);
				}
				NoticeSqlData noticeSqlData = new NoticeSqlData();
				noticeSqlData.setUSER(app.USER);
				noticeSqlData.setNoticeId(parts[0]);
				// Stored as notice type 1, with the revoke type (8 or 9) as its content type and
				// the group id in noticeid1, the column clearGroupData matches on.
				noticeSqlData.setType("1");
				noticeSqlData.setContentType(type);
				noticeSqlData.setContent(content);
				noticeSqlData.setSender(userName);
				noticeSqlData.setNoticeid1(groupId);
				// An empty ADDTIME falls back to the current time.
				noticeSqlData.setSendtime(addtime.equals("") ? TimeUtils.getNowTime() : addtime);
				noticeSqlData.setDown(true);
				noticeSqlData.save();
				if (type.equals("9")) {
					// The existence check keeps a repeated join from adding a second member row.
					if (DataSupport.where("USER = ? and groupId = ? and member = ?", app.USER, groupId, userName)
							.find(GroupMemberSqlData.class).size() == 0) {
						GroupMemberSqlData member = new GroupMemberSqlData();
						member.setUSER(app.USER);
						member.setGroupId(groupId);
						member.setMember(userName);
						member.save();
					}
					// When the current user rejoins, isDelete goes back to 0, undoing the flag
					// clearGroupData set on leaving.
					if (userName.equals(app.USER)) {
						ContentValues values = new ContentValues();
						values.put("isDelete", "0");
						DataSupport.updateAll(GroupSqlData.class, values, "USER = ? and groupId = ?", app.USER, groupId);
					}
				} else if (userName.equals(app.USER)) {
					// clearGroupData also deletes NoticeSqlData rows whose noticeid1 is this
					// group, which includes the exit notice saved just above. The id is kept for
					// one A_EXIT_GROUP_MESSAGE broadcast after the loop.
					clearGroupData(groupId, app.USER);
					exitGroupIds.add(groupId);
				} else {
					// Another member leaving only removes that member's row.
					DataSupport.deleteAll(GroupMemberSqlData.class, "USER = ? and groupId = ? and member = ?", app.USER,
							groupId, userName);
				}
				// Sent once per type 8 or 9 item, so a group listed twice is refreshed twice.
				Intent intent = new Intent(Const.A_MESSAGE_GROUP_REFRESH);
				intent.putExtra("data", groupId);
				context.sendBroadcast(intent);
			}
		}
		// One list refresh per call: type 5 refreshes tasks, 7 refreshes work, and every other
		// type refreshes messages.
		String action = type.equals("5") ? Const.A_TASKDATA_REFRESH
				: type.equals("7") ? Const.A_WORKDATA_REFRESH : Const.A_MESSAGEDATA_REFRESH;
		context.sendBroadcast(new Intent(action));
		if (exitGroupIds.size() > 0) {
			Intent intent = new Intent(Const.A_EXIT_GROUP_MESSAGE);
			intent.putExtra("groupIds", exitGroupIds);
			context.sendBroadcast(intent);
		}
		// The report runs on this thread and this method does not use its 0/1/2 result. Local
		// changes stay whether it succeeds or not.
		if (noticeIds.size() > 0) {
			Map<String, Object> body = new HashMap<String, Object>();
			body.put("NOTICEIDLIST", noticeIds);
			getNoticeListDownReport(gson.toJson(body), app, context);
		}
	}

	// Local clean-up after leaving a group; the group row is only marked deleted.
	public static void clearGroupData(String groupId, String USER) {
		// Removes the group's notices, its new-notice rows (matched on typeId) and its member
		// rows, all limited to USER.
		DataSupport.deleteAll(NoticeSqlData.class, "USER = ? and noticeid1 = ?", USER, groupId);
		DataSupport.deleteAll(NewNoticeSqlData.class, "USER = ? and typeId = ?", USER, groupId);
		DataSupport.deleteAll(GroupMemberSqlData.class, "USER = ? and groupId = ?", USER, groupId);
		ContentValues values = new ContentValues();
		// Only the flag changes, so the group row survives for a later join (type 9) to reset.
		values.put("isDelete", "1");
		DataSupport.updateAll(GroupSqlData.class, values, "USER = ? and groupId = ?", USER, groupId);
	}

	// A box for a w x h picture whose longer side is imageWidth / 2.
	public static LinearLayout.LayoutParams getResourceParams(int w, int h, int imageWidth) {
		// Integer arithmetic with positive w and h. imageWidth 600 gives max 300, so 800 x 400
		// becomes 300 x 150 and 400 x 800 becomes 150 x 300. A 0 x 0 size divides by zero.
		int max = imageWidth / 2;
		if (w >= h) {
			return new LinearLayout.LayoutParams(max, h * max / w);
		}
		return new LinearLayout.LayoutParams(w * max / h, max);
	}

	// The flow template, new and unsaved, or null on any failure.
	public static FlowSqlData getFlowText(Context context, String templateId, AppApplication app) {
		int TOKEN = app.getTOKEN();
		String url = Urls.GETFLOWTEXT(app.USER, TOKEN + "", app.CHECK,
				MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd), templateId);
		ResultStatusData result = NetThread.GetData(url);
		// Both 0 (login needed) and 2 become null, so callers cannot tell them apart from the
		// return value.
		if (check(result, app, context) != 1) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result.getData());
			JSONArray content = json.getJSONArray("JSON");
			FlowSqlData flowSqlData = new FlowSqlData();
			flowSqlData.setUSER(app.USER);
			flowSqlData.setTemplateID(templateId);
			// Only the first element of the JSON array is kept; an empty array stores "".
			flowSqlData.setContent(content.length() > 0 ? content.getString(0) : "");
			flowSqlData.setTemplateName(json.getString("TEMPLATENAME"));
			flowSqlData.setStatus(json.getString("STATUS"));
			flowSqlData.setIcon(json.getString("ICON"));
			flowSqlData.setVersion("");
			flowSqlData.setDown(true);
			// ADDTIME is optional. Every other key read here must be present, or the catch returns
			// null.
			if (json.has("ADDTIME")) {
				flowSqlData.setAddtime(json.getString("ADDTIME"));
			}
			return flowSqlData;
		} catch (Exception e) {
			LogUtils.logD(TAG, "flow " + templateId + " not parsed: " + e);
			return null;
		}
	}

	/**
	 * The application, new and unsaved, or null on any failure. Answer keys: ADDTIME, STATUS,
	 * TYPE, ANSWERJSON (array, first element = ResultQcData JSON) and SOLVEPROCESS (kept in
	 * content as {"SOLVEPROCESS":[...]}).
	 */
	public static ApplySqlData getApplyText(Context context, String applyId, AppApplication app) {
		int TOKEN = app.getTOKEN();
		String url = Urls.GETAPPLYTEXT(app.USER, TOKEN + "", app.CHECK,
				MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd), applyId);
		ResultStatusData result = NetThread.GetData(url);
		if (check(result, app, context) != 1) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result.getData());
			JSONArray answer = json.getJSONArray("ANSWERJSON");
			ApplySqlData applySqlData = new ApplySqlData();
			applySqlData.setUSER(app.USER);
			applySqlData.setApplyId(applyId);
			applySqlData.setAddtime(json.getString("ADDTIME"));
			applySqlData.setStatus(json.getString("STATUS"));
			applySqlData.setType(json.getString("TYPE"));
			// SOLVEPROCESS must be present, or getJSONArray throws and the method returns null.
			applySqlData.setContent(new JSONObject().put("SOLVEPROCESS", json.getJSONArray("SOLVEPROCESS")).toString());
			applySqlData.setAnswerJson(answer.length() > 0 ? answer.getString(0) : "");
			return applySqlData;
		} catch (Exception e) {
			LogUtils.logD(TAG, "apply " + applyId + " not parsed: " + e);
			return null;
		}
	}

	/**
	 * Resource names (last path segment) of a questionnaire: the icon as "1", every other
	 * source as "2". Null when a begin or end source is empty.
	 */
	public static Map<String, String> findQcSrcs(String icon, String content) {
		Map<String, String> srcDatas = new HashMap<String, String>();
		// icon and content must be non-null, since trim is called on both. The name is whatever
		// follows the last "/": "img/a/c.png" gives "c.png", and a name without "/" is kept whole.
		// A trailing "/" yields an empty name, which is skipped.
		if (!TextUtils.isEmpty(icon.trim())) {
			String name = icon.substring(icon.lastIndexOf("/") + 1);
			if (!TextUtils.isEmpty(name)) {
				srcDatas.put(name, "1");
			}
		}
		if (TextUtils.isEmpty(content.trim())) {
			return srcDatas;
		}
		// A malformed content string makes gson throw out of this method; unlike findUploadSrcs,
		// there is no catch here.
		QcData qcData = gson.fromJson(content, QcData.class);
		if (qcData == null) {
			return srcDatas;
		}
		List<String> edgeSrcs = new ArrayList<String>();
		if (qcData.getBegin() != null && qcData.getBegin().getSrcs() != null) {
			edgeSrcs.addAll(qcData.getBegin().getSrcs());
		}
		if (qcData.getEnd() != null && qcData.getEnd().getSrcs() != null) {
			edgeSrcs.addAll(qcData.getEnd().getSrcs());
		}
		// Begin and end sources are checked before putSrc, so one empty entry discards the whole
		// map. Empty sources inside cq are skipped by putSrc instead.
		for (String src : edgeSrcs) {
			if (TextUtils.isEmpty(src)) {
				LogUtils.logD(TAG, "empty begin/end resource name");
				return null;
			}
			putSrc(srcDatas, src);
		}
		if (qcData.getCq() != null) {
			for (CqData cqData : qcData.getCq()) {
				if (cqData.getSrcs() != null) {
					for (String src : cqData.getSrcs()) {
						putSrc(srcDatas, src);
					}
				}
				// Each cq must carry block and entry lists, and each entry a cell attribute, as
				// none of these is null-checked. For "pic" entries the text content holds the
				// picture path.
				for (BlockData blockData : cqData.getBlock()) {
					for (EntryData entryData : blockData.getEntry()) {
						if (entryData.getCellAttr().equals("pic")) {
							putSrc(srcDatas, entryData.getTextContent());
						}
					}
				}
			}
		}
		return srcDatas;
	}

	private static void putSrc(Map<String, String> srcDatas, String src) {
		if (TextUtils.isEmpty(src)) {
			return;
		}
		src = src.substring(src.lastIndexOf("/") + 1);
		// The first mark wins, so an icon name that also appears in the content keeps "1".
		if (!srcDatas.containsKey(src)) {
			srcDatas.put(src, "2");
		}
	}

	/**
	 * Files of an answer (ResultQcData JSON): each path mapped to "0" picture, "1" recording or
	 * "2" video. Empty when the JSON does not parse.
	 */
	public static Map<String, String> findUploadSrcs(String answerJson) {
		Map<String, String> srcDatas = new HashMap<String, String>();
		try {
			ResultQcData resultQcData = gson.fromJson(answerJson, ResultQcData.class);
			if (resultQcData != null && resultQcData.getCq() != null) {
				for (ResultCqData cq : resultQcData.getCq()) {
					putSrcs(srcDatas, cq.getPic(), "0");
					putSrcs(srcDatas, cq.getRecord(), "1");
					putSrcs(srcDatas, cq.getVideo(), "2");
				}
			}
			// Records are read after the cq entries and put overwrites, so a path listed both as a
			// picture and as a record ends up "1".
			if (resultQcData != null && resultQcData.getRecord() != null) {
				for (QcRecordData record : resultQcData.getRecord()) {
					putSrcs(srcDatas, record.getPath(), "1");
				}
			}
		} catch (Exception e) {
			LogUtils.logD(TAG, "answer not parsed: " + e);
		}
		return srcDatas;
	}

	private static void putSrcs(Map<String, String> srcDatas, String joined, String type) {
		if (TextUtils.isEmpty(joined)) {
			return;
		}
		// Paths are comma-joined: "a.jpg,,b.jpg" adds a.jpg and b.jpg. A path seen twice keeps the
		// last type.
		for (String src : joined.split(",")) {
			if (!TextUtils.isEmpty(src)) {
				srcDatas.put(src, type);
			}
		}
	}

	/**
	 * POSTs the message as {"MSGID","TYPE","CONTENTTYPE","CONTENT","RESOURCEID":[names],
	 * "NOTICEID1","EXTERDJSON","ISPRIVATEGROUP","MEMBERLIST":[...]}. resourceId is a path or
	 * ";"-joined names; noticeId1 and exterdJson are sent as the caller gives them.
	 */
	public static int uploadMessageText(String msgId, String type, String resourceId, String noticeId1,
			int contentType, String content, String exterdJson, AppApplication app, Context context,
			String isPrivateGroup, List<String> members) {
		// Each ";"-separated entry is cut to its last path segment, so "x/y/z.amr" becomes
		// "z.amr". A null or empty resourceId sends an empty list.
		List<String> names = new ArrayList<String>();
		if (!TextUtils.isEmpty(resourceId)) {
			for (String src : resourceId.split(";")) {
				if (!TextUtils.isEmpty(src)) {
					names.add(src.substring(src.lastIndexOf("/") + 1));
				}
			}
		}
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("MSGID", msgId);
		body.put("TYPE", type);
		// contentType goes out as a string, for example "3".
		body.put("CONTENTTYPE", contentType + "");
		body.put("CONTENT", content);
		body.put("RESOURCEID", names);
		body.put("NOTICEID1", noticeId1);
		body.put("EXTERDJSON", exterdJson);
		body.put("ISPRIVATEGROUP", isPrivateGroup);
		// By default Gson leaves out keys whose value is null, so a null noticeId1, exterdJson,
		// isPrivateGroup or members is absent from the JSON rather than sent as null.
		body.put("MEMBERLIST", members);
		int TOKEN = app.getTOKEN();
		String url = Urls.UPLOADMSGTEXT(app.USER, TOKEN + "", app.CHECK,
				MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd));
		return check(NetThread.submitPostData(url, gson.toJson(body)), app, context);
	}

	// Uploads one message file (field "BODY"); a missing file fails without a request.
	public static int uploadMessageSrc(String msgId, String filePath, int contentType, AppApplication app,
			Context context, String isPrivateGroup) {
		File file = new File(filePath);
		// A missing file returns 2 before the token is read or any request is sent.
		if (!file.exists()) {
			return 2;
		}
		int TOKEN = app.getTOKEN();
		String url = Urls.UPLOADMSGRESOURCE(app.USER, TOKEN + "", app.CHECK,
				MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd), msgId, CommonUtils.getSrcName(filePath),
				isPrivateGroup);
		Map<String, String> params = new HashMap<String, String>();
		params.put("CONTENTTYPE", contentType + "");
		Map<String, File> files = new HashMap<String, File>();
		// The map key is only a label. NetThread names the part BODY and uses the file's own name
		// as the filename.
		files.put(filePath, file);
		return check(NetThread.postFile(url, params, files, "BODY"), app, context);
	}

	public static int uploadMessageReport(String msgId, String type, String sendObject, AppApplication app,
			Context context, String isPrivateGroup) {
		int TOKEN = app.getTOKEN();
		String url = Urls.UPLOADMSGREPORT(app.USER, TOKEN + "", app.CHECK,
				MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd), msgId, type, sendObject, isPrivateGroup);
		// Everything travels in the URL of a GET; there is no body.
		return check(NetThread.GetData(url), app, context);
	}
}
