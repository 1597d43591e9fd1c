/*
 * Uploads saved survey answers to the server on a worker thread, one row at a time. upload walks
 * the id map and hands each row to uploadTask or uploadApply. Both call send, which posts the
 * answer text with the names of its resource files, then each file, then the report request. Every
 * response goes through check, which turns it into 0 (stop the whole batch), 1 (go on) or 2 (give
 * up on this row only). A row is marked uploaded, and refresh broadcasts go out, only after all
 * three steps succeed.
 */
package nortavio.ExeApp.survey1;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.ApplySqlData;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.data.TaskSqlRunData;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.Const;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.NetThread;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.TimeUtils;
import nortavio.ExeApp.utils.Urls;

/**
 * Started service that uploads saved answers. Extra "data" is a HashMap<String, List<String>> of
 * local row ids: "0" TaskSqlRunData, "1" ApplySqlData. Each row sends its text, then every answer
 * file, then the report, on a background thread; starts queue behind each other.
 */
public class UploadService extends Service {
	private static final String TAG = "UploadService";
	AppApplication app;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		app = (AppApplication) getApplication();
		final HashMap<String, List<String>> map = (HashMap<String, List<String>>) intent.getSerializableExtra("data");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Holding the class lock makes a later start wait until the earlier batch ends;
				// stopSelf(startId) then stops the service only if no newer start has arrived
				// since.
				synchronized (UploadService.class) {
					upload(map);
				}
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void upload(HashMap<String, List<String>> map) {
		for (String key : map.keySet()) {
			for (String id : map.get(key)) {
				if (isExit()) return;
				// Any key other than "0" is treated as an apply row.
				int rtn = key.equals("0") ? uploadTask(id) : uploadApply(id);
				// 0 ends the batch (login needed or exit); 2 only moves on to the next id.
				if (rtn == 0) return;
			}
		}
	}

	private int uploadTask(String id) {
		List<TaskSqlRunData> list = DataSupport.where("id=?", id).find(TaskSqlRunData.class);
		// A missing row, or one already marked 2, counts as done so the batch goes on.
		if (list.isEmpty() || list.get(0).getUploadStatus() == 2) return 1;
		TaskSqlRunData data = list.get(0);
		int rtn = send(data.getId(), data.getTaskId(), data.getRunId(), data.getAnswer());
		if (rtn == 1) {
			ContentValues values = new ContentValues();
			values.put("uploadStatus", 2);
			values.put("uploadProgress", 100);
			values.put("status", "1");
			values.put("uploadTime", TimeUtils.getNowTime());
			DataSupport.update(TaskSqlRunData.class, values, data.getId());
			broadcast(Const.A_TASKDATA_REFRESH);
			broadcast(Const.A_UPLOAD_SUCCESS);
		}
		return rtn;
	}

	private int uploadApply(String id) {
		List<ApplySqlData> list = DataSupport.where("id=?", id).find(ApplySqlData.class);
		if (list.isEmpty() || "2".equals(list.get(0).getUploadStatus())) return 1;
		ApplySqlData data = list.get(0);
		// Passing -1 as the row id makes progress skip its database writes for apply rows.
		int rtn = send(-1, data.getTemplateID(), data.getApplyId(), data.getAnswerJson());
		if (rtn == 1) {
			ContentValues values = new ContentValues();
			values.put("uploadStatus", "2");
			DataSupport.update(ApplySqlData.class, values, data.getId());
			broadcast(Const.A_NEW_FLOWAPPLY_REFRESH);
			broadcast(Const.A_UPLOAD_SUCCESS);
		}
		return rtn;
	}

