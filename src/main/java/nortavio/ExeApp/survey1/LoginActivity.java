/*
 * Drives the sign-in screen, with an online path that makes three chained HTTP calls and an
 * offline path checked against locally stored accounts. Online sign-in runs in order: a captcha
 * image download (which also captures the server session cookies), a token request that sends
 * those cookies back, and a manual login that sends the same cookies plus device details. On
 * success the account row is inserted or updated through LitePal, the task temp folder is cleared,
 * and the next screen receives the raw login JSON. The shared application object holds the
 * cookies, token, user fields and status-code table read by the later steps.
 */
package nortavio.ExeApp.survey1;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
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
 * Hosts the login UI and writes login state into AppApplication so that later screens can read it.
 */
public class LoginActivity extends BaseActivity {
	private final String TAG = "LoginActivity";
	/**
	 * Static handle to the live activity; the callbacks and the preference read in login() use it,
	 * and onDestroy clears it.
	 */
	public static LoginActivity instance = null;
	/*
	 * 布局
	 */
	RelativeLayout codeLayout;
	LinearLayout serviceLayout,accountLayout;
	ImageView securityImageView,setServiceImageView,dropImageView;
	TextView errorTextView;
	EditText serviceEditTextView, accountEditText, pwdEditText,
			securityEditText;
	CheckBox autoLoginCheckBox;
	Button loginButton, sureButton, cancelButton;
	AppApplication app;
	ProgressDialog pd;
	/**
	 * Last values read from the input fields by offlineLogin or getToken; login() reuses them
	 * after the token arrives.
	 */
	String USER, pwd, CHECK;
	List<AccountData> accountDatas;
	/**
	 * Account names in the same order as accountDatas, most recent first; both the drop-down
	 * adapter and its click handler index into this list.
	 */
	List<String> accounts = new ArrayList<String>();
	PushAgent mPushAgent;
	/**
	 * Push registration id captured once in onCreate and sent as DEVICETOKEN in login().
	 */
	String device_token = "";
	PopupWindow popupWindow;
	
	/**
	 * Connection timeout in milliseconds passed to HttpUtils for the token and login requests; the
	 * captcha download uses the library default.
	 */
	private final int connectTimeOut = 8000;
	ImageView showImageView;
	/**
	 * Toggled by the eye icon; showOrHidePwd reads it to choose the icon and the transformation.
	 */
	boolean isShowPwd = false;//false不显示，true显示
	
	/**
	 * Sets the layout and the push registration id before the base class's onCreate runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		instance = LoginActivity.this;
		//umeng推送----begin
		mPushAgent = PushAgent.getInstance(instance);
		mPushAgent.enable();
		device_token = UmengRegistrar.getRegistrationId(instance);
		//umeng推送----end
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Clears the static handle only if it still points at this activity, so a newer login
		// screen keeps its reference.
		if (instance == LoginActivity.this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Looks up the views and routes every clickable one to the single shared listener.
	 */
	@Override
	public void initUI() {
		errorTextView = (TextView) findViewById(R.id.errorTextView);
		dropImageView = (ImageView) findViewById(R.id.dropImageView);
		dropImageView.setOnClickListener(onclickListener);
		securityImageView = (ImageView) findViewById(R.id.securityImageView);
		setServiceImageView = (ImageView) findViewById(R.id.setServiceImageView);
		setServiceImageView.setOnClickListener(onclickListener);
		accountEditText = (EditText) findViewById(R.id.accountEditText);
		pwdEditText = (EditText) findViewById(R.id.pwdEditText);
		securityEditText = (EditText) findViewById(R.id.securityEditText);
		serviceEditTextView = (EditText) findViewById(R.id.serviceEditTextView);
		autoLoginCheckBox = (CheckBox) findViewById(R.id.autoLoginCheckBox);
		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(onclickListener);
		sureButton = (Button) findViewById(R.id.sureButton);
		sureButton.setOnClickListener(onclickListener);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(onclickListener);
		serviceLayout = (LinearLayout) findViewById(R.id.serviceLayout);
		accountLayout = (LinearLayout)findViewById(R.id.accountLayout);
		codeLayout = (RelativeLayout)findViewById(R.id.codeLayout);
		codeLayout.setOnClickListener(onclickListener);
		showImageView = (ImageView)findViewById(R.id.showImageView);
		showImageView.setOnClickListener(onclickListener);
	}

