/*
 * Robolectric tests of messaging against the backend server: polling by DownMessageService fills
 * the inbox, chats carry text, photo, voice and video, notices are read and replied to, groups are
 * made and left, and late or revoked messages are removed. Each test logs a user in with main,
 * which runs started services until the contacts are stored and polling has caught up. logout
 * stops the poller before another user logs in on the same app and database. Checks read LitePal
 * rows through notices and the server's JSON state, mainly "notices", "msgs" and "groups".
 */
package nortavio.ExeApp.survey1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import nortavio.ExeApp.AppTestBase;
import nortavio.ExeApp.data.ContactsSqlData;
import nortavio.ExeApp.data.GroupMemberSqlData;
import nortavio.ExeApp.data.GroupSqlData;
import nortavio.ExeApp.data.NewNoticeSqlData;
import nortavio.ExeApp.data.NoticeSqlData;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.SDUtils;
import nortavio.ExeApp.utils.SpUtils;
import nortavio.ExeApp.utils.Urls;

public class MessageJobsTest extends AppTestBase {
	@Before
	public void wifi() {
		setNetwork(ConnectivityManager.TYPE_WIFI);
		SpUtils.setBooleanSp(app, "sp_guide", true);
	}

	/** Logs in from the start; runs what the main screen starts until contacts are in and the poll has caught up. */
	private MainActivity main(String user, String pwd, String code) {
		// Leftover started screens are dropped so that next() takes this login's screens.
		shadowOf(app).clearNextStartedActivities();
		login(user, pwd, code);
		MainActivity main = next(MainActivity.class);
		runServicesUntil(user + " contacts and messages", () -> {
			// Two of the user's own contacts (isBelongMe '1') plus a caught-up poll.
			return DataSupport.where("USER=? and isBelongMe='1'", user).find(ContactsSqlData.class).size() == 2 && polled(user);
		});
		idleFor(100);
		return main;
	}

	/** True once the server holds no unacknowledged message or group notice for the user and no poll round runs. */
	private boolean polled(String user) {
		for (JsonElement e : server.state().getAsJsonArray("notices")) {
			JsonObject n = e.getAsJsonObject();
			String type = n.get("TYPE").getAsString();
			// "189".contains matches the types "1", "8" and "9"; any unacknowledged notice of
			// those types for the user means a poll is still due.
			if (n.get("USER").getAsString().equals(user) && !n.get("ACK").getAsBoolean() && "189".contains(type)) {
				return false;
			}
		}
		// A poller must exist and be between rounds, so this is false until the first service has
		// run.
		return DownMessageService.instance != null && !DownMessageService.instance.isThread;
	}

	/**
	 * Prepends the user clause: notices("bob", "noticeid1=?", id) queries {"USER=? and
	 * noticeid1=?", "bob", id}.
	 */
	private List<NoticeSqlData> notices(String user, String where, String... args) {
		String[] c = new String[args.length + 2];
		c[0] = "USER=? and " + where;
		c[1] = user;
		System.arraycopy(args, 0, c, 2, args.length);
		return DataSupport.where(c).find(NoticeSqlData.class);
	}

	/** Logs out the way the main screen's exit does for the poller: the service is stopped; a running round ends. */
	private void logout() {
		// Held locally because the static field is cleared before the wait watches its isThread
		// flag.
		DownMessageService s = DownMessageService.instance;
		s.onDestroy();
		DownMessageService.instance = null;
		waitFor("last poll round", () -> !s.isThread);
	}

	private void tapRow(AdapterView<?> list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
	}

	/** From the main screen: More, contacts, the contact, "send message". */
	private MessageActivity chatWith(MainActivity main, String user) {
		click(main, R.id.moreTextView);
		idleFor(100);
		click(main, R.id.reportLayout);
		ContactsActivity contacts = next(ContactsActivity.class);
		int pos = 0;
		while (!contacts.contactsSqlDatas.get(pos).getUserName().equals(user)) {
			pos++;
		}
		// The list row for data index pos is pos + 1.
		tapRow(contacts.contactsListView, pos + 1);
		click(next(ContactsDetailActivity.class), R.id.sendMsgButton);
		return next(MessageActivity.class);
	}

	/** Types and sends a text, then waits until the chat shows it (it is stored only once the server took it). */
	private void send(MessageActivity chat, String text) {
		type(chat, R.id.inputEditText, text);
		click(chat, R.id.sendButton);
		waitFor("sent " + text, () -> !chat.noticeSqlDatas.isEmpty() && chat.noticeSqlDatas.get(chat.noticeSqlDatas.size() - 1).getContent().equals(text));
	}