	/**
	 * taskRowId is the TaskSqlRunData id whose uploadProgress is kept, or -1 for a flow apply
	 * (keyId TEMPLATEID, subId APPLYID instead of TASKID, SAMPLEID). Returns 0 to stop all
	 * uploads (login needed or exit), 1 when sent and 2 when this row failed.
	 */
	private int send(int taskRowId, String keyId, String subId, String answer) {
		boolean isTask = taskRowId != -1;
		try {
			Map<String, String> srcs = HelpMethodUtils.findUploadSrcs(answer);
			JSONArray names = new JSONArray();
			for (String path : srcs.keySet()) {
				// A missing file fails the row before anything is sent; returning 2 still lets the
				// other rows upload.
				if (!new File(path).exists()) {
					broadcast(Const.A_SRC_LOST);
					return 2;
				}
				names.put(CommonUtils.getSrcName(path));
			}
			String body = new JSONObject().put("ANWSERJSON", answer).put("RESOURCEID", names).toString();
			int rtn = check(NetThread.submitPostData(url(isTask, 0, keyId, subId, null), body), Const.A_TEXT_UPLOAD_FAIL);
			// Progress counts the text, each file and the report as steps. With 3 files, all is 5:
			// 20, 40 and 60 are written before the three files, 80 before the report, and
			// uploadTask writes 100 on success. With no files, the only write is 50.
			int done = 1, all = srcs.size() + 2;
			for (String path : srcs.keySet()) {
				// Checked at the top, so a failed text post or earlier file stops before the next
				// file; the last file's result is checked after the loop.
				if (rtn != 1) return rtn;
				progress(taskRowId, done++ * 100 / all);
				if (isExit()) return 0;
				Map<String, File> files = new HashMap<String, File>();
				files.put(path, new File(path));
				rtn = check(NetThread.postFile(url(isTask, 1, keyId, subId, CommonUtils.getSrcName(path)),
						new HashMap<String, String>(), files, "BODY"), Const.A_SRC_UPLOAD_FAIL);
			}
			if (rtn != 1) return rtn;
			progress(taskRowId, done * 100 / all);
			// The report's check result is what the row returns.
			return check(NetThread.GetData(url(isTask, 2, keyId, subId, null)), Const.A_UPLOAD_FAIL);
		} catch (Exception e) {
			e.printStackTrace();
			broadcast(Const.A_UPLOAD_FAIL);
			return 2;
		}
	}

	/**
	 * step 0 text, 1 resource, 2 report; every request draws a new TOKEN.
	 */
	private String url(boolean isTask, int step, String keyId, String subId, String resourceId) {
		int token = app.getTOKEN();
		String t = token + "";
		String auth = MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd);
		if (step == 0) {
			return isTask ? Urls.UPLOADTASKTEXT(app.USER, t, app.CHECK, auth, keyId, subId)
					: Urls.FLOWAPPLYTEXTUPLOAD(app.USER, t, app.CHECK, auth, keyId, subId);
		} else if (step == 1) {
			// The task resource URL takes no subId; the apply one does.
			return isTask ? Urls.UPLOADTASKRESOURCE(app.USER, t, app.CHECK, auth, keyId, resourceId)
					: Urls.FLOWAPPLYRESOURCEUPLOAD(app.USER, t, app.CHECK, auth, keyId, subId, resourceId);
		}
		return isTask ? Urls.UPLOADTASKREPORT(app.USER, t, app.CHECK, auth, keyId, subId)
				: Urls.FLOWAPPLYUPLOADREPORT(app.USER, t, app.CHECK, auth, keyId, subId);
	}

	private int check(ResultStatusData rsd, String failAction) {
		// A null result or any HTTP status other than 200 falls through to the failure broadcast.
		if (rsd != null && rsd.getResponseCode() == 200) {
			if (rsd.isNeedLogin()) {
				// A login request takes priority over the return code and stops the batch with 0.
				sendBroadcast(new Intent(Const.A_LOGIN).putExtra("retCode", rsd.getRetCode()));
				return 0;
			}
			if (CheckUtils.checkRetCode(app, this, rsd.getRetCode())) return 1;
		}
		LogUtils.logD(TAG, failAction);
		broadcast(failAction);
		return 2;
	}

	private void progress(int taskRowId, int progress) {
		if (taskRowId == -1) return;
		ContentValues values = new ContentValues();
		values.put("uploadProgress", progress);
		DataSupport.update(TaskSqlRunData.class, values, taskRowId);
		broadcast(Const.A_TASKDATA_REFRESH);
	}

	/**
	 * Stops when the network is gone (broadcasting the interrupt) or the app is closing.
	 */
	private boolean isExit() {
		if (!NetUtils.isConnect(this)) {
			broadcast(Const.A_UPLOAD_INTERRUPT);
			return true;
		}
		return app.isExit;
	}

	private void broadcast(String action) {
		sendBroadcast(new Intent(action));
	}
}
