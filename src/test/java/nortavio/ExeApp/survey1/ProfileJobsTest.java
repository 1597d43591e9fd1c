/*
 * Robolectric tests that drive the app from login through the More tab, the contacts list and
 * card, the avatar, profile and password editors, chat media and request replies. Each test starts
 * with more() or login(), which log in and wait for the main screen, and then follows the screens
 * the app starts through next(). Results are checked against three sources: the views, the LitePal
 * tables read through account() and contact(), and the test server's state read through
 * serverUser(). Network type, the server and activity results are set by hand between steps, so
 * the order of calls inside a test matters.
 */
package nortavio.ExeApp.survey1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.zxing.activity.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import nortavio.ExeApp.AppTestBase;
import nortavio.ExeApp.data.AccountData;
import nortavio.ExeApp.data.ContactsSqlData;
import nortavio.ExeApp.data.NewNoticeSqlData;
import nortavio.ExeApp.data.NoticeSqlData;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.SpUtils;

/** Contacts, avatar, profile, password and the More tab, from the app's start. */
public class ProfileJobsTest extends AppTestBase {
	/**
	 * Runs before every test, so each one starts on Wi-Fi and with the sp_guide preference already
	 * true.
	 */
	@Before
	public void wifi() {
		setNetwork(ConnectivityManager.TYPE_WIFI);
		SpUtils.setBooleanSp(app, "sp_guide", true);
	}

	/** Logs in, runs the services the main screen starts until the contacts are synced, opens More. */
	private MainActivity more(String user, String pwd, String code) {
		// The code is the third login argument; each test pairs one user with one fixed code and
		// password.
		login(user, pwd, code);
		MainActivity main = next(MainActivity.class);
		// Passing 0 waits until the account's contacts version is anything but 0, which means the
		// first sync has run.
		sync(user, 0);
		// sync() idles first: a tap is handled after what the main thread already has queued
		click(main, R.id.moreTextView);
		// Lets the tab switch settle before the caller reads views on the More page.
		idleFor(10);
		return main;
	}

	/** Waits until the user's contacts version has moved on from the given one. */
	private void sync(String user, int from) {
		// The version is read fresh from the database on each poll; runServicesUntil keeps running
		// the app's services until this turns true.
		runServicesUntil("contacts synced", () -> account(user).getMessageVersion() != from);
	}