	/** The intent the screen just started for a result (also taken off the app's list of started screens). */
	private Intent startedForResult(Activity from) {
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		// Screens started for a result also sit in the app's list; removing this one keeps a later
		// next() from taking the camera or video intent.
		shadowOf(app).getNextStartedActivity();
		return started;
	}

	/** Hands the picker's result back to the screen that opened it, as the system does when it finishes. */
	private void returnResult(Activity picker, Activity to) {
		shadowOf(to).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** A small real JPEG where the camera or gallery would leave it. */
	private static void photo(String path) throws Exception {
		// Parent folders are created first, since the camera path may not exist yet.
		new File(path).getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
	}

	@Test
	public void pollingFillsInboxNewestFirstAndUnreadDot() {
		MainActivity main = main("alice", "alice123", "4821");
		// The board notice b1 and the system notice s1 both arrive during login, s1 with its
		// picture, and b1's picture file is not empty.
		assertEquals(1, notices("alice", "noticeId='b1' and isDown=1").size());
		assertEquals(1, notices("alice", "noticeId='s1' and isDown=1 and isGetPic='1'").size());
		assertTrue(new File(CommonUtils.getMessageSrcPath(main, "b1", "pic.png")).length() > 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.unReadImageView).getVisibility());
		click(main, R.id.noticeTextView);
		idleFor(100);
		ListView inbox = (ListView) main.findViewById(R.id.notiListView);
		assertEquals(2, inbox.getAdapter().getCount());
		View newest = inbox.getAdapter().getView(0, null, inbox);
		// Row 0 is the newest entry, the system notice, with one unread.
		assertEquals(main.getString(R.string.system_notice), ((TextView) newest.findViewById(R.id.nameTextView)).getText().toString());
		assertEquals("1", ((TextView) newest.findViewById(R.id.unreadTextView)).getText().toString());
	}

