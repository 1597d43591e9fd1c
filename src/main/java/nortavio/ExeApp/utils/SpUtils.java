/*
 * Thin wrappers that read and write string, boolean and int values in one private
 * SharedPreferences file. Every method opens the file by SP_NAME, so keys from all callers share
 * one namespace.
 */
package nortavio.ExeApp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
	/**
	 * Name of the single preferences file; changing it leaves earlier saved values unreachable.
	 */
	private static final String SP_NAME = "sp_i_score";
	/**
	 * Key names that callers pass to the getters and setters.
	 */
	public static final String SP_GUIDE = "sp_guide";
	public static final String SP_REMARK = "sp_remark";
	public static final String SP_AUTO_LOGIN = "autoLogin";
	public static final String SP_SERVICE = "sp_service";

	public static void setStringSp(Context mContext, String key, String value) {
		SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns a success flag, which is ignored here; the
		// boolean and int setters do the same.
		editor.commit();
	}

	public static String getStringSp(Context mContext, String key, String value) {
		SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// The caller's value is returned when key is absent. A key stored with another type makes
		// getString throw ClassCastException.
		return sp.getString(key, value);
	}

	public static String getStringSp(Context mContext, String key) {
		SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// A missing key reads as an empty string; getBooleanSp returns false and getIntSp returns
		// 0 in the same case.
		return sp.getString(key, "");
	}
	
	public static void setBooleanSp(Context mContext, String key, boolean value) {
		SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getBooleanSp(Context mContext, String key) {
		SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}
	
	public static void setIntSp(Context mContext, String key, int value) {
		SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static int getIntSp(Context mContext, String key) {
		SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}
}
