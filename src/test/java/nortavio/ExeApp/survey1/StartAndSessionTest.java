/*
 * Robolectric tests of start-up and sessions, on a mobile network unless a test changes it. They
 * cover the splash screen, the server address setting, manual, automatic and offline login, the
 * guide, the main tabs, relogin replies and logout. signIn fills the login form with the
 * auto-login box set, and enter swipes the guide to its last page and opens MainActivity. shown
 * gathers the visible texts of a screen into one string for asserts. lastOnlineLoginHoursAgo
 * backdates the stored online login to test the one-day offline limit.
 */
package nortavio.ExeApp.survey1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nortavio.ExeApp.AppTestBase;
import nortavio.ExeApp.data.AccountData;
import nortavio.ExeApp.data.ContactsSqlData;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.fragment.MoreFragment;
import nortavio.ExeApp.fragment.NoticeFragment;
import nortavio.ExeApp.fragment.ReportFragment;
import nortavio.ExeApp.fragment.TaskFragment;
import nortavio.ExeApp.fragment.WorkFragment;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.NetThread;
import nortavio.ExeApp.utils.SDUtils;
import nortavio.ExeApp.utils.SpUtils;
import nortavio.ExeApp.utils.Urls;

public class StartAndSessionTest extends AppTestBase {
	@Before
	public void mobile() {
		// Main starts its downloads at once only on Wi-Fi; elsewhere it asks first.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
	}

	@Test
	public void firstStartShowsSplashClearsDiskOnceThenLogin() throws Exception {
		File old = new File(SDUtils.getBaseDiskDir(app), "old.txt");
		assertTrue(old.createNewFile());
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		assertEquals("LoadActivity: 巡检", shown(load));
		// The first start clears the base disk directory.
		assertFalse(old.exists());
		// The splash holds for more than 900 ms and opens login within 1100 ms on the looper
		// clock.
		idleFor(900);
		assertNull(shadowOf(app).getNextStartedActivity());
		idleFor(200);
		next(LoginActivity.class);
		// A second launch leaves the new file alone, so clearing happens only on the first start.
		assertTrue(new File(SDUtils.getBaseDiskDir(app), "old.txt").createNewFile());
		launch();
		next(LoginActivity.class);
		assertTrue(old.exists());
	}

	@Test
	public void serverSettingKeepsOnlyHttpAddress() {
		launch();
		LoginActivity login = next(LoginActivity.class);
		String before = SpUtils.getStringSp(app, SpUtils.SP_SERVICE);
		click(login, R.id.setServiceImageView);
		assertEquals(before, text(login, R.id.serviceEditTextView));
		// An https address is refused with the error shown and the stored setting unchanged. An
		// http address is saved and also becomes Urls.url.
		type(login, R.id.serviceEditTextView, "https://10.0.0.5/");
		click(login, R.id.sureButton);
		assertEquals(View.VISIBLE, login.findViewById(R.id.errorTextView).getVisibility());
		assertEquals(before, SpUtils.getStringSp(app, SpUtils.SP_SERVICE));
		type(login, R.id.serviceEditTextView, "http://10.0.0.5:8070/");
		click(login, R.id.sureButton);
		assertEquals(View.GONE, login.findViewById(R.id.serviceLayout).getVisibility());
		assertEquals("http://10.0.0.5:8070/", SpUtils.getStringSp(app, SpUtils.SP_SERVICE));
		assertEquals("http://10.0.0.5:8070/", Urls.url);
	}

