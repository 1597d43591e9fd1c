/*
 * Interprets server return codes against the status list held in AppApplication.statusDatas. Each
 * method scans that list in order and stops at the first entry whose code equals the given one.
 * checkRetCode decides whether a response counts as successful. For codes flagged as needing
 * login, it also opens a main or login screen. The other methods only read the matching entry's
 * login flag or message.
 */
package nortavio.ExeApp.utils;

import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.List;

import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.data.StatusData;
import nortavio.ExeApp.survey1.AppApplication;
import nortavio.ExeApp.survey1.LoginActivity;
import nortavio.ExeApp.survey1.MainActivity;

public class CheckUtils {
	private static String TAG = "CheckUtils";
	// 检查retCode状态信息
	 public static boolean checkRetCode(
				AppApplication mApplication, Context mContext, String retCode) {
			// Only the first entry whose code equals retCode decides the result; a code absent
			// from the list falls through to the final true.
			List<StatusData> statusDatas = mApplication.statusDatas;
			Iterator<StatusData> iterator = statusDatas.iterator();
			while (iterator.hasNext()) {
				StatusData statusData = iterator.next();
				if (statusData.getStatusCode().equals(retCode)) {
					LogUtils.logD(TAG, statusData.toString());
					if (statusData.isNeedLogin()) {// 需要登录
						// A login-required code always reports failure after redirecting.
						// isMainActivity picks the screen, and MainActivity receives the extra
						// mark set to 0.
						if (mApplication.isMainActivity) {
							Intent intent = new Intent(mContext,
									MainActivity.class);
							intent.putExtra("mark", 0);
							// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not
							// an Activity, such as an application context.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
						return false;
					} else {
						// Codes that need no login still count as failures when they are one of
						// these values. This test is reached only for codes present in
						// statusDatas, so a listed code missing from the list returns true.
						if (retCode.equals("3001")
								|| retCode.equals("3003")
								|| retCode.equals("4001")
								|| retCode.equals("4003")
								|| retCode.equals("4004")
								|| retCode.equals("4005")
								|| retCode.equals("4006")
								|| retCode.equals("5001")
								|| retCode.equals("9001")
								|| retCode.equals("9003")) {
							return false;
						} else {
							return true;
						}
					}
				}
			}
			return true;
		}

	 /**
	  * Returns the login flag of the first entry matching retCode, or false when none matches. The
	  * list comes through AppApplication.getInstance() rather than a passed-in application.
	  */
	 public static boolean isNeedLoginForCheck(String retCode) {
		List<StatusData> statusDatas = AppApplication.getInstance().statusDatas;
		Iterator<StatusData> iterator = statusDatas.iterator();
		while (iterator.hasNext()) {
			StatusData statusData = iterator.next();
			if (statusData.getStatusCode().equals(retCode)) {
				return statusData.isNeedLogin();
			}
		}
		return false;
	}

	 /**
	  * Returns the status message of the first matching entry, or an empty string for an unknown
	  * code.
	  */
	 public static String getRetMessage(String retCode) {
		List<StatusData> statusDatas = AppApplication.getInstance().statusDatas;
		Iterator<StatusData> iterator = statusDatas.iterator();
		while (iterator.hasNext()) {
			StatusData statusData = iterator.next();
			if (statusData.getStatusCode().equals(retCode)) {
				return statusData.getStatusInfo();
			}
		}
		return "";
	}
	
	/**
	 * Performs the same lookup and gives the same result as the one-argument overload.
	 */
	public static boolean isNeedLoginForCheck(String retCode,ResultStatusData resultStatusData) {
		List<StatusData> statusDatas = AppApplication.getInstance().statusDatas;
		Iterator<StatusData> iterator = statusDatas.iterator();
		while (iterator.hasNext()) {
			StatusData statusData = iterator.next();
			if (statusData.getStatusCode().equals(retCode)) {
				return statusData.isNeedLogin();
			}
		}
		return false;
	}
}
