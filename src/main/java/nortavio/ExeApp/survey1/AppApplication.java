/*
 * Process-wide application object. It holds session state for the logged-in user (credentials,
 * cookies, current project, account row) and a token counter that is written to that user's
 * AccountData row through LitePal. onCreate records the singleton, enables Umeng push with a
 * handler that starts DownMessageService whenever a notification is built, and initialises the
 * crash handler. USER must be set before setAccount or getAccount can find a row.
 */
package nortavio.ExeApp.survey1;

import android.app.Activity;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.AccountData;
import nortavio.ExeApp.data.ProjectData;
import nortavio.ExeApp.data.StatusData;
import nortavio.ExeApp.utils.CrashHandler;

public class AppApplication extends LitePalApplication {

	private static AppApplication instance;
	public int defaultToken = 11111111;
	public int defaultCheck = 1111;
	/**
	 * In-memory counter; it is persisted only through getTOKEN or setToken.
	 */
	private int token = 0;

	public String USER;
	public String pwd;
	public String CHECK;
	public String JSESSIONID;
	public String cusNo;

	public boolean isSampleBeginUpdate = false;
	public boolean isQcBeginUpdate = false;

	public Activity loginAct;

	// 当前是否为主Activity
	public boolean isMainActivity = false;

	// 维护流程的总SP显示Flag
	public String flowIsShowPoint = "0";

	// 当前项目数据
	public ProjectData projectData;

	public CookieStore cookieStore;

	public AccountData accountData;

	public boolean isExit = false;

	public List<StatusData> statusDatas = new ArrayList<StatusData>();

	HashMap<String, List<String>> noticeMap = new HashMap<String, List<String>>();

	public int net_status = 0;

	public String time = "";

	// 友盟推送
	PushAgent mPushAgent;

	/**
	 * Increments before returning: a token of 5 yields 6. The new value is written to the database
	 * only once accountData has been loaded.
	 */
	public int getTOKEN() {
		token += 1;
		if (accountData != null) {
			ContentValues values = new ContentValues();
			values.put("TOKEN", token);
			DataSupport.update(AccountData.class, values, accountData.getId());
		}
		return token;
	}

	/**
	 * Reads the current token without incrementing or writing it.
	 */
	public int getTOKEN1() {
		return token;
	}

	public void setToken(int token) {
		this.token = token;
		// setAccount also writes the current flowIsShowPoint, not just the token.
		setAccount();
	}

	public void setAccount() {
		List<AccountData> accountDatas = DataSupport.where("USER = ?", USER)
				.find(AccountData.class);
		// The first row whose USER matches is used; with no match, accountData keeps its previous
		// value and nothing is written.
		if (accountDatas.size() > 0) {
			accountData = accountDatas.get(0);
			ContentValues values = new ContentValues();
			values.put("TOKEN", token);
			values.put("flowIsShowPoint", flowIsShowPoint);
			DataSupport.update(AccountData.class, values, accountData.getId());
		}
	}

	public void getAccount() {
		List<AccountData> accountDatas = DataSupport.where("USER = ?", USER)
				.find(AccountData.class);
		if (accountDatas.size() > 0) {
			accountData = accountDatas.get(0);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;

		// 初始化推送服务
		mPushAgent = PushAgent.getInstance(instance);
		// 开启推送服务
		mPushAgent.enable();
		mPushAgent.setMessageHandler(umengMessageHandler);

		// 崩溃统计
		CrashHandler catchHandler = CrashHandler.getInstance();
		catchHandler.init(getApplicationContext());
		
	}

	public static AppApplication getInstance() {
		return instance;
	}

	UmengMessageHandler umengMessageHandler = new UmengMessageHandler() {
		public Notification getNotification(Context arg0, UMessage arg1) {
			// The DownMessageService start happens as a side effect of building each push
			// notification, before the library's default notification is returned.
			startService(new Intent(instance, DownMessageService.class));
			return super.getNotification(arg0, arg1);
		}
	};
}
