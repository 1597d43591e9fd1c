/*
 * Splash screen that resets first-run storage, loads the server address and a fixed status table
 * into the shared AppApplication, then after a one-second delay picks where to go. With auto-login
 * off it opens LoginActivity. With auto-login on it restores the most recently used AccountData
 * into the application fields: online it re-authenticates over HTTP and opens MainActivity with
 * the response, offline it opens MainActivity directly if the last online login is under a day
 * old. Every failing branch falls back to LoginActivity, and every branch finishes this activity.
 */
package nortavio.ExeApp.survey1;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.AccountData;
import nortavio.ExeApp.data.StatusData;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.SDUtils;
import nortavio.ExeApp.utils.SpUtils;
import nortavio.ExeApp.utils.TimeUtils;
import nortavio.ExeApp.utils.ToastErrorUtils;
import nortavio.ExeApp.utils.Urls;

/**
 * 应用启动界面
 */
public class LoadActivity extends BaseActivity {
	/**
	 * Set in onCreate and used as the Context for the temp-directory lookup after a successful
	 * online login.
	 */
	private  LoadActivity instance;
	private final int SPLASH_DISPLAY_LENGHT = 1000; // 延迟1秒
	static final String TAG = "LoadActivity";
	PushAgent mPushAgent ;
	/**
	 * Push registration id, read once in onCreate and sent as DEVICETOKEN with the auto-login
	 * request.
	 */
	String device_token="";
	AppApplication app;
	/**
	 * Runs the delayed routing decision; onDestroy clears it so nothing is launched after this
	 * screen is gone.
	 */
	private final Handler splashHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		device_token=UmengRegistrar.getRegistrationId(this);
		setContentView(R.layout.activity_load);
		
		
	}

	@Override
	public void initUI() {

	}

	@Override
	public void initValue() {
		// An empty "sp_remark" marks a first launch on this install; the marker is written right
		// after, so the storage wipe runs at most once until preferences are cleared.
		String remark= SpUtils.getStringSp(this,"sp_remark");
		if(TextUtils.isEmpty(remark)){//如果是新安装的 清空手机存储空间
			String folderPath = SDUtils.getBaseDiskDir(this);
			SDUtils.delFolder(folderPath);
		}
		SpUtils.setStringSp(this, "sp_remark","remark");
		
		// The saved server address, or Urls.defaultUrl when none was stored, is copied into
		// Urls.url here so it is already set when the delayed task sends the login request.
		String Service = SpUtils.getStringSp(this, "sp_service",Urls.defaultUrl);
		Urls.url = Service;
		app = (AppApplication) getApplication();
		
		// Fills app.statusDatas before the delayed task, so the table is ready whichever screen
		// opens next.
		setStatusData();
		
		splashHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				boolean isAutoLogin= SpUtils.getBooleanSp(LoadActivity.this, "autoLogin");
				if(isAutoLogin){
					//在线自动登录
					if (NetUtils.isConnect(LoadActivity.this)) {
						autoLogin();
					}
					//离线自动登录
					else { 
						autoOfflineLogin();
					}
				}else{
					startActivity(new Intent(LoadActivity.this,LoginActivity.class ));
					finish();
				}
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	@Override
	protected void onDestroy() {
		// Without this, pressing back during the one-second delay would still fire the runnable
		// and start LoginActivity or MainActivity from a destroyed activity.
		splashHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	
	/**
	 * 联网自动登录
	 */
	private void autoLogin() {
		// Copies the stored account into the application fields first, because the AUTH value
		// below is computed from those fields.
		AccountData accountData = getLastLogin();
		if(accountData != null){
			app.CHECK = accountData.getCode();
			app.USER = accountData.getUSER();
			app.pwd = accountData.getPwd();
			app.cusNo = accountData.getCusNo();
			if(accountData.isFlowIsShowPoint()){
				app.flowIsShowPoint = "1";
			}
			app.setToken(accountData.getTOKEN());
			
			// Read back through getTOKEN after setToken, so the value sent as TOKEN and hashed
			// into AUTH is the application's own form of the stored token.
			int TOKEN = app.getTOKEN();
			HttpUtils httpUtils = new HttpUtils(20000);
			// Sharing app.cookieStore lets later requests made through the same store reuse any
			// session cookie this login sets.
			httpUtils.configCookieStore(app.cookieStore);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("USER", app.USER);
			params.addQueryStringParameter("TOKEN", ""+TOKEN);
			params.addQueryStringParameter("CHECK", app.CHECK);
			params.addQueryStringParameter("AUTH",
					MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd));// 校验码
			params.addQueryStringParameter("CLIENTTIME", TimeUtils.getNowTimeForService());
			params.addQueryStringParameter("IMEI", CommonUtils.getIMEI(this));
			params.addQueryStringParameter("OS", "android");
			params.addQueryStringParameter("BRAND", Build.BRAND);
			params.addQueryStringParameter("TYPE", Build.MODEL);
			params.addQueryStringParameter("DEVICETOKEN", device_token);
			LogUtils.logD(TAG, "设备串号【"+device_token+"】");
			
			httpUtils.send(HttpRequest.HttpMethod.GET, Urls.AUTOLOGIN(), params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception, String msg) {
							ToastErrorUtils.Show(LoadActivity.this, exception,msg);
							startActivity(new Intent(LoadActivity.this,LoginActivity.class ));
							finish();
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								// Success depends on the RETCODE header, not the HTTP status; if
								// reading it or saving throws, the catch below sends the user to
								// LoginActivity instead.
								String retCode = responseInfo.getFirstHeader("RETCODE").getValue();
								boolean isNeedLogin = CheckUtils.isNeedLoginForCheck(retCode);
								if (isNeedLogin){
									startActivity(new Intent(LoadActivity.this,LoginActivity.class ));
								}else {
									boolean isCheck = CheckUtils.checkRetCode(app, LoadActivity.this, retCode);
									if (isCheck){
										// The account row is updated before MainActivity starts,
										// and the raw response is also passed along as the "data"
										// extra.
										saveInDB(responseInfo.result);
										deleteTaskDtTempDir();//删除临时文件（用于拍照的照片）
										Intent intent = new Intent(LoadActivity.this, MainActivity.class);
										intent.putExtra("data", responseInfo.result);
										startActivity(intent);
									}else {
										startActivity(new Intent(LoadActivity.this,LoginActivity.class ));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								startActivity(new Intent(LoadActivity.this,LoginActivity.class ));
							}
							// Runs after every success branch, including the exception path, so
							// the splash never stays on the back stack.
							finish();
						}
					});

		}else{
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	/**
	 * 删除临时文件（用于拍照的照片）
	 */
	private void deleteTaskDtTempDir(){
		File file = new File(SDUtils.getTaskDtTempDir(instance));
		SDUtils.DeleteFile(file);
	}
	
	private void saveInDB(String result){
		// Matches the account by app.USER and updates only the first row found; with no matching
		// row nothing is saved.
		List<AccountData> accountDatas = DataSupport.where("USER = ?",app.USER).find(AccountData.class);
		if (accountDatas.size() > 0) {
			
			String appMenu = "";
			String orgList = "";
			try {
				JSONObject json= new JSONObject(result);
				// If "DATA" or "ORGLIST" is missing or malformed, the JSONException leaves the
				// not-yet-parsed values as empty strings, and those empties are still written
				// below.
				JSONArray data = json.getJSONArray("DATA"); // 应用菜单
				if(data.length() > 0){
					appMenu = data.getJSONObject(0).getString("APPMENU");
				}
				orgList = json.getString("ORGLIST");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(accountDatas.get(0).isFlowIsShowPoint()){
				app.flowIsShowPoint = "1";
				app.setAccount();
			}
			
			ContentValues values = new ContentValues();
			// lastLoginTime is what getLastLogin orders by, and onLineLoginTime is the reference
			// for the 24-hour offline limit in autoOfflineLogin.
			values.put("lastLoginTime", System.currentTimeMillis()+"");
			values.put("onLineLoginTime", (long) System.currentTimeMillis());
			// Moves the previous "current" login time into theLastLoginTime before overwriting
			// theCurrentLoginTime, keeping one step of history.
			values.put("theLastLoginTime", accountDatas.get(0).getTheCurrentLoginTime());
			values.put("theCurrentLoginTime", TimeUtils.getNowTime());
			values.put("appMenu",appMenu);
			values.put("orgList",orgList);
			DataSupport.update(AccountData.class, values,
					accountDatas.get(0).getId());
			
		}
	}

	/**
	 * 离线自动登录
	 */
	private void autoOfflineLogin() {
		AccountData accountData = getLastLogin();
		if(accountData != null){
			
			// 86,400,000 ms is 24 hours: an account last logged in online 25 hours ago gives
			// 90,000,000, which is over the limit, so the user must log in again.
			if((System.currentTimeMillis()-accountData.getOnLineLoginTime()) > 86400000){
				Toast.makeText(this, R.string.off_login_timeout, Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			}
			else{
				if(accountData.isFlowIsShowPoint()){
					app.flowIsShowPoint = "1";
				}
				
				app.USER = accountData.getUSER();
				app.pwd = accountData.getPwd();
				app.CHECK = accountData.getCode();
				app.cusNo = accountData.getCusNo();
				app.setToken(accountData.getTOKEN());
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
		}else{
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}
	
	/**
	 * 获取最近一次登录的信息
	 * @return
	 */
	private AccountData getLastLogin(){
		// The newest row by lastLoginTime is treated as the account to restore; an empty table
		// yields null, which both auto-login paths turn into LoginActivity.
		List<AccountData> accountDatas = DataSupport.order("lastLoginTime desc").find(AccountData.class);
		if (accountDatas.size() > 0) {
			return accountDatas.get(0);
		}
		return null;
	}
	private void setStatusData(){
		// Built fresh on each launch; clearing app.statusDatas before adding prevents duplicates
		// when the splash runs again in the same process. Only codes 1001 to 1006 are created with
		// the flag set to true.
		List<StatusData> statusDatas = new ArrayList<StatusData>();

		statusDatas.add(new StatusData("1000", getString(R.string.status_1), false));
		statusDatas.add(new StatusData("1001", getString(R.string.status_2), true));
		statusDatas.add(new StatusData("1002", getString(R.string.status_3), true));
		statusDatas.add(new StatusData("1003", getString(R.string.status_4), true));
		statusDatas.add(new StatusData("1004", getString(R.string.status_5), true));
		statusDatas.add(new StatusData("1005", getString(R.string.status_6), true));
		statusDatas.add(new StatusData("1006", getString(R.string.status_7), true));

		statusDatas.add(new StatusData("2000", getString(R.string.status_8), false));
		statusDatas.add(new StatusData("2001", getString(R.string.status_9), false));
		statusDatas.add(new StatusData("2002", getString(R.string.status_10), false));
		statusDatas.add(new StatusData("2003", getString(R.string.status_11), false));
		statusDatas.add(new StatusData("2004", getString(R.string.status_12), false));
		
		statusDatas.add(new StatusData("3000", getString(R.string.status_13), false));
		statusDatas.add(new StatusData("3001", getString(R.string.status_14), false));
		statusDatas.add(new StatusData("3002", getString(R.string.status_15), false));
		statusDatas.add(new StatusData("3003", getString(R.string.status_16), false));
		
		statusDatas.add(new StatusData("4000", getString(R.string.status_17), false));
		statusDatas.add(new StatusData("4001", getString(R.string.status_18), false));
		statusDatas.add(new StatusData("4002", getString(R.string.status_19), false));
		statusDatas.add(new StatusData("4003", getString(R.string.status_20), false));
		statusDatas.add(new StatusData("4004", getString(R.string.status_21), false));
		statusDatas.add(new StatusData("4005", getString(R.string.status_22), false));
		statusDatas.add(new StatusData("4006", getString(R.string.status_23), false));
		
		statusDatas.add(new StatusData("5000", getString(R.string.status_24), false));
		statusDatas.add(new StatusData("5001", getString(R.string.status_25), false));
		
		statusDatas.add(new StatusData("9000", getString(R.string.status_26), false));
		statusDatas.add(new StatusData("9001", getString(R.string.status_27), false));
		statusDatas.add(new StatusData("9002", getString(R.string.status_28), false));
		statusDatas.add(new StatusData("9003", getString(R.string.status_29), false));
		
		app.statusDatas.clear();
		app.statusDatas.addAll(statusDatas);
	}
}