	/** Like next(), but keeps the controller so the screen can be paused and resumed. */
	private <T extends Activity> ActivityController<T> nextController(Class<T> expected) {
		// A one-element array lets the lambda store the intent it found, since a lambda can only
		// capture effectively final locals.
		Intent[] found = new Intent[1];
		waitFor(expected.getSimpleName(), () -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
		// Fails on the first unexpected screen, so an intent for any other activity is not skipped
		// over.
		assertEquals(expected.getName(), found[0].getComponent().getClassName());
		// setup() takes the new activity through create, start and resume, so the caller gets it
		// already resumed.
		return Robolectric.buildActivity(expected, found[0]).setup();
	}

	/** From the More tab, opens the contact list and the card of the contact at that row. */
	private ContactsDetailActivity card(MainActivity main, int row) {
		click(main, R.id.reportLayout);
		// The row view is built with getView(row, null, list) because the list is not laid out,
		// and performItemClick needs a view for that position.
		ListView list = next(ContactsActivity.class).findViewById(R.id.contactsListView);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		return next(ContactsDetailActivity.class);
	}

	private AccountData account(String user) {
		// get(0) throws when the user has no account row, which ends the test at that point.
		return DataSupport.where("USER=?", user).find(AccountData.class).get(0);
	}

	private ContactsSqlData contact(String user, String name) {
		// Matches both the owner and the contact's userName, since each logged-in user keeps a
		// separate copy of the contacts.
		List<ContactsSqlData> l = DataSupport.where("USER=? and userName=?", user, name).find(ContactsSqlData.class);
		return l.isEmpty() ? null : l.get(0);
	}

	private JsonObject serverUser(String name) {
		// Reads the server's current record for that login name; a user the server lacks gives
		// null.
		return server.state().getAsJsonObject("users").getAsJsonObject(name);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A picture as a camera or the gallery would leave it. */
	private static File picture(File f, int w, int h) throws Exception {
		// Creates the folder first, so a path under an unused folder such as gallery/ can still be
		// written.
		f.getParentFile().mkdirs();
		// The image is blank at the given size; only its file and dimensions count.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** Whether the image view shows a bitmap made from the file of that name. */
	private static boolean shows(Activity a, int id, String name) {
		// Only a BitmapDrawable counts, so an empty view or a placeholder of another kind gives
		// false.
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// A space is appended to the description and the match is "/name ", so the name must be a
		// whole last path segment: "user.png" matches ".../user.png" but not ".../olduser.png" or
		// ".../user.png.bak".
		return d instanceof BitmapDrawable
				&& (shadowOf(((BitmapDrawable) d).getBitmap()).getDescription() + " ").contains("/" + name + " ");
	}

	/** Runs the app's recorder on a device camera; the camera hardware writes the file. */
	private Intent record(Intent start) throws Exception {
		// Without a registered camera and a 480p profile the recorder has no camera to open and no
		// profile to set MediaRecorder up with.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(0,
				CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30,
				640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
		RecorderVideoActivity recorder = Robolectric.buildActivity(RecorderVideoActivity.class, start).setup().get();
		SurfaceView surface = recorder.findViewById(R.id.mVideoView);
		// Robolectric creates no real surface, so each callback on the fake holder is told by hand
		// that the surface exists, which is what lets recording start.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		click(recorder, R.id.recorder_start);
		// Writes a few bytes to the videoPath extra between start and stop, so a file is there
		// when recording stops and the result is sent.
		Files.write(new File(start.getStringExtra("videoPath")).toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		click(recorder, R.id.recorder_stop);
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		// The caller passes this intent back to the chat as the recorder's result.
		return shadowOf(recorder).getResultIntent();
	}

	@Test
	public void contactsAreSyncedListedByRoleAndOpenAChat() {
		MainActivity main = more("alice", "alice123", "4821");
		click(main, R.id.reportLayout);
		ListView list = next(ContactsActivity.class).findViewById(R.id.contactsListView);
		// The adapter has three rows; rows 1 and 2 are the two contacts checked below, and row 0
		// is left unchecked.
		assertEquals(3, list.getAdapter().getCount());
		String[][] rows = {{"Alice Wong", "North Office"}, {"Bob Lee", "South Office"}};
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i + 1, null, list);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.roleNameTextView)).getText().toString());
		}
		// Row 2 is Bob Lee's, going by the table above.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		ContactsDetailActivity detail = next(ContactsDetailActivity.class);
		assertEquals("Bob Lee", text(detail, R.id.nameTextView));
		assertEquals("555-0102", text(detail, R.id.telephoneTextView));
		assertEquals("Supervisor", text(detail, R.id.roleTextView));
		click(detail, R.id.headImageView);
		HeadimgActivity head = next(HeadimgActivity.class);
		// On someone else's picture the menu for changing it is hidden.
		assertEquals(View.GONE, head.findViewById(R.id.menuImageView).getVisibility());
		waitFor("bob's picture", () -> shows(head, R.id.headZoomImageView, "user.png"));
		click(detail, R.id.sendMsgButton);
		MessageActivity chat = next(MessageActivity.class);
		assertEquals("bob", chat.getIntent().getStringExtra("id"));
		assertEquals("Bob Lee", text(chat, R.id.titleTextView));
		// Opening the chat finishes the card, so going back lands on the contact list.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aCardWithItsPictureCachedShowsWhatItFetches() {
		MainActivity main = more("alice", "alice123", "4821");
		// The first visit loads and caches bob's picture before his stored row is altered.
		ContactsDetailActivity first = card(main, 2);
		waitFor("bob's picture", () -> shows(first, R.id.headImageView, "user.png"));
		// bob's number as an older sync left it
		android.content.ContentValues old = new android.content.ContentValues();
		old.put("telephone", "555-0000");
		// Only the local row changes; the server still has 555-0102, so seeing that number means
		// the card fetched it and did not just show the cached row.
		DataSupport.update(ContactsSqlData.class, old, contact("alice", "bob").getId());
		ContactsDetailActivity again = card(main, 2);
		waitFor("fetched number shown", () -> text(again, R.id.telephoneTextView).equals("555-0102"));
	}

	@Test
	public void ownAvatarFromCameraIsCroppedUploadedAndShown() throws Exception {
		MainActivity main = more("alice", "alice123", "4821");
		click(main, R.id.userHeadLayout);
		click(next(UsermsgActivity.class), R.id.headImageTableRow);
		HeadimgActivity head = next(HeadimgActivity.class);
		waitFor("own picture", () -> shows(head, R.id.headZoomImageView, "user.png"));
		click(head, R.id.menuImageView);
		// The change menu is a popup window, so its item is found in Robolectric's latest popup
		// and not in the activity.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.takePhotoTextView).performClick();
		Intent camera = shadowOf(app).getNextStartedActivity();
		// The camera intent carries its output Uri; writing a 300x200 picture there gives the app
		// the file it expects the camera to have saved.
		picture(new File(((Uri) camera.getParcelableExtra("output")).getPath()), 300, 200);
		shadowOf(head).receiveResult(camera, Activity.RESULT_OK, null);
		CropImageActivity crop = next(CropImageActivity.class);
		click(crop, R.id.gl_modify_avatar_save);
		// The crop result goes back to the avatar screen under the crop's own intent, which is how
		// HeadimgActivity receives it.
		shadowOf(head).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		// The upload replaces the stored image name "user.png", so a changed name shows the upload
		// has finished.
		waitFor("upload", () -> !"user.png".equals(contact("alice", "alice").getImage()));
		String image = contact("alice", "alice").getImage();
		waitFor("new picture shown", () -> shows(head, R.id.headZoomImageView, image));
		assertNotNull(server.stored("user", "alice", image));
		// The new name must match three things: the file the server stored, the server's IMAGE
		// field and the picture on screen.
		assertEquals(image, serverUser("alice").get("IMAGE").getAsString());
	}

	@Test
	public void profileShowsUserAndChangesNameTelephoneAndEmail() {
		MainActivity main = more("alice", "alice123", "4821");
		click(main, R.id.userHeadLayout);
		// The controller is kept so the profile can be paused while an editor is open and resumed
		// afterwards, which refreshes its fields.
		ActivityController<UsermsgActivity> screen = nextController(UsermsgActivity.class);
		UsermsgActivity user = screen.get();
		assertEquals("Ali", text(user, R.id.nameTextView));
		// The login time shown must equal the value stored on the account row.
		assertEquals(account("alice").getTheCurrentLoginTime(), text(user, R.id.currentLogtimeTextView));
		// Each row lists the table row to tap, the editor field to fill and the profile field that
		// shows the result, for name, telephone and email in turn.
		int[][] ids = {{R.id.nameTableRow, R.id.nameEditText, R.id.nameTextView},
				{R.id.telephoneTableRow, R.id.telephoneEditText, R.id.telephoneTextView},
				{R.id.emailTableRow, R.id.emailEditText, R.id.emailTextView}};
		List<Class<? extends Activity>> editors = Arrays.asList(ModifyNameActivity.class, ModifyTelephoneActivity.class,
				ModifyEmailActivity.class);
		String[] values = {"Ally", "555-0199", "ally@example.org"};
		for (int i = 0; i < ids.length; i++) {
			click(user, ids[i][0]);
			screen.pause();
			Activity edit = next(editors.get(i));
			type(edit, ids[i][1], values[i]);
			click(edit, R.id.menuTextView);
			// The editor closes only once the save has finished, so closing is the sign of
			// success.
			waitFor("saved", edit::isFinishing);
			screen.resume();
			// The new value shows only after resume, so this checks the refresh done on resume.
			assertEquals(values[i], text(user, ids[i][2]));
		}
		JsonObject saved = serverUser("alice");
		assertEquals("Ally", saved.get("NICKNAME").getAsString());
		assertEquals("555-0199", saved.get("TELEPHONE").getAsString());
		assertEquals("ally@example.org", saved.get("EMAIL").getAsString());
	}

	@Test
	public void changedPasswordIsTheOneTheNextLoginTakes() {
		MainActivity main = more("alice", "alice123", "4821");
		click(main, R.id.userHeadLayout);
		click(next(UsermsgActivity.class), R.id.modifyPwdLayout);
		ModifyPwdActivity pwd = next(ModifyPwdActivity.class);
		type(pwd, R.id.oldpwdEditText, "alice123");
		type(pwd, R.id.newpwdEditText, "Spring2024");
		type(pwd, R.id.surepwdEditText, "Spring2024");
		click(pwd, R.id.menuTextView);
		waitFor("password changed", pwd::isFinishing);
		// The server holds the password as typed, so it is compared as plain text.
		assertEquals("Spring2024", serverUser("alice").get("PWD").getAsString());
		// The app closes: a poll that ran with the old password can no longer send it to log in.
		main.finish();
		shadowOf(Looper.getMainLooper()).idle();
		// Destroying the screen stops what MainActivity keeps running before the next login.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		// Clears any leftover start, so the next() below sees only the MainActivity this login
		// opens.
		shadowOf(app).clearNextStartedActivities();
		login("alice", "Spring2024", "4821");
		next(MainActivity.class);
	}

	@Test
	public void moreTabOpensDataLogAndShowsAScanResult() {
		MainActivity main = more("alice", "alice123", "4821");
		assertEquals("Ali", text(main, R.id.moreNameTextView));
		assertEquals("alice", text(main, R.id.moreUsernameTextView));
		click(main, R.id.dataLayout);
		next(DataActivity.class);
		click(main, R.id.logLayout);
		next(LogActivity.class);
		click(main, R.id.scanLayout);
		// The scan intent is only read; the scanner is built from it directly.
		Intent scan = shadowOf(app).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		int toasts = ShadowToast.shownToastCount();
		// The scanner is passed back untouched, result code and intent as they are, and the toast
		// count must stay the same, so this kind of result shows nothing.
		shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals(toasts, ShadowToast.shownToastCount());
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "SHOP-0042"));
		// With RESULT_OK and a "result" extra, the toast shows the fixed prefix followed by the
		// scanned text.
		assertEquals("扫码结果：SHOP-0042", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chatPictureAndVideoOpenInTheirViewers() throws Exception {
		MainActivity main = more("alice", "alice123", "4821");
		click(card(main, 2), R.id.sendMsgButton);
		MessageActivity chat = next(MessageActivity.class);
		click(chat, R.id.addImageView);
		click(chat, R.id.picLayout);
		Intent pick = shadowOf(app).getNextStartedActivity();
		File shot = picture(new File(app.getCacheDir(), "gallery/shop.png"), 120, 90);
		// The gallery result is a file Uri to a 120x90 picture, sent the way a picker would return
		// it.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
		click(chat, R.id.addImageView);
		click(chat, R.id.videoLayout);
		Intent rec = shadowOf(app).getNextStartedActivity();
		// record() runs the recorder on this intent and its result goes straight back to the chat.
		shadowOf(chat).receiveResult(rec, Activity.RESULT_OK, record(rec));
		ListView rows = chat.findViewById(R.id.notiListView);
		// The order of the two rows is not assumed; each is sorted out below by whether its play
		// icon is visible.
		waitFor("both sent", () -> rows.getAdapter().getCount() == 2);
		int videos = 0;
		for (int i = 0; i < 2; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			boolean video = row.findViewById(R.id.playImageView).getVisibility() == View.VISIBLE;
			row.findViewById(R.id.picImageView).performClick();
			if (video) {
				videos++;
				PlayVideoActivity play = next(PlayVideoActivity.class);
				assertEquals(rec.getStringExtra("videoPath"), shadowOf((VideoView) play.findViewById(R.id.videoView)).getVideoPath());
			} else {
				ZoomImageActivity zoom = next(ZoomImageActivity.class);
				// The zoom screen must show the file named by its own path extra.
				assertTrue(shows(zoom, R.id.zoomImageView, new File(zoom.getIntent().getStringExtra("path")).getName()));
			}
		}
		// Exactly one of the two rows must be a video.
		assertEquals(1, videos);
	}

	@Test
	public void modifyScreensRefuseEmptyValuesNeedANetworkAndAskOffWifi() {
		MainActivity main = more("alice", "alice123", "4821");
		click(main, R.id.userHeadLayout);
		UsermsgActivity user = next(UsermsgActivity.class);
		int[][] ids = {{R.id.nameTableRow, R.id.nameEditText}, {R.id.telephoneTableRow, R.id.telephoneEditText},
				{R.id.emailTableRow, R.id.emailEditText}};
		List<Class<? extends Activity>> editors = Arrays.asList(ModifyNameActivity.class, ModifyTelephoneActivity.class,
				ModifyEmailActivity.class);
		// The name editor has its own empty-value message, while the telephone and email editors
		// share one.
		String[] refusals = {"昵称不能为空", "输入内容不能为空", "输入内容不能为空"};
		for (int i = 0; i < ids.length; i++) {
			click(user, ids[i][0]);
			Activity edit = next(editors.get(i));
			type(edit, ids[i][1], "");
			click(edit, R.id.menuTextView);
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			// -1 stands for no connection; "x@y" fills the field so the check passes the empty
			// test and stops at the network one.
			setNetwork(-1);
			type(edit, ids[i][1], "x@y");
			click(edit, R.id.menuTextView);
			assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
			setNetwork(ConnectivityManager.TYPE_WIFI);
			assertFalse(edit.isFinishing());
		}
		// No refused save reached the server, so every field keeps its starting value.
		JsonObject kept = serverUser("alice");
		assertEquals("Ali", kept.get("NICKNAME").getAsString());
		assertEquals("555-0101", kept.get("TELEPHONE").getAsString());
		assertEquals("alice@example.com", kept.get("EMAIL").getAsString());
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		click(user, R.id.telephoneTableRow);
		ModifyTelephoneActivity tel = next(ModifyTelephoneActivity.class);
		type(tel, R.id.telephoneEditText, "555-0177");
		click(tel, R.id.menuTextView);
		// On mobile data the save waits on a dialog; after 100 idle steps the server value must
		// still be the old one.
		idleFor(100);
		assertEquals("555-0101", serverUser("alice").get("TELEPHONE").getAsString());
		// The negative button is the one that goes on and saves, as the next two checks show.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("saved after asking", tel::isFinishing);
		assertEquals("555-0177", serverUser("alice").get("TELEPHONE").getAsString());
		click(user, R.id.nameTableRow);
		ModifyNameActivity name = next(ModifyNameActivity.class);
		// With the server stopped the save fails and the app shows its failure toast, while the
		// editor stays open.
		server.stop();
		click(name, R.id.menuTextView);
		waitFor("refused by the server", () -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(name.isFinishing());
	}

	@Test
	public void passwordScreenRefusesEmptyWrongMismatchedAndRuleBreakingPasswords() {
		MainActivity main = more("alice", "alice123", "4821");
		click(main, R.id.userHeadLayout);
		click(next(UsermsgActivity.class), R.id.modifyPwdLayout);
		ModifyPwdActivity pwd = next(ModifyPwdActivity.class);
		String rule = "新密码须以字母或数字开头，不超过17位";
		// Each case lists old password, new password, confirmation and the expected toast; three
		// cases break the new-password rule: a leading underscore, a hyphen, and 18 characters
		// when at most 17 are allowed.
		String[][] cases = {{"", "abc123", "abc123", "请输入原密码"}, {"alice123", "", "abc123", "请输入新密码"},
				{"alice123", "abc123", "", "请再次输入新密码"}, {"alice12", "abc123", "abc123", "原密码错误"},
				{"alice123", "abc123", "abc124", "两次输入的新密码不一致"}, {"alice123", "_abc123", "_abc123", rule},
				{"alice123", "ab-123", "ab-123", rule}, {"alice123", "a23456789012345678", "a23456789012345678", rule}};
		for (String[] c : cases) {
			type(pwd, R.id.oldpwdEditText, c[0]);
			type(pwd, R.id.newpwdEditText, c[1]);
			type(pwd, R.id.surepwdEditText, c[2]);
			click(pwd, R.id.menuTextView);
			// The new password serves as the failure message, so a failed check shows which case
			// it was.
			assertEquals(c[1], c[3], ShadowToast.getTextOfLatestToast());
		}
		// Gives any wrongly started save time to run before checking that nothing changed.
		idleFor(100);
		assertFalse(pwd.isFinishing());
		assertEquals("alice123", serverUser("alice").get("PWD").getAsString());
		// 17 characters starting with a digit, the longest the rule accepts, one fewer than the
		// refused 18-character case.
		String longest = "7a345678901234567";
		type(pwd, R.id.oldpwdEditText, "alice123");
		type(pwd, R.id.newpwdEditText, longest);
		type(pwd, R.id.surepwdEditText, longest);
		click(pwd, R.id.menuTextView);
		waitFor("changed", pwd::isFinishing);
		assertEquals(longest, serverUser("alice").get("PWD").getAsString());
		// The new password is kept locally as well, so the next login from the stored account uses
		// it.
		assertEquals(longest, account("alice").getPwd());
	}

	/** Picks the picture in the gallery of the avatar screen and leaves the crop screen by that button. */
	private CropImageActivity cropFromGallery(HeadimgActivity head, File shot, int button) {
		click(head, R.id.menuImageView);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.selectPhotoTextView).performClick();
		Intent pick = shadowOf(app).getNextStartedActivity();
		// The gallery item must start ACTION_PICK; its result is a file Uri to the given picture.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
		CropImageActivity crop = next(CropImageActivity.class);
		// The button is either the save or the cancel button of the crop screen; the caller then
		// returns the crop result to the avatar screen.
		click(crop, button);
		return crop;
	}

	@Test
	public void avatarFromGalleryIsUploadedButNotWhenCroppingIsCancelledOrOffline() throws Exception {
		MainActivity main = more("alice", "alice123", "4821");
		click(main, R.id.userHeadLayout);
		click(next(UsermsgActivity.class), R.id.headImageTableRow);
		HeadimgActivity head = next(HeadimgActivity.class);
		File shot = picture(new File(app.getCacheDir(), "gallery/me.png"), 80, 120);
		CropImageActivity crop = cropFromGallery(head, shot, R.id.gl_modify_avatar_cancel);
		// The cancel result is passed back as the crop screen set it, code and intent both, and
		// must start no upload.
		shadowOf(head).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		crop = cropFromGallery(head, shot, R.id.gl_modify_avatar_save);
		setNetwork(-1);
		shadowOf(head).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		// Going offline after cropping means the upload is refused at once with the no-network
		// toast.
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		idleFor(100);
		// Both the local row and the server keep "user.png", so neither the cancelled crop nor the
		// offline one changed anything.
		assertEquals("user.png", contact("alice", "alice").getImage());
		assertEquals("user.png", serverUser("alice").get("IMAGE").getAsString());
		setNetwork(ConnectivityManager.TYPE_WIFI);
		crop = cropFromGallery(head, shot, R.id.gl_modify_avatar_save);
		shadowOf(head).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		waitFor("upload", () -> !"user.png".equals(contact("alice", "alice").getImage()));
		// On Wi-Fi the same picture is uploaded, and the server holds a file under the new name.
		assertNotNull(server.stored("user", "alice", contact("alice", "alice").getImage()));
	}

	@Test
	public void showSrcRefusesEmptyOrMissingPaths() {
		// A plain Activity is enough because showSrc needs only a context to show its toasts.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		CommonUtils.showSrc(screen, null, "");
		assertEquals("资源路径为空", ShadowToast.getTextOfLatestToast());
		// A file in the cache folder that was never written; the toast names just the file, not
		// its folder.
		CommonUtils.showSrc(screen, null, new File(app.getCacheDir(), "gone.jpg").getPath());
		assertEquals("gone.jpg 文件不存在", ShadowToast.getTextOfLatestToast());
		// Neither bad path opens a viewer.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aContactsChangeReachesOthersAtTheirNextLogin() {
		// Alice's first login stores bob's number as it was, 555-0102, in her copy of the
		// contacts.
		more("alice", "alice123", "4821").finish();
		assertEquals("555-0102", contact("alice", "bob").getTelephone());
		MainActivity main = more("bob", "bob456", "7305");
		click(main, R.id.userHeadLayout);
		click(next(UsermsgActivity.class), R.id.telephoneTableRow);
		ModifyTelephoneActivity tel = next(ModifyTelephoneActivity.class);
		type(tel, R.id.telephoneEditText, "555-0222");
		click(tel, R.id.menuTextView);
		waitFor("saved", tel::isFinishing);
		main.finish();
		// The version is saved before alice logs in again, so sync() waits for a sync newer than
		// the one before bob's change.
		int before = account("alice").getMessageVersion();
		login("alice", "alice123", "4821");
		next(MainActivity.class);
		sync("alice", before);
		assertEquals("555-0222", contact("alice", "bob").getTelephone());
		// Alice's own row keeps its number, so the sync changed only bob's.
		assertEquals("555-0101", contact("alice", "alice").getTelephone());
	}

	@Test
	public void answerPictureOpensInZoomImageActivity() throws Exception {
		login("alice", "alice123", "4821");
		MainActivity main = next(MainActivity.class);
		// Services keep running until a type '3' notice exists for alice; the request list below
		// depends on it.
		runServicesUntil("request message", () -> !DataSupport.where("USER=? and type='3'", "alice").find(NoticeSqlData.class).isEmpty());
		click(main, R.id.noticeTextView);
		idleFor(10);
		ListView list = main.findViewById(R.id.notiListView);
		// Read newest first, on the assumption that the notice tab lists talks in the same order,
		// so index i here is row i there.
		List<NewNoticeSqlData> talks = DataSupport.where("USER=?", "alice").order("sendTime desc").find(NewNoticeSqlData.class);
		for (int i = 0; i < talks.size(); i++)
			if (talks.get(i).getType().equals("3"))
				list.performItemClick(null, i, 0);
		ListView requests = next(SystemNoticeActivity.class).findViewById(R.id.notiListView);
		requests.performItemClick(null, 0, 0);
		SystemReplyActivity reply = next(SystemReplyActivity.class);
		click(reply, R.id.addSrcImageView);
		// The add menu is a popup, so its picture item is clicked through Robolectric's latest
		// popup window.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.picLayout).performClick();
		Intent pick = shadowOf(app).getNextStartedActivity();
		File shot = picture(new File(app.getCacheDir(), "gallery/front.png"), 90, 60);
		shadowOf(reply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
		AdapterView<?> answers = reply.findViewById(R.id.replySrcGridView);
		// The picked picture is the only answer attached so far.
		assertEquals(1, answers.getAdapter().getCount());
		answers.performItemClick(null, 0, 0);
		ZoomImageActivity zoom = next(ZoomImageActivity.class);
		assertTrue(shows(zoom, R.id.zoomImageView, new File(zoom.getIntent().getStringExtra("path")).getName()));
	}
}