	@Test
	public void manualLoginOpensGuideFirstThenMain() {
		launch();
		LoginActivity login = next(LoginActivity.class);
		// Fields are checked in order: account, password, then code, each with its own toast.
		click(login, R.id.loginButton);
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.accountEditText, "alice");
		click(login, R.id.loginButton);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.pwdEditText, "wrong");
		click(login, R.id.loginButton);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// Tapping the code area with a wrong password brings the refusal. With the right one, it
		// loads the code image instead.
		click(login, R.id.codeLayout);
		waitFor("refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.pwdEditText, "alice123");
		click(login, R.id.codeLayout);
		waitFor("code image", () -> ((ImageView) login.findViewById(R.id.securityImageView)).getDrawable() != null);
		type(login, R.id.securityEditText, "4821");
		click(login, R.id.loginButton);
		GuideActivity guide = next(GuideActivity.class);
		// The login answer's menu is stored on the account.
		assertEquals("1,2,3,4", account("alice").getAppMenu());
		enter(guide);

		login("bob", "bob456", "7305");
		MainActivity main = next(MainActivity.class);
		System.out.println("bob logged in, reached " + shown(main));
		// Tabs appear in the order of bob's menu.
		assertTrue(shown(main).contains("任务 | 消息 | 工作 | 报表 | 更多"));

		launch();
		LoginActivity again = next(LoginActivity.class);
		// The last account used is filled in. The dropdown lists both accounts, and entry 1 is
		// alice.
		assertEquals("bob", text(again, R.id.accountEditText));
		click(again, R.id.dropImageView);
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.accountListView);
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 1);
		assertEquals("alice", text(again, R.id.accountEditText));
	}

	@Test
	public void guideHasFourPagesAndOpensMainOnce() {
		login("alice", "alice123", "4821");
		GuideActivity guide = next(GuideActivity.class);
		assertEquals(4, ((ViewPager) guide.findViewById(R.id.guidePages)).getAdapter().getCount());
		enter(guide);
		// Swiping to index 3 focuses the fourth indicator and unfocuses the first.
		assertEquals(R.drawable.page_indicator_focused,
				shadowOf(guide.findViewById(R.id.page4ImageView).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.page_indicator,
				shadowOf(guide.findViewById(R.id.page1ImageView).getBackground()).getCreatedFromResId());
		assertTrue(guide.isFinishing());
		assertTrue(SpUtils.getBooleanSp(app, SpUtils.SP_GUIDE));
	}

	@Test
	public void autoLoginOpensMainOrLoginOnReloginAnswer() {
		signIn("alice", "alice123", "4821", true);
		next(GuideActivity.class);
		assertTrue(SpUtils.getBooleanSp(app, SpUtils.SP_AUTO_LOGIN));

		launch();
		MainActivity main = next(MainActivity.class);
		// Auto login passes the server's login answer to MainActivity in the data extra.
		assertTrue(main.getIntent().getStringExtra("data").contains("APPMENU"));

		// After another device logs in, auto login gets the relogin answer and stops at login.
		otherDeviceLogsIn("alice", "alice123", "4821");
		launch();
		next(LoginActivity.class);
	}

	@Test
	public void offlineAutoLoginWithin24HoursOnly() {
		signIn("alice", "alice123", "4821", true);
		next(GuideActivity.class);
		// -1 means no network.
		setNetwork(-1);
		launch();
		next(MainActivity.class);

		// 25 hours is past the 24-hour offline limit.
		lastOnlineLoginHoursAgo(25);
		launch();
		next(LoginActivity.class);
		assertEquals("离线登录已超过一天，请联网登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineManualLoginChecksSavedPasswordAndAge() {
		login("alice", "alice123", "4821");
		next(GuideActivity.class);
		setNetwork(-1);
		launch();
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.pwdEditText, "wrong");
		click(login, R.id.loginButton);
		assertEquals("账号或密码错误，离线登录失败", ShadowToast.getTextOfLatestToast());
		type(login, R.id.pwdEditText, "alice123");
		click(login, R.id.loginButton);
		next(MainActivity.class);

		lastOnlineLoginHoursAgo(25);
		launch();
		login = next(LoginActivity.class);
		type(login, R.id.pwdEditText, "alice123");
		click(login, R.id.loginButton);
		assertEquals("离线登录已超过一天，请联网登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void mainTabsFollowMenuAndWifiDownloadsStartAtOnce() throws Exception {
		// A menu of 4,3,2,1 reverses the tab order. On Wi-Fi, downloads start without a question.
		reseed(seed -> seed.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("APPMENU", "4,3,2,1"));
		setNetwork(ConnectivityManager.TYPE_WIFI);
		MainActivity main = enterMain();
		// The message service starts first, then the two download services in either order.
		assertEquals(DownMessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		List<String> started = new ArrayList<String>();
		waitFor("start-up downloads", () -> {
			Intent i = shadowOf(app).getNextStartedService();
			if (i != null) {
				started.add(i.getComponent().getShortClassName());
			}
			return started.size() == 2;
		});
		assertTrue(started.contains(".DownService") && started.contains(".DownVersionDataService"));
		assertTrue(shown(main).endsWith("报表 | 工作 | 消息 | 任务 | 更多"));
		assertTrue(fragment(main) instanceof ReportFragment);
		// Tab views keep their ids, but with the reversed menu each id opens the fragment of its
		// new position.
		tap(main, R.id.noticeTextView);
		assertTrue(fragment(main) instanceof WorkFragment);
		tap(main, R.id.workTextView);
		assertTrue(fragment(main) instanceof NoticeFragment);
		tap(main, R.id.contactsTextView);
		assertTrue(fragment(main) instanceof TaskFragment);
		tap(main, R.id.moreTextView);
		assertTrue(fragment(main) instanceof MoreFragment);
	}

	@Test
	public void mainOnMobileAsksBeforeDownloads() {
		enterMain();
		assertNull(shadowOf(app).getNextStartedService());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前不是WiFi网络，是否继续下载？", shadowOf(ask).getMessage().toString());
		// The negative button is the one that goes on with the downloads.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleFor(0);
		assertEquals(DownMessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		runServicesUntil("contacts on mobile", () -> !DataSupport.where("USER=?", "alice").find(ContactsSqlData.class).isEmpty());
	}

	@Test
	public void reloginAnswerLeavesMainForLogin() {
		MainActivity main = enterMain();
		otherDeviceLogsIn("alice", "alice123", "4821");
		// A request of the old session, checked the way the app's services check their answers.
		int token = app.getTOKEN();
		ResultStatusData answer = NetThread.GetData(Urls.GETNOTICELIST(app.USER, token + "", app.CHECK,
				MD5Utils.getAUTH(app.CHECK, app.USER, token, app.pwd)));
		assertEquals("1001", answer.getRetCode());
		assertTrue(answer.isNeedLogin());
		// checkRetCode refuses the answer and restarts MainActivity. Delivering that intent as a
		// new intent makes MainActivity open login and finish.
		assertFalse(CheckUtils.checkRetCode(app, app, answer.getRetCode()));
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, back);
		next(LoginActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void logoutFromProfileTurnsAutoLoginOff() {
		signIn("alice", "alice123", "4821", true);
		MainActivity main = enter(next(GuideActivity.class));
		tap(main, R.id.moreTextView);
		tap(main, R.id.userHeadLayout);
		UsermsgActivity profile = next(UsermsgActivity.class);
		click(profile, R.id.logoutButton);
		// The neutral button confirms the logout, and the server then drops alice's session.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Intent[] back = new Intent[1];
		waitFor("back to main", () -> (back[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertFalse(SpUtils.getBooleanSp(app, SpUtils.SP_AUTO_LOGIN));
		assertEquals(MainActivity.class.getName(), back[0].getComponent().getClassName());
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, back[0]);
		next(LoginActivity.class);
		assertTrue(main.isFinishing());
		assertFalse(server.state().getAsJsonObject("sessions").has("alice"));
	}

	/** Like login(), with the auto-login box set as given. */
	private void signIn(String user, String pwd, String code, boolean auto) {
		launch();
		LoginActivity login = next(LoginActivity.class);
		((CheckBox) login.findViewById(R.id.autoLoginCheckBox)).setChecked(auto);
		type(login, R.id.accountEditText, user);
		type(login, R.id.pwdEditText, pwd);
		type(login, R.id.securityEditText, code);
		click(login, R.id.loginButton);
	}

	private MainActivity enterMain() {
		login("alice", "alice123", "4821");
		return enter(next(GuideActivity.class));
	}

	/** Swipes to the guide's last page and presses its button. */
	private MainActivity enter(GuideActivity guide) {
		((ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(3);
		click(guide, R.id.btn_close_guide);
		return next(MainActivity.class);
	}

	private void tap(Activity activity, int id) {
		click(activity, id);
		idleFor(0);
	}

	private static android.app.Fragment fragment(Activity main) {
		// The first fragment that is not hidden is the current tab; it returns null if all are
		// hidden.
		for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				return f;
			}
		}
		return null;
	}

	private static void lastOnlineLoginHoursAgo(int hours) {
		ContentValues old = new ContentValues();
		// For 25 hours this subtracts 90,000,000 ms from now.
		old.put("onLineLoginTime", System.currentTimeMillis() - hours * 3600 * 1000L);
		DataSupport.update(AccountData.class, old, account("alice").getId());
	}

	private static AccountData account(String user) {
		return DataSupport.where("USER = ?", user).find(AccountData.class).get(0);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The screen's class and the texts a person sees on it. */
	static String shown(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return activity.getClass().getSimpleName() + ": " + String.join(" | ", texts);
	}

	private static void collect(View view, List<String> texts) {
		// Invisible views and their children are skipped. Edit texts and empty texts are left out,
		// so only fixed labels are listed, in depth-first order.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