	@Override
	public void initValue() {
		// 获取app的对象
		app = (AppApplication) getApplication();
		// Fills the status-code table first, because login() checks each response code against it.
		setStatusData();
		// 加载已保存的帐号，最近登录的在前
		accountDatas = DataSupport.order("lastLoginTime desc").find(
				AccountData.class);
		for (AccountData accountData : accountDatas) {
			accounts.add(accountData.getUSER());
		}
		// Restores the auto-login checkbox from the value saved after the last successful online
		// login.
		boolean is = SpUtils.getBooleanSp(this, "autoLogin");
		autoLoginCheckBox.setChecked(is);
		// Pre-fills the most recently used account; with no saved accounts the field stays empty.
		if (accounts.size() > 0) {
			accountEditText.setText(accounts.get(0));
		}
	}

	/**
	 * One listener switches on the view id, so any new clickable view must also get a case here.
	 */
	View.OnClickListener onclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.loginButton:
				// Without a network connection the login button falls back to the offline check
				// against stored accounts.
				if (NetUtils.isConnect(LoginActivity.this)) {
					// 获取令牌并登录
					getToken();
				} else {
					offlineLogin();
				}
				break;
			case R.id.cancelButton:
				serviceLayout.setVisibility(ListView.GONE);
				break;
			case R.id.sureButton:
				setService();
				break;
			case R.id.setServiceImageView:
				SetServiceClick();
				break;
			case R.id.codeLayout:
				// Tapping the captcha area fetches a fresh image, which needs a network
				// connection.
				if (NetUtils.isConnect(LoginActivity.this)) {
					getSecurityPic();
				} else {
					Toast.makeText(LoginActivity.this,
							R.string.login_off_open_net, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.showImageView:
				//显示和隐藏密码
				if (isShowPwd) {//如果显示就设置为隐藏
					// Flips the flag before showOrHidePwd runs, so each tap alternates between
					// masked and plain text.
					isShowPwd = false;
				} else {//如果隐藏就设置为显示
					isShowPwd = true;
				}
				showOrHidePwd();
				break;
			case R.id.dropImageView:
				showAccounts();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 显示和隐藏密码
	 */
	private void showOrHidePwd() {
		// HideReturnsTransformationMethod shows the characters as typed, while
		// PasswordTransformationMethod masks them.
		if (isShowPwd) {//显示
			showImageView.setImageDrawable(getResources().getDrawable(R.drawable.show_pwd));
			pwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {//隐藏
			showImageView.setImageDrawable(getResources().getDrawable(R.drawable.hide_pwd));
			pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	/**
	 * 离线登录
	 */
	private void offlineLogin() {
		// 得到输入的帐号,密码
		USER = accountEditText.getText().toString().trim();
		// Offline login accepts a stored account only if the user name and password both match
		// exactly and the last online login was no more than 24 hours ago. Any failed check shows
		// a toast and stops.
		pwd = pwdEditText.getText().toString().trim();

		// 空值判断
		if (TextUtils.isEmpty(USER)) {
			Toast.makeText(this, R.string.account_null, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, R.string.pwd_null, Toast.LENGTH_SHORT).show();
			return;
		}

		// With no stored accounts there is nothing to match against, so offline login cannot
		// succeed.
		if (accountDatas == null || accountDatas.size() == 0) {
			Toast.makeText(this, R.string.login_accounts_null,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 验证帐号和密码
		for (AccountData accountData : accountDatas) {
			// Checks the stored rows in turn; the first row whose name and password both match
			// decides the outcome, and if none match the error toast below is shown.
			if (accountData.getUSER().equals(USER)) {
				if (accountData.getPwd().equals(pwd)) {
					// 距离上次在线登录时间如果超过一天，就不让离线登录了
					if (System.currentTimeMillis()
							- accountData.getOnLineLoginTime() > 24 * 60 * 60
							* 1000) {
						// The limit is 86,400,000 ms. A last online login 25 hours ago gives
						// 90,000,000 ms, which is over the limit, so the login is refused.
						Toast.makeText(this, R.string.off_login_timeout,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// 离线登录成功，回填数据
					app.USER = USER;
					// Copies the stored captcha code and customer number into the app, as the
					// online path would, so that later screens work offline.
					app.pwd = pwd;
					app.CHECK = accountData.getCode();
					app.cusNo = accountData.getCusNo();
					if (accountData.isFlowIsShowPoint()) {
						app.flowIsShowPoint = "1";
					}
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					// Unlike the online path, the activity is not finished here, and the app keeps
					// a reference to it in loginAct.
					app.loginAct = LoginActivity.this;
					return;
				}
			}
		}
		// Reached when no stored row has both the same name and the same password.
		Toast.makeText(this, R.string.off_login_error, Toast.LENGTH_SHORT)
				.show();
	}
	
	/**
	 * Builds a new drop-down of saved accounts under the account row each time it is called;
	 * picking an entry closes it and fills the account field.
	 */
	private void showAccounts(){
		// 布局管理器
		View view = LayoutInflater.from(this)
				.inflate(R.layout.pop_account, null);
		// popupWindow：参数1：View视图布局；参数2参数3：指定大小的；参数4：能否获取焦点（不能选择和移动它）；
		popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		// 背景
		BitmapDrawable iconDrawable = new BitmapDrawable();
		// Gives the popup a background, which Android needs before outside touches and the back
		// key can dismiss it.
		popupWindow.setBackgroundDrawable(iconDrawable);
		// 设置点屏幕边其他地方popWindow会消失
		popupWindow.setOutsideTouchable(true);
		// 设置能获取焦点，按返回键的时候，会去掉popWindow
		popupWindow.setFocusable(true);
		// 显示位置
		popupWindow.showAsDropDown(accountLayout);
		// 初始化布局控件
		ListView accountListView = (ListView) view
				.findViewById(R.id.accountListView);
		// The adapter wraps the same accounts list that the click handler reads, so a position
		// maps directly to an account name.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.item_account, accounts);
		accountListView.setAdapter(arrayAdapter);
		accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// Only the account field is filled; the password must still be typed.
				accountEditText.setText(accounts.get(position));
			}
		});
	}
	/**
	 * 设置服务
	 */
	private void SetServiceClick() {
		// Opens the server panel, pre-filled with the saved address or the default when none has
		// been saved.
		serviceLayout.setVisibility(LinearLayout.VISIBLE);
		String Service = SpUtils.getStringSp(this, "sp_service",Urls.defaultUrl);
		serviceEditTextView.setText(Service);
	}

	private void setService() {
		String Service = serviceEditTextView.getText().toString().trim();
		int indexH = Service.indexOf("http://");
		if (indexH == 0) {
			errorTextView.setVisibility(ListView.GONE);
			serviceLayout.setVisibility(ListView.GONE);
			// Updates the address used by the current session and also saves it, so the next
			// launch restores it.
			Urls.url = Service;
			// 保存文件
			SpUtils.setStringSp(this, "sp_service", Service);
		} else {
			errorTextView.setVisibility(ListView.VISIBLE);
		}
	}

	private void getSecurityPic() {
		// An empty server address blocks the request before any network call is made.
		if (TextUtils.isEmpty(Urls.url)) {
			Toast.makeText(this, R.string.service_null, Toast.LENGTH_SHORT)
					.show();
		} else {
			// These locals shadow the fields, so the fields stay unchanged until getToken reads
			// the inputs again.
			String USER = accountEditText.getText().toString().trim();
			String pwd = pwdEditText.getText().toString().trim();
			if (TextUtils.isEmpty(USER)) {
				Toast.makeText(this, R.string.account_null, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, R.string.pwd_null, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// 提示获取验证码
			pd = ProgressDialog.show(this, "", getString(R.string.get_security));
			// 下载验证码图片
			String path = SDUtils.getDiskDir(this) + "/" + "securityPic.jpg";

			// This client's cookie store is saved to the app after the download, and the token and
			// login requests send it back, so this captcha request must come first.
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("USER", USER);
			// The captcha request signs with the app's default token and check values, because the
			// user's typed code is not needed yet.
			params.addQueryStringParameter("TOKEN", app.defaultToken + "");
			params.addQueryStringParameter("CHECK", app.defaultCheck + "");
			params.addQueryStringParameter(
					"AUTH",
					MD5Utils.getAUTH(app.defaultCheck + "", USER,
							app.defaultToken, pwd));

			LogUtils.logD(TAG, Urls.GETCHECK() + "?USER=" + USER + "&TOKEN="
					+ app.defaultToken + "&CHECK=" + app.defaultCheck);

			// Each fetch overwrites the same securityPic.jpg in the app's disk folder, and
			// onSuccess decodes that file.
			httpUtils.download(Urls.GETCHECK(), path, params,
					new RequestCallBack<File>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// 取消对话框
							if (pd != null) {
								pd.dismiss();
							}
							ToastErrorUtils.Show(LoginActivity.this, arg0, arg1);
						}

						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							try {
								if (pd != null) {
									pd.dismiss();
								}
								// The cast assumes xUtils hands back a DefaultHttpClient; any
								// exception thrown here, or a missing RETCODE header, lands in the
								// catch below.
								DefaultHttpClient dh = (DefaultHttpClient) httpUtils
										.getHttpClient();
								// Stores the whole cookie store for the later requests, and
								// separately keeps the JSESSIONID value if present; without it the
								// app's JSESSIONID is left as it was.
								app.cookieStore = dh.getCookieStore();

								List<Cookie> cookies = dh.getCookieStore()
										.getCookies();
								// cookies解析
								for (int i = 0; i < cookies.size(); i++) {
									if ("JSESSIONID".equals(cookies.get(i)
											.getName())) {
										app.JSESSIONID = cookies.get(i)
												.getValue();
										break;
									}
								}
								// header解析
								String retCode = arg0.getFirstHeader("RETCODE")
										.getValue();
								// CheckUtils decides from the header code whether the request
								// succeeded; only then is the downloaded file shown as the
								// captcha.
								boolean isCheck = CheckUtils.checkRetCode(app,
										LoginActivity.this, retCode);
								if (isCheck) {
									securityImageView
											.setImageBitmap(BitmapFactory
													.decodeFile(path));
									return;
								} else {
									// A rejected code is reported as a wrong name or password, and
									// the old image stays on screen.
									Toast.makeText(
											LoginActivity.instance,
											getString(R.string.nameorpwd_is_error),
											Toast.LENGTH_SHORT).show();
									return;
								}
							} catch (Exception e) {
								// Any exception while reading the cookies or headers is reported
								// as a missing header.
								e.printStackTrace();
								Toast.makeText(LoginActivity.this, R.string.no_header, Toast.LENGTH_LONG).show();
							}
						}
					});
		}
	}

	/**
	 * Reads and checks the three inputs, stores them in the app, then requests a session token
	 * using the captcha cookies. A valid token triggers login().
	 */
	private void getToken() {
		if (TextUtils.isEmpty(Urls.url)) {
			Toast.makeText(this, R.string.service_null, Toast.LENGTH_SHORT)
					.show();
		} else {
			// 得到输入的帐号,密码，验证码
			USER = accountEditText.getText().toString().trim();
			pwd = pwdEditText.getText().toString().trim();
			CHECK = securityEditText.getText().toString().trim();

			// 空值判断
			if (TextUtils.isEmpty(USER)) {
				Toast.makeText(this, R.string.account_null, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, R.string.pwd_null, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (TextUtils.isEmpty(CHECK)) {
				Toast.makeText(this, R.string.security_null, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// 回填验证码和帐号
			app.CHECK = CHECK;
			// The user, password and check code are written to the app before the request, so they
			// stay there even if the request fails.
			app.USER = USER;
			app.pwd = pwd;
			// 弹出
			pd = ProgressDialog.show(this, "", getString(R.string.loging));

			// A cache expiry of 0 keeps xUtils from answering these GET requests from its cache,
			// so each call reaches the server.
			HttpUtils httpUtils = new HttpUtils(connectTimeOut);
			// 附带cookie
			httpUtils.configDefaultHttpCacheExpiry(0L);
			// Reuses the cookie store saved by getSecurityPic; if no captcha has been fetched in
			// this session, this carries whatever the app already held.
			httpUtils.configCookieStore(app.cookieStore);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("USER", USER);
			params.addQueryStringParameter("TOKEN", app.defaultToken + "");
			params.addQueryStringParameter("CHECK", CHECK);
			params.addQueryStringParameter("AUTH",
					MD5Utils.getAUTH(CHECK, USER, app.defaultToken, pwd));

			LogUtils.logD(TAG, Urls.GETTOKEN() + "?USER=" + USER + "&TOKEN="
					+ app.defaultToken + "&CHECK=" + CHECK);

			httpUtils.send(HttpRequest.HttpMethod.GET, Urls.GETTOKEN(), params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// 取消对话框
							if (pd != null)
								pd.dismiss();
							ToastErrorUtils.Show(LoginActivity.this, arg0, arg1);
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								if (pd != null)
									pd.dismiss();
								
								// A response without a RETCODE header is reported and login stops,
								// and the progress dialog is already dismissed.
								if (arg0.getFirstHeader("RETCODE") == null) {
									Toast.makeText(LoginActivity.this, R.string.no_header, Toast.LENGTH_LONG).show();
								} else {
									// header解析
									String retCode = arg0.getFirstHeader("RETCODE").getValue();
									boolean isCheck = CheckUtils.checkRetCode(app,LoginActivity.this, retCode);
									if (isCheck) {
										// The body must be a JSON object with a TOKEN field whose
										// text is an integer; otherwise an exception goes to the
										// catch.
										JSONObject jsonObject = new JSONObject(arg0.result);
										String TOKEN = jsonObject.getString("TOKEN");
										LogUtils.logD(TAG, "获取令牌:" + TOKEN);
										
										// Restores the flow marker from a stored row for this
										// user; with no stored row, flowIsShowPoint is left
										// unchanged.
										List<AccountData> accountDatas = DataSupport.where("USER = ?",app.USER).find(AccountData.class);
										// 判断该用户是否有标志流程
										if (accountDatas.size() > 0) {
											if (accountDatas.get(0).isFlowIsShowPoint()) {// true，表示有
												app.flowIsShowPoint = "1";
											}
										}
										// Integer.valueOf fails on a non-numeric or overflowing
										// token, and that failure is reported as a wrong code.
										app.setToken(Integer.valueOf(TOKEN));
										// 登陆
										login();
									} else {
										// A rejected RETCODE at this step is reported as a wrong
										// captcha entry.
										Toast.makeText(LoginActivity.this,R.string.input_code_is_error,Toast.LENGTH_SHORT).show();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(LoginActivity.this,R.string.input_code_is_error,Toast.LENGTH_SHORT).show();
							}
						}
					});
		}

	}

	/**
	 * Sends the final login with the new token, the device details and the same cookies. On
	 * success it saves the account and moves on to the guide or main screen, then finishes this
	 * activity.
	 */
	private void login() {
		// The token stored by getToken replaces the default token, both in the query and in the
		// AUTH signature.
		int TOKEN = app.getTOKEN();
		HttpUtils httpUtils = new HttpUtils(connectTimeOut);
		// 附带cookie
		httpUtils.configDefaultHttpCacheExpiry(0L);
		// The same cookies as the earlier steps, so the server sees one session across all three
		// requests.
		httpUtils.configCookieStore(app.cookieStore);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("USER", USER);
		params.addQueryStringParameter("TOKEN", "" + TOKEN);
		params.addQueryStringParameter("CHECK", CHECK);
		params.addQueryStringParameter("AUTH",
				MD5Utils.getAUTH(CHECK, USER, TOKEN, pwd));

		params.addQueryStringParameter("CLIENTTIME",
				TimeUtils.getNowTimeForService());
		// 增加设备信息
		params.addQueryStringParameter("IMEI", CommonUtils.getIMEI(this));
		params.addQueryStringParameter("OS", "android " + Build.VERSION.RELEASE);
		params.addQueryStringParameter("BRAND", Build.BRAND);
		params.addQueryStringParameter("TYPE", Build.MODEL);
		// An empty string is sent if the push registration id was not yet available in onCreate.
		params.addQueryStringParameter("DEVICETOKEN", device_token);
		
		LogUtils.logD(TAG, "设备串号【"+device_token+"】");

		LogUtils.logD(TAG, Urls.GETTOKEN() + "?USER=" + USER + "&TOKEN=" + TOKEN
				+ "&CHECK=" + CHECK);
		// Reuses the progress dialog opened by getToken; every outcome below dismisses it.
		httpUtils.send(HttpRequest.HttpMethod.GET, Urls.MANUALLOGIN(), params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// 取消对话框
						if (pd != null)
							pd.dismiss();
						ToastErrorUtils.Show(LoginActivity.this, arg0, arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							// 取消对话框
							if (pd != null)
								pd.dismiss();
							// header解析
							// retcode
							if (arg0.getFirstHeader("RETCODE") != null) {
								String retCode = arg0.getFirstHeader("RETCODE")
										.getValue();
								// If the code matches any entry in the status table other than
								// "2002", login stops silently and stays on this screen. An
								// unknown code, or "2002", falls through to parsing. Example:
								// "1001" is in the table and stops; "7777" is not in the table and
								// continues.
								for (StatusData statusData : app.statusDatas) {
									// 返回已知状态码时停止登录，2002除外
									if (statusData.getStatusCode().equals(
											retCode)) {
										if (!statusData.getStatusCode().equals("2002")) {
											// 当前界面不消失
											return;
										}
									}
								}
								System.out.println(arg0.result);
								LogUtils.logD(TAG, Urls.MANUALLOGIN()
										+ ", result:" + arg0.result);
								// ------------------------------获取记录数据------------------------------
								JSONObject jsonObject = new JSONObject(arg0.result);
								// DATA must be an array; an empty array leaves cusNo empty, and
								// only the first element is read.
								JSONArray jsonArray = jsonObject.getJSONArray("DATA");
								String cusNo = "";
								if (jsonArray.length() > 0) {
									JSONObject jsonObjectTemp = jsonArray.getJSONObject(0);
									// 获取登录用户的主体编号
									cusNo = jsonObjectTemp.getString("CUSNO");
								}
								// 需要存入表中
								saveInDB(LoginActivity.this.USER,LoginActivity.this.pwd,LoginActivity.this.CHECK,cusNo,arg0.result);
								// The account is saved and the temp folder cleared before
								// navigating, so the next screen sees the updated row and an empty
								// folder.
								deleteTaskDtTempDir();
								// 进入主页面
								if (autoLoginCheckBox.isChecked()) {
									SpUtils.setBooleanSp(LoginActivity.this,"autoLogin", true);
								} else {
									SpUtils.setBooleanSp(LoginActivity.this,"autoLogin", false);
								}
								// The guide screen opens unless the sp_guide preference is true;
								// both targets receive the full login JSON under "data".
								boolean isShowGuide = SpUtils.getBooleanSp(instance, "sp_guide");
								
								if (!isShowGuide) {
									Intent intent = new Intent(LoginActivity.this,GuideActivity.class);
									intent.putExtra("data", arg0.result);
									startActivity(intent);
								} else {
									Intent intent = new Intent(LoginActivity.this,MainActivity.class);
									intent.putExtra("data", arg0.result);
									startActivity(intent);
								}
								// The app keeps a reference to this activity in loginAct even
								// though it finishes right after.
								app.loginAct = instance;
								finish();
							} else {
								// A success response without a RETCODE header does not log in.
								Toast.makeText(LoginActivity.this,R.string.no_header, Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// JSON errors, such as a missing DATA or CUSNO, end here, and the user
							// stays on the login screen.
							Toast.makeText(LoginActivity.this, R.string.login_error, Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	/**
	 * 保存或更新登录帐号的信息
	 * 
	 * @param USER
	 * @param pwd
	 * @param CHECK
	 * @param cusNo
	 * @param resultJson
	 */
	private void saveInDB(String USER, String pwd, String CHECK, String cusNo,
			String resultJson) {
		// Sets cusNo on the app before the database work, so it holds even if parsing below fails.
		app.cusNo = cusNo;
		///////////////////////////
		String appMenu = "";
        String orgList = "";
		// A parse failure leaves appMenu and orgList empty, or only appMenu set, but the row is
		// still saved with those values.
		try {
			JSONObject json = new JSONObject(resultJson);
			JSONArray data = json.getJSONArray("DATA");
			// APPMENU comes from the first DATA element, while ORGLIST is read from the top level
			// of the response.
			if(data.length()>0){
				appMenu = data.getJSONObject(0).getString("APPMENU");
			}
			orgList = json.getString("ORGLIST");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//////////////////////////////////////
		// 获取数据库保存的数据
		List<AccountData> accountDatas = DataSupport.where("USER = ?", USER)
				.find(AccountData.class);
		// 如果该帐号已存在，仅更新数据
		if (accountDatas.size() > 0) {
			// Matches on the exact user name; if several rows match, only the first is updated.
			ContentValues values = new ContentValues();
			// lastLoginTime is stored as millisecond text, and initValue sorts accounts on it for
			// the drop-down.
			values.put("lastLoginTime", System.currentTimeMillis() + "");
			// The offline login window is measured from this timestamp, so each online login
			// starts a new 24-hour period.
			values.put("onLineLoginTime", System.currentTimeMillis());
			values.put("pwd", pwd);
			values.put("code", CHECK);
			// Moves the previous current-login time into the last-login slot before replacing it,
			// keeping one step of history.
			values.put("theLastLoginTime", accountDatas.get(0)
					.getTheCurrentLoginTime());
			values.put("theCurrentLoginTime", TimeUtils.getNowTime());
			values.put("cusNo", cusNo);
			values.put("appMenu", appMenu);
			values.put("orgList", orgList);
			// Only the columns in the ContentValues change, so other fields such as the flow
			// marker keep their stored values.
			DataSupport.update(AccountData.class, values,
					accountDatas.get(0).getId());
		} else {
			// 如果当前登录用户不存在，新增数据
			AccountData accountData = new AccountData();
			// A new row has no previous login time, so theLastLoginTime is left unset.
			accountData.setUSER(USER);
			accountData.setLastLoginTime(System.currentTimeMillis() + "");
			accountData.setOnLineLoginTime(System.currentTimeMillis());
			accountData.setPwd(pwd);
			accountData.setCode(CHECK);
			accountData.setTheCurrentLoginTime(TimeUtils.getNowTime());
			accountData.setCusNo(cusNo);
			accountData.setAppMenu(appMenu);
			accountData.setOrgList(orgList);
			// 保存数据
			accountData.save();
			// 判断该用户是否有标志流程
			if (accountData.isFlowIsShowPoint()) {// true，表示有
				app.flowIsShowPoint = "1";
			}
			// setAccount is called only when a new account row is inserted, not on update.
			app.setAccount();// 新增设置
		}
	}

	/**
	 * 登录后清空上一次缓存的任务临时文件
	 */
	private void deleteTaskDtTempDir() {
		// Deletes the task temp directory for this app via SDUtils, so no task files carry over
		// from an earlier login.
		File file = new File(SDUtils.getTaskDtTempDir(instance));
		SDUtils.DeleteFile(file);
	}

	/**
	 * Builds the code-to-message table, with a boolean for each code, that login() checks response
	 * codes against.
	 */
	private void setStatusData() {
		/* 1-先添加更新状态工单流程结点 */
		List<StatusData> statusDatas = new ArrayList<StatusData>();
		statusDatas
				.add(new StatusData("1000", getString(R.string.status_1), false));
		statusDatas
				.add(new StatusData("1001", getString(R.string.status_2), true));
		statusDatas
				.add(new StatusData("1002", getString(R.string.status_3), true));
		statusDatas
				.add(new StatusData("1003", getString(R.string.status_4), true));
		statusDatas
				.add(new StatusData("1004", getString(R.string.status_5), true));
		statusDatas
				.add(new StatusData("1005", getString(R.string.status_6), true));
		statusDatas
				.add(new StatusData("1006", getString(R.string.status_7), true));
		/* 2-格式错误 */
		statusDatas
				.add(new StatusData("2000", getString(R.string.status_8), false));
		statusDatas
				.add(new StatusData("2001", getString(R.string.status_9), false));
		statusDatas
				.add(new StatusData("2002", getString(R.string.status_10), false));
		statusDatas
				.add(new StatusData("2003", getString(R.string.status_11), false));
		statusDatas
				.add(new StatusData("2004", getString(R.string.status_12), false));
		/* 3-service执行状态码 */
		statusDatas
				.add(new StatusData("3000", getString(R.string.status_13), false));
		statusDatas
				.add(new StatusData("3001", getString(R.string.status_14), false));
		statusDatas
				.add(new StatusData("3002", getString(R.string.status_15), false));
		statusDatas
				.add(new StatusData("3003", getString(R.string.status_16), false));
		/* 4-数据库执行失败 */
		statusDatas
				.add(new StatusData("4000", getString(R.string.status_17), false));
		statusDatas
				.add(new StatusData("4001", getString(R.string.status_18), false));
		statusDatas
				.add(new StatusData("4002", getString(R.string.status_19), false));
		statusDatas
				.add(new StatusData("4003", getString(R.string.status_20), false));
		statusDatas
				.add(new StatusData("4004", getString(R.string.status_21), false));
		statusDatas
				.add(new StatusData("4005", getString(R.string.status_22), false));
		statusDatas
				.add(new StatusData("4006", getString(R.string.status_23), false));
		/* 5-其他错误 */
		statusDatas
				.add(new StatusData("5000", getString(R.string.status_24), false));
		statusDatas
				.add(new StatusData("5001", getString(R.string.status_25), false));
		/* 9-其他 */
		statusDatas
				.add(new StatusData("9000", getString(R.string.status_26), false));
		statusDatas
				.add(new StatusData("9001", getString(R.string.status_27), false));
		statusDatas
				.add(new StatusData("9002", getString(R.string.status_28), false));
		statusDatas
				.add(new StatusData("9003", getString(R.string.status_29), false));
		// Clears and refills the app's existing list instead of replacing it, so code holding that
		// list sees the new entries and no duplicates build up when the activity is created again.
		app.statusDatas.clear();
		app.statusDatas.addAll(statusDatas);
	}
}