	@Test
	public void chatTextGoesToTheContactWhoReceivesItByPolling() {
		MessageActivity chat = chatWith(main("alice", "alice123", "4821"), "bob");
		int before = server.state().getAsJsonObject("msgs").size();
		// Send is pressed with empty input first; the message count checked below shows that this
		// adds nothing.
		click(chat, R.id.sendButton);
		String url = Urls.url;
		// Port 1 refuses connections, so the send fails, shows notice_send_fail and stores nothing
		// on the phone.
		Urls.url = "http://127.0.0.1:1/";
		type(chat, R.id.inputEditText, "hello bob");
		click(chat, R.id.sendButton);
		waitFor("send failure", () -> chat.getString(R.string.notice_send_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, chat.noticeSqlDatas.size());
		// Restored before the retry, which must add exactly one message on the server.
		Urls.url = url;
		send(chat, "hello bob");
		assertEquals(before + 1, server.state().getAsJsonObject("msgs").size());
		assertEquals("hello bob", ((TextView) chat.notiListView.getAdapter().getView(0, null, chat.notiListView)
				.findViewById(R.id.contentTextView)).getText().toString());
		// alice's poller is stopped before bob logs in on the same app.
		logout();
		MainActivity bob = main("bob", "bob456", "7305");
		// bob gets the message by polling, as a type 0 notice from alice that is still unread.
		NoticeSqlData got = notices("bob", "type='0' and noticeid1='alice'").get(0);
		assertEquals("hello bob", got.getContent());
		assertEquals(false, got.isRead());
		click(bob, R.id.noticeTextView);
		idleFor(100);
		ListView inbox = (ListView) bob.findViewById(R.id.notiListView);
		tapRow(inbox, 0);
		MessageActivity bobChat = next(MessageActivity.class);
		assertEquals("Alice Wong", bobChat.titleTextView.getText().toString());
		assertEquals(1, bobChat.noticeSqlDatas.size());
		// Opening the chat marks alice's message as read.
		assertEquals(1, notices("bob", "noticeid1='alice' and isRead=1").size());
	}

	@Test
	public void chatPhotoVoiceVideoReachTheContactAndVoicePlaysBack() throws Exception {
		MessageActivity chat = chatWith(main("alice", "alice123", "4821"), "bob");
		click(chat, R.id.addImageView);
		// No camera runs: the test writes a photo where the camera would and returns RESULT_OK
		// with no data.
		click(chat, R.id.takeLayout);
		Intent camera = startedForResult(chat);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		photo(SDUtils.getCamera());
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor("photo sent", () -> notices("alice", "contentType='3'").size() == 1);
		click(chat, R.id.addImageView);
		click(chat, R.id.recordLayout);
		View recorder = chat.popupWindow.getContentView();
		// Pause is tapped twice before OK; the voice is then stored as content type 1 once it is
		// sent.
		recorder.findViewById(R.id.pauseImageView).performClick();
		recorder.findViewById(R.id.pauseImageView).performClick();
		recorder.findViewById(R.id.okRecordImageView).performClick();
		waitFor("voice sent", () -> notices("alice", "contentType='1'").size() == 1);
		assertFalse(notices("alice", "contentType='1'").get(0).getNoticeId().contains("."));
		click(chat, R.id.addImageView);
		click(chat, R.id.videoLayout);
		Intent video = startedForResult(chat);
		String videoPath = video.getStringExtra("videoPath");
		// The video screen chooses the path and message id; the test writes a few bytes at that
		// path and returns both in the result.
		Files.write(new File(videoPath).toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		shadowOf(chat).receiveResult(video, Activity.RESULT_OK,
				new Intent().putExtra("path", videoPath).putExtra("msgId", video.getStringExtra("msgId")));
		waitFor("video sent", () -> notices("alice", "contentType='2'").size() == 1);
		logout();

		MainActivity bob = main("bob", "bob456", "7305");
		// Sorted by content type (voice 1, video 2, photo 3), index 2 is the photo, and its small
		// copy must have been downloaded.
		List<NoticeSqlData> got = notices("bob", "noticeid1='alice' order by contentType");
		assertEquals(3, got.size());
		assertTrue(new File(CommonUtils.getMessageSrcMinPath(bob, got.get(2).getNoticeId(), got.get(2).getResourceId())).length() > 0);
		click(bob, R.id.noticeTextView);
		idleFor(100);
		tapRow((ListView) bob.findViewById(R.id.notiListView), 0);
		MessageActivity bobChat = next(MessageActivity.class);
		int voice = 0;
		while (!bobChat.noticeSqlDatas.get(voice).getContentType().equals("1")) {
			voice++;
		}
		MediaPlayer[] played = new MediaPlayer[1];
		// ShadowMediaPlayer reports a 2000 ms clip for any source and captures the player the app
		// creates, so that playback can be observed.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = player);
		bobChat.notiListView.getAdapter().getView(voice, null, bobChat.notiListView).findViewById(R.id.contentTextView).performClick();
		waitFor("voice playing", () -> played[0] != null && played[0].isPlaying());
	}

	@Test
	public void boardAndSystemNoticesAreReadAndAFailedReplyIsSentAgain() throws Exception {
		MainActivity main = main("alice", "alice123", "4821");
		click(main, R.id.noticeTextView);
		idleFor(100);
		ListView inbox = (ListView) main.findViewById(R.id.notiListView);
		// Row 1 is the board and row 0 the system notice; opening the board marks b1 read, and its
		// title shows the count.
		tapRow(inbox, 1);
		BoardActivity board = next(BoardActivity.class);
		assertEquals(main.getString(R.string.notice_board) + "(1)", board.titleTextView.getText().toString());
		assertEquals(1, notices("alice", "noticeId='b1' and isRead=1").size());
		tapRow(inbox, 0);
		SystemNoticeActivity system = next(SystemNoticeActivity.class);
		// Once both notices have been opened, the unread dot is gone.
		assertEquals(View.GONE, main.findViewById(R.id.unReadImageView).getVisibility());
		tapRow(system.notiListView, 0);
		SystemReplyActivity reply = next(SystemReplyActivity.class);
		type(reply, R.id.contentEditText, "Shop front attached");
		click(reply, R.id.sureButton);
		idleFor(100);
		// A reply without a picture is refused with not_pic.
		assertEquals(main.getString(R.string.not_pic), ShadowToast.getTextOfLatestToast());
		click(reply, R.id.addSrcImageView);
		reply.popupWindow.getContentView().findViewById(R.id.takeLayout).performClick();
		Intent camera = startedForResult(reply);
		photo(SDUtils.getCamera());
		shadowOf(reply).receiveResult(camera, Activity.RESULT_OK, null);
		String url = Urls.url;
		// With the server unreachable the reply fails and s1 stays unreplied; the second press,
		// after the URL is restored, succeeds and closes the screen.
		Urls.url = "http://127.0.0.1:1/";
		click(reply, R.id.sureButton);
		waitFor("send failure", () -> main.getString(R.string.notice_send_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, notices("alice", "noticeId='s1' and isReply=1").size());
		Urls.url = url;
		click(reply, R.id.sureButton);
		waitFor("reply stored, screen closed", () -> reply.isFinishing() && notices("alice", "noticeId='s1' and isReply=1").size() == 1);
		// The reply is a type "4" message on the server, linked to s1 and addressed to bob, whose
		// resource id list equals its file list.
		JsonObject sent = server.state().getAsJsonObject("msgs").getAsJsonObject(reply.replyMsgId);
		assertEquals("4", sent.get("TYPE").getAsString());
		assertEquals("s1", sent.get("NOTICEID1").getAsString());
		assertEquals("[\"bob\"]", sent.get("TO").toString());
		assertEquals(sent.get("RESOURCEID"), sent.get("FILES"));
	}

	@Test
	public void publicGroupIsMadeOnTheServerAndMembersSeeJoinAndLeave() {
		MainActivity main = main("alice", "alice123", "4821");
		click(main, R.id.noticeTextView);
		idleFor(100);
		click(main, R.id.publicGroupTextView);
		CreateGroupActivity create = next(CreateGroupActivity.class);
		type(create, R.id.groupNameEditText, "Harbor crew");
		click(create, R.id.sureButton);
		// The screen closes once the server has made the group, with alice as its only member.
		waitFor("group made", create::isFinishing);
		String id = DataSupport.where("USER='alice' and groupName='Harbor crew'").find(GroupSqlData.class).get(0).getGroupId();
		assertEquals("[\"alice\"]", server.state().getAsJsonObject("groups").getAsJsonObject(id).get("MEMBERS").toString());
		click(main, R.id.sendTextView);
		SelectGroupActivity select = next(SelectGroupActivity.class);
		tapRow(select.groupListView, 0);
		MessageActivity chat = next(MessageActivity.class);
		// The chat title adds the member count.
		assertEquals("Harbor crew(1)", chat.titleTextView.getText().toString());
		click(chat, R.id.menuImageView);
		GroupMemberActivity members = next(GroupMemberActivity.class);
		// One member shows as two cells; cell 1 opens AddUserActivity, and adding bob through its
		// result grows the grid to three cells.
		waitFor("member list", () -> members.groupTempUserDatas.size() == 2);
		tapRow(members.userGridView, 1);
		AddUserActivity add = next(AddUserActivity.class);
		tapRow(add.userListView, 0);
		click(add, R.id.menuTextView);
		returnResult(add, members);
		waitFor("bob added", () -> members.groupTempUserDatas.size() == 3);
		// The member screen is finished before chatting, so the next menu tap opens a new one.
		members.finish();
		send(chat, "welcome bob");
		click(chat, R.id.menuImageView);
		GroupMemberActivity again = next(GroupMemberActivity.class);
		click(again, R.id.exitButton);
		// The neutral button of the exit dialog confirms leaving.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor("left the group", () -> again.isFinishing() && chat.isFinishing());
		// Leaving marks alice's group row deleted, drops her notices for the group and leaves bob
		// as its only member on the server.
		assertTrue(DataSupport.where("USER='alice' and groupId=?", id).find(GroupSqlData.class).get(0).isDelete());
		assertEquals(0, notices("alice", "noticeid1=?", id).size());
		assertEquals("[\"bob\"]", server.state().getAsJsonObject("groups").getAsJsonObject(id).get("MEMBERS").toString());
		logout();

		MainActivity bob = main("bob", "bob456", "7305");
		// Sorted by contentType, the text comes before the leave notice and the invite notice.
		List<NoticeSqlData> got = notices("bob", "noticeid1=? order by contentType", id);
		assertEquals(3, got.size());
		assertEquals("welcome bob", got.get(0).getContent());
		assertEquals(bob.getString(R.string.user_exit_group_chat, "Alice Wong"), got.get(1).getContent());
		assertEquals(bob.getString(R.string.user_invite, "Alice Wong", "Bob Lee"), got.get(2).getContent());
		click(bob, R.id.noticeTextView);
		idleFor(100);
		tapRow((ListView) bob.findViewById(R.id.notiListView), 0);
		MessageActivity bobChat = next(MessageActivity.class);
		assertEquals(3, bobChat.noticeSqlDatas.size());
		// bob's app fetches the group when the chat opens, then gives the chat the group's title
		// with one member.
		waitFor("group fetched", () -> DataSupport.where("USER='bob' and groupId=? and groupName='Harbor crew'", id).find(GroupSqlData.class).size() == 1);
		waitFor("title", () -> "Harbor crew(1)".equals(bobChat.titleTextView.getText().toString()));
		assertEquals(1, DataSupport.where("USER='bob' and groupId=?", id).find(GroupMemberSqlData.class).size());
	}

	@Test
	public void privateGroupNeedsANameStaysOnThePhoneAndItsTextReachesTheMembers() {
		MainActivity main = main("alice", "alice123", "4821");
		click(main, R.id.noticeTextView);
		idleFor(100);
		click(main, R.id.privateGroupTextView);
		CreateGroupActivity create = next(CreateGroupActivity.class);
		// Cell 0 of the new group's grid opens AddUserActivity.
		tapRow(create.userGridView, 0);
		AddUserActivity add = next(AddUserActivity.class);
		tapRow(add.userListView, 0);
		click(add, R.id.menuTextView);
		returnResult(add, create);
		click(create, R.id.sureButton);
		// Without a name nothing is saved, even though a member was chosen.
		assertEquals(main.getString(R.string.creategroup_groupname_not_null), ShadowToast.getTextOfLatestToast());
		assertEquals(0, DataSupport.where("USER='alice'").find(GroupSqlData.class).size());
		type(create, R.id.groupNameEditText, "Night shift");
		click(create, R.id.sureButton);
		assertTrue(create.isFinishing());
		GroupSqlData group = DataSupport.where("USER='alice'").find(GroupSqlData.class).get(0);
		// A private group is type "1" and exists only on the phone: the server has no such group.
		assertEquals("1", group.getGroupType());
		assertEquals(null, server.state().getAsJsonObject("groups").get(group.getGroupId()));
		click(main, R.id.sendTextView);
		tapRow(next(SelectGroupActivity.class).groupListView, 0);
		MessageActivity chat = next(MessageActivity.class);
		assertEquals("Night shift(2)", chat.titleTextView.getText().toString());
		send(chat, "night plan");
		JsonObject sent = server.state().getAsJsonObject("msgs").getAsJsonObject(notices("alice", "content='night plan'").get(0).getNoticeId());
		// The private group's text is addressed to its members by name, so bob receives it as a
		// plain message from alice.
		assertEquals("[\"bob\"]", sent.get("TO").toString());
		logout();

		MainActivity bob = main("bob", "bob456", "7305");
		assertEquals(1, notices("bob", "type='0' and noticeid1='alice' and content='night plan'").size());
		click(bob, R.id.noticeTextView);
		idleFor(100);
		tapRow((ListView) bob.findViewById(R.id.notiListView), 0);
		MessageActivity bobChat = next(MessageActivity.class);
		assertFalse(bobChat.isFinishing());
		assertEquals("Alice Wong", bobChat.titleTextView.getText().toString());
		assertEquals("night plan", bobChat.noticeSqlDatas.get(bobChat.noticeSqlDatas.size() - 1).getContent());
	}

	@Test
	public void aGroupMessageArrivingAfterTheUserLeftTheGroupIsDropped() {
		main("bob", "bob456", "7305");
		String msgId = "m" + System.currentTimeMillis();
		// bob posts a text and its report to group g1 through the app's own upload helpers, and
		// each call must return 1.
		assertEquals(1, HelpMethodUtils.uploadMessageText(msgId, "1", "", "g1", 0, "late news", "", app, app, "", new ArrayList<String>()));
		assertEquals(1, HelpMethodUtils.uploadMessageReport(msgId, "1", "g1", app, app, ""));
		logout();
		// A g1 group row is saved for alice and then cleared with clearGroupData, so at her login
		// the g1 message arrives for a group she has left.
		GroupSqlData left = new GroupSqlData();
		left.setUSER("alice");
		left.setGroupId("g1");
		left.setGroupType("0");
		left.save();
		HelpMethodUtils.clearGroupData("g1", "alice");
		main("alice", "alice123", "4821");
		assertEquals(1, notices("alice", "noticeId='b1'").size());
		// Her board notice still arrives, but the late group message and its new-notice entry for
		// g1 are not stored.
		assertEquals(0, notices("alice", "noticeId=?", msgId).size());
		assertEquals(0, DataSupport.where("USER='alice' and typeId='g1'").find(NewNoticeSqlData.class).size());
	}

	@Test
	public void aRevokeNoticeRemovesTheMessage() {
		main("alice", "alice123", "4821");
		// Called directly with type "6", outside polling.
		HelpMethodUtils.downAllRevoke("6", Arrays.asList("n90#b1"), app, app);
		assertEquals(0, notices("alice", "noticeId='b1'").size());
		assertEquals(1, notices("alice", "noticeId='s1'").size());
	}
}
