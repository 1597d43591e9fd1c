/*
 * A chat screen for one conversation, single or group, chosen by the intent's "type" and "id"
 * extras. It loads up to 300 stored notices for that conversation from the local LitePal database
 * and shows them oldest at the top, ten more each time the list is scrolled to the top and stops.
 * Text, camera photos, gallery images, recorded videos and audio recordings all go through
 * clickSend, which uploads on a worker thread, then stores the message locally and posts to the
 * Handler so the list reloads on the main thread. Broadcasts carrying this conversation's id
 * reload the list, and an exit-group broadcast naming it closes the screen. Audio is recorded in a
 * popup with a one-second timer; each pause closes one segment file, and dismissing the popup
 * merges the segments and sends them unless recordIsSend was cleared first.
 */
package nortavio.ExeApp.survey1;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import nortavio.ExeApp.adapter.NewNoticeShowAdapter;
import nortavio.ExeApp.data.ContactsSqlData;
import nortavio.ExeApp.data.GroupMemberSqlData;
import nortavio.ExeApp.data.GroupSqlData;
import nortavio.ExeApp.data.NewNoticeSqlData;
import nortavio.ExeApp.data.NoticeSqlData;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.data.SectionData;
import nortavio.ExeApp.utils.Audio;
import nortavio.ExeApp.utils.BitmapUtils;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.ConfigUtils;
import nortavio.ExeApp.utils.DisplayUtil;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.NetThread;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.ResolutionUtil;
import nortavio.ExeApp.utils.SDUtils;
import nortavio.ExeApp.utils.TimeUtils;
import nortavio.ExeApp.utils.ToastErrorUtils;
import nortavio.ExeApp.utils.Urls;

public class MessageActivity extends BaseActivity {
	private final static String TAG = "MessageActivity";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: 6 for a
	 * gallery pick and 1 for a camera photo; the video recorder uses the literal 5.
	 */
	private static final int FLAG_CHOOSE_IMG = 6;
	private static final int CAMERA = 1;

	/**
	 * Set in onCreate and used as the Context for the adapter, toasts and helper calls, including
	 * calls made from worker threads.
	 */
	public static MessageActivity instance = null;
	ImageView menuImageView;
	ListView notiListView;
	ImageView addImageView;
	EditText inputEditText;
	Button sendButton;
	LinearLayout multimediaLayout;
	LinearLayout takeLayout;
	LinearLayout recordLayout;
	LinearLayout videoLayout;
	LinearLayout bottomLayout;
	LinearLayout notiLayout;
	LinearLayout picLayout;

	AppApplication app;
	String photoPath;
	Intent intent;
	/**
	 * Conversation kind from the "type" extra. The title, menu icon, adapter and user-icon click
	 * treat "0" as a single chat and any other value as a group. The send paths check "1", which
	 * passes typeId as noticeIdType, and "2", which sends with isGroup "1" and the stored member
	 * list.
	 */
	String type;
	/**
	 * Conversation id from the "id" extra; it matches noticeid1 on stored notices and groupId on
	 * group and member rows.
	 */
	String typeId;
	/**
	 * Filled by getGroupMemberList on a worker thread and read by refreshTitleName once message 4
	 * reaches the Handler.
	 */
	String groupName;
	/**
	 * The current user's contacts, used by getCurrentPageDatas to resolve each sender's display
	 * name and head image; refreshMembersMsg reloads them.
	 */
	List<ContactsSqlData> contactsSqlDatas;
	List<SectionData> sectionDatas;
	ProgressDialog pd;
	/**
	 * Screen width minus 140dp, computed by getImageSize and handed to the adapter.
	 */
	int imageWidth;

	/**
	 * The adapter's backing list. It is always cleared and refilled in place, never reassigned,
	 * because the adapter holds this same reference.
	 */
	List<NoticeSqlData> noticeSqlDatas = new ArrayList<NoticeSqlData>();
	NewNoticeShowAdapter noticeShowAdapter;
	/**
	 * Seconds recorded so far, advanced by MyTask; the progress bar's maximum is 120.
	 */
	int progress = 0;

	public int recordStatus = 0;
	public static final int Recording = 1;
	public static final int NotRecord = 0;

	/**
	 * True while audio is being captured and false while paused; cqRecord flips it after each
	 * pause or resume.
	 */
	public boolean isNowRecord = false;
	public boolean isPauseInterrupt = false;
	public boolean isStartrecord = false;
	PopupWindow popupWindow;
	View popView;

	/**
	 * Paths of the audio segment files of the current recording, one added per successful start or
	 * resume; resetCqRecord empties it.
	 */
	List<String> records = new ArrayList<String>();
	Audio audio = new Audio();
	TextView recordTimeTextView;
	ProgressBar progressBar;
	ImageView pauseImageView;

	/**
	 * One-second ticker for the recording popup; stopTimer cancels both and nulls the timer so a
	 * new pair can be scheduled.
	 */
	Timer timer;
	MyTask task;
	TextView titleTextView;
	TextView backTextView;

	LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT);
	/**
	 * 分页获取数据
	 */
	private static final int lineSize = 10; // 每页显示的数量
	/**
	 * currentPage counts the pages shown, starting at 1; allRecorders is the number of notices
	 * loaded (at most 300); pageSize is the page count, allRecorders divided by ten and rounded
	 * up.
	 */
	private int currentPage = 1;
	private int allRecorders = 0;
	private int pageSize = 1;
	LinearLayout loadingLayout;
	ProgressBar progressBar1;
	/**
	 * First visible list position reported by onScroll, -1 until the first scroll callback; 0
	 * means the top of the list is showing.
	 */
	int firstItem = -1;
	/**
	 * All loaded notices for this conversation, newest first; every page shown is built from its
	 * leading entries.
	 */
	List<NoticeSqlData> tmpNoticeSqlDatas = new ArrayList<NoticeSqlData>();

	/**
	 * When false, stopCqRecord stops the recorder without sending. showRecordLayout sets it true;
	 * the close button and onDestroy set it false before dismissing the popup.
	 */
	boolean recordIsSend = true;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// photoPath is restored from the saved state so a CAMERA result can still find the file
		// the camera wrote after the activity was recreated.
		setContentView(R.layout.activity_message);
		instance = this;
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Saves the pending camera output path so it outlives recreation while the camera app is in
	 * front.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoPath", photoPath);
	}

	@Override
	public void initUI() {
		popView = (View) findViewById(R.id.popView);
		popView.setOnClickListener(onClickListener);
		// =============================头部============================
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);

		menuImageView = (ImageView) findViewById(R.id.menuImageView);
		menuImageView.setVisibility(View.VISIBLE);
		menuImageView.setOnClickListener(onClickListener);
		// =============================顶部====================================
		notiListView = (ListView) findViewById(R.id.notiListView);
		// Older pages load only when scrolling comes to rest with position 0 visible and pages
		// remain. For example, 25 notices give pageSize 3, so at most two extra loads happen.
		notiListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && firstItem == 0){
					if (currentPage < pageSize && scrollState == SCROLL_STATE_IDLE) {
						// 加载更多记录
						currentPage += 1;
						appendDate();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Remembers the top position for onScrollStateChanged, which receives no position
				// itself.
				firstItem = firstVisibleItem;
			}
		});
		// 底部输入
		addImageView = (ImageView) findViewById(R.id.addImageView);
		addImageView.setOnClickListener(onClickListener);
		inputEditText = (EditText) findViewById(R.id.inputEditText);
		inputEditText.setOnClickListener(onClickListener);
		sendButton = (Button) findViewById(R.id.sendButton);
		sendButton.setOnClickListener(onClickListener);
		multimediaLayout = (LinearLayout) findViewById(R.id.multimediaLayout);
		takeLayout = (LinearLayout) findViewById(R.id.takeLayout);
		takeLayout.setOnClickListener(onClickListener);
		recordLayout = (LinearLayout) findViewById(R.id.recordLayout);
		recordLayout.setOnClickListener(onClickListener);
		videoLayout = (LinearLayout) findViewById(R.id.videoLayout);
		videoLayout.setOnClickListener(onClickListener);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		notiLayout = (LinearLayout) findViewById(R.id.notiLayout);
		picLayout = (LinearLayout) findViewById(R.id.picLayout);
		picLayout.setOnClickListener(onClickListener);

		// Builds the loading header, a centred spinner that refreshData attaches while older pages
		// remain and removes once everything is shown.
		LinearLayout layout = new LinearLayout(MessageActivity.this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar1 = new ProgressBar(MessageActivity.this);
		progressBar1.setPadding(0, 0, 15, 0);
		layout.addView(progressBar1, mLayoutParams);
		layout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(MessageActivity.this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);

	}

	@Override
	public void initValue() {
		app = (AppApplication) getApplication();
		getImageSize();
		// Contacts must be loaded before refreshData, because getCurrentPageDatas matches senders
		// against them.
		contactsSqlDatas = DataSupport.where("USER=?", app.USER).find(
				ContactsSqlData.class);
		// Registered here and unregistered in onDestroy.
		setBroadcastReceiver();
		intent = getIntent();
		type = intent.getStringExtra("type");
		typeId = intent.getStringExtra("id");

		boolean isGroup = true;
		if (type.equals("0")) {
			isGroup = false;
			menuImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.singleuser));
		} else {
			menuImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.groupuser));
		}

		// The adapter receives the same list object that refreshData and appendDate later refill.
		noticeShowAdapter = new NewNoticeShowAdapter(instance, noticeSqlDatas,
				imageWidth, isGroup);
		notiListView.setAdapter(noticeShowAdapter);

		hideSoftPan();
		// Shows the first page, marks the conversation read and scrolls to the newest message.
		refreshData(false);
		// 本地没有该群组数据时，从服务器获取群组及成员信息
		if (type.equals("1")) {
			List<GroupSqlData> groupSqlDatas = DataSupport.where(
					"USER=? and groupId=?", app.USER, typeId).find(
					GroupSqlData.class);
			if (groupSqlDatas.size() == 0) { // 本地没有数据
				getGroupMemberData();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Title and rows are refreshed each time the screen returns to the front, so changes made
		// on other screens show up.
		refreshTitleName();
		refreshMsgShow();
	}

	/**
	 * For a group, the title is the group name fetched from the server, else the sender name, with
	 * the member count, for example "name(5)". A group with no stored members closes the screen.
	 */
	private void refreshTitleName() {
		if (type.equals("0")) {
			titleTextView.setText(intent.getStringExtra("sender"));
		} else {
			List<GroupMemberSqlData> groupMemberSqlDatas = DataSupport
					.where("USER=? and groupId=?", app.USER, typeId).find(
							GroupMemberSqlData.class);
			if (groupMemberSqlDatas == null || groupMemberSqlDatas.size() == 0) {
				finish();
			}
			titleTextView.setText((groupName != null ? groupName : intent.getStringExtra("sender")) + "("
					+ groupMemberSqlDatas.size() + ")");
		}
	}

	/**
	 * Copies the items out and back into the same list, then notifies the adapter, so every row is
	 * redrawn with unchanged data while the adapter's reference stays valid.
	 */
	private void refreshMsgShow() {
		List<NoticeSqlData> newNoticeSqlDatas = new ArrayList<NoticeSqlData>();
		newNoticeSqlDatas.addAll(noticeSqlDatas);
		noticeSqlDatas.clear();
		noticeSqlDatas.addAll(newNoticeSqlDatas);
		noticeShowAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs after getMembersMsg has fetched contacts missing locally, so redrawn rows can use them.
	 */
	private void refreshMembersMsg() {
		contactsSqlDatas = DataSupport.where("USER=?", app.USER).find(
				ContactsSqlData.class);
		refreshMsgShow();
	}

	/**
	 * Listens for the three app-specific actions that MyBroadcastReceiver handles.
	 */
	private void setBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("nortavio.ExeApp.survey1.singlerefresh");
		filter.addAction("nortavio.ExeApp.survey1.grouprefresh");
		filter.addAction("nortavio.ExeApp.survey1.exitgroupmessage");
		registerReceiver(myBroadcastReceiver, filter);
	}

	/**
	 * Does nothing when offline. Otherwise a worker thread fetches the group; on success it looks
	 * up contacts for any stored member not already among contactsSqlDatas, then posts message 5
	 * if any were fetched and message 4 in every success case.
	 */
	private void getGroupMemberData() {
		if (NetUtils.isConnect(instance)) {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					int rtn = getGroupMemberList();
					if (rtn == 1) {
						List<GroupMemberSqlData> groupMemberSqlDatas = DataSupport
								.where("USER=? and groupId=?", app.USER, typeId)
								.find(GroupMemberSqlData.class);
						if (groupMemberSqlDatas.size() > 0) {
							boolean flag;
							List<String> members = new ArrayList<String>();
							// Collects members with no matching contact user name. For example,
							// members a, b and c with only a in the contacts fetch b and c.
							for (GroupMemberSqlData groupMemberSqlData : groupMemberSqlDatas) {
								flag = false;
								for (ContactsSqlData contactsSqlData : contactsSqlDatas) {
									if (groupMemberSqlData.getMember().equals(
											contactsSqlData.getUserName())) {
										flag = true;
										break;
									}
								}
								if (!flag) {
									members.add(groupMemberSqlData.getMember());
								}
							}
							if (members.size() > 0) {
								getMembersMsg(members);
								// 更新界面
								HelpMethodUtils.sendMessage(5, "", handler);
							}
						}
						// 更新标题
						HelpMethodUtils.sendMessage(4, "", handler);
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Requests contact details one member at a time; the result is always 1.
	 */
	private int getMembersMsg(List<String> members) {
		for (String member : members) {
			HelpMethodUtils.getContactsText(member, false, instance, app);
		}
		return 1;
	}

	/**
	 * Returns 1 on success, 0 when the response says a login is needed, and 2 for a null or
	 * non-200 response, a rejected return code or a JSON error. AUTH is built from the check
	 * value, user, token and password.
	 */
	private int getGroupMemberList() {
		int TOKEN = app.getTOKEN();
		String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
		String url = Urls.GETGROUPMEMBERLIST(app.USER, TOKEN + "", app.CHECK,
				AUTH, typeId);
		ResultStatusData resultStatusData = NetThread.GetData(url);
		if (resultStatusData != null
				&& resultStatusData.getResponseCode() == HttpURLConnection.HTTP_OK) {
			// A login-required response returns 0 before the return code is checked, so no rows
			// are written.
			if (resultStatusData.isNeedLogin()) {
				return 0;
			}
			boolean isCheck = CheckUtils.checkRetCode(app, instance,
					resultStatusData.getRetCode());
			if (isCheck) {
				try {
					JSONObject jsonObject = new JSONObject(
							resultStatusData.getData());
					// Kept in the field for the title and stored in a new group row with group
					// type "0".
					groupName = jsonObject.getString("GROUPNAME");
					GroupSqlData groupSqlData = new GroupSqlData();
					groupSqlData.setGroupId(typeId);
					groupSqlData.setGroupName(groupName);
					groupSqlData.setGroupType("0");
					groupSqlData.setUSER(app.USER);
					groupSqlData.save();
					// 2.保存成员 (the server's list replaces members stored from join notices)
					DataSupport.deleteAll(GroupMemberSqlData.class, "USER=? and groupId=?", app.USER, typeId);
					String memberId;
					String memberName;
					String memberRealName;
					String memberNickName;
					JSONArray memberlistJArray = jsonObject
							.getJSONArray("MEMBERLIST");
					// Only each member's USERNAME is stored, as the member; a JSONException part
					// way through the loop returns 2, and rows saved before it stay saved.
					if (memberlistJArray.length() > 0) {
						for (int j = 0; j < memberlistJArray.length(); j++) {
							memberId = memberlistJArray.getJSONObject(j)
									.getString("USERID");
							memberName = memberlistJArray.getJSONObject(j)
									.getString("USERNAME");
							memberRealName = memberlistJArray.getJSONObject(j)
									.getString("NAME");
							memberNickName = memberlistJArray.getJSONObject(j)
									.getString("NICKNAME");
							GroupMemberSqlData groupMemberSqlData = new GroupMemberSqlData();
							groupMemberSqlData.setUSER(app.USER);
							groupMemberSqlData.setGroupId(typeId);
							groupMemberSqlData.setMember(memberName);
							groupMemberSqlData.save();
						}
					}
				} catch (Exception e) {
					return 2;
				}
				return 1;
			} else {
				return 2;
			}
		}
		return 2;
	}

	/**
	 * 刷新数据
	 */
	private void refreshData(boolean isNeedSetSelect) {
		// The loading header is added only once; the getHeaderViewsCount check stops a second copy
		// after earlier refreshes.
		if (notiListView.getHeaderViewsCount() <= 0){
			notiListView.addHeaderView(loadingLayout);
		}
		
		noticeSqlDatas.clear();

		// Paging restarts from the newest ten each time, so messages sent or received while older
		// pages were open collapse the view back to one page.
		currentPage = 1;
		// At most the 300 newest notices are loaded. pageSize rounds up, for example (23 + 9) / 10
		// = 3.
		tmpNoticeSqlDatas = DataSupport
				.where("USER=? and noticeid1=?", app.USER, typeId)
				.order("sendtime desc").limit(300).find(NoticeSqlData.class);
		allRecorders = tmpNoticeSqlDatas.size();
		pageSize = (allRecorders + lineSize - 1) / lineSize;
		if (tmpNoticeSqlDatas.size() > 0) {
			int size = 0;
			// With more than ten notices the newest ten are shown and the header stays to allow
			// more loading; with ten or fewer all are shown and the header is removed.
			if (tmpNoticeSqlDatas.size() > 10){
				size = lineSize;
			}else{
				notiListView.removeHeaderView(loadingLayout);
				size = tmpNoticeSqlDatas.size();
			}
			noticeSqlDatas.addAll(getCurrentPageDatas(size));
		} else {
			notiListView.removeHeaderView(loadingLayout);
		}

		// 更新消息阅读状态
		ContentValues contentValues = new ContentValues();
		// Every unread notice in this conversation is marked read, including ones beyond the 300
		// loaded.
		contentValues.put("isRead", "1");
		DataSupport.updateAll(NoticeSqlData.class, contentValues,
				"USER=? and noticeid1=? and isRead!='1'", app.USER, typeId);

		noticeShowAdapter.notifyDataSetChanged();
		if (noticeSqlDatas.size() > 0) {
			// Selects the last position so the newest message, at the bottom, is visible.
			notiListView.setSelection(notiListView.getCount() - 1);
		}

		// Tells receivers of this action that read state changed.
		Intent broadIntent = new Intent();
		broadIntent.setAction("nortavio.ExeApp.survey1.messagepoint");
		sendBroadcast(broadIntent);
	}
	
	/**
	 * Takes the first size entries of tmpNoticeSqlDatas (newest first), fills in head path and
	 * show name, and returns them reversed so the oldest comes first. For example, size 20 returns
	 * the 20th newest first and the newest last.
	 */
	private ArrayList<NoticeSqlData> getCurrentPageDatas(int size){
		NoticeSqlData noticeSqlData;
		ArrayList<NoticeSqlData> noticeSqlDatas2 = new ArrayList<NoticeSqlData>();
		ArrayList<NoticeSqlData> currentNoticeSqlDatas = new ArrayList<NoticeSqlData>();
		for (int i = 0; i < size; i++) {
			noticeSqlData = tmpNoticeSqlDatas.get(i);
			// With no contacts stored, the raw sender is the show name. With contacts but no
			// matching user name, the notice keeps whatever show name it already had.
			if (contactsSqlDatas.size() > 0) {
				for (ContactsSqlData contactsSqlData : contactsSqlDatas) {
					if (contactsSqlData.getUserName().equals(
							noticeSqlData.getSender())) {
						// 设置头像路径和名称
						if (contactsSqlData.getImage() != null
								&& !TextUtils.isEmpty(contactsSqlData
										.getImage().trim())) {
							// Prefers the small copy of the contact image and falls back to the
							// full-size path when the small file does not exist; a blank image
							// name leaves the head path unset.
							String path = CommonUtils
									.getContactsMinSrcPath(
											instance,
											contactsSqlData.getUserName(),
											CommonUtils
													.getSrcName(contactsSqlData
															.getImage()));
							File file = new File(path);
							if (!file.exists()) {
								path = CommonUtils
										.getContactsSrcPath(
												instance,
												contactsSqlData
														.getUserName(),
												CommonUtils
														.getSrcName(contactsSqlData
																.getImage()));
							}
							noticeSqlData.setHeadPth(path);
						}
						// Show name is the contact's name, then nickname, then user name, skipping
						// blank values.
						if (contactsSqlData.getName() != null
								&& !contactsSqlData.getName().trim()
										.equals("")) {
							noticeSqlData.setShowName(contactsSqlData
									.getName());
						} else {
							if (contactsSqlData.getNickName() != null
									&& !contactsSqlData.getNickName()
											.trim().equals("")) {
								noticeSqlData.setShowName(contactsSqlData
										.getNickName());
							} else {
								noticeSqlData.setShowName(contactsSqlData
										.getUserName());
							}
						}
						break;
					}
				}
			} else {
				noticeSqlData.setShowName(noticeSqlData.getSender());
			}
			noticeSqlDatas2.add(noticeSqlData);
		}		
		
		if (noticeSqlDatas2.size() > 0) {
			for (int i = noticeSqlDatas2.size()-1;i >= 0; i--) {
				currentNoticeSqlDatas.add(noticeSqlDatas2.get(i));
			}
		}		
		return currentNoticeSqlDatas;
	}

	/**
	 * 滚动追加数据
	 */
	private void appendDate() {
		// Rebuilds the whole list from tmpNoticeSqlDatas rather than prepending, using currentPage
		// times ten entries, capped at the total.
		noticeSqlDatas.clear();
		int showItemIndex = 0;
		int lastPageCount = 0;
		if (currentPage > 1) {
			lastPageCount = (currentPage - 1) * lineSize;
		}
		int currentPageCount = currentPage * lineSize;
		if (tmpNoticeSqlDatas.size() > 0) {
			int size = 0;
			if (tmpNoticeSqlDatas.size() >= currentPageCount){
				size = currentPageCount;
			}else{
				size = tmpNoticeSqlDatas.size();
			}
			noticeSqlDatas.addAll(getCurrentPageDatas(size));
		}
		// Number of older rows just added. With 25 notices and currentPage 2, lastPageCount is 10
		// and 20 rows are shown, giving 10.
		showItemIndex = noticeSqlDatas.size() - lastPageCount;
		noticeShowAdapter.notifyDataSetChanged();
		// Once every loaded notice is shown, the header is removed so no further load can trigger;
		// with 25 notices this happens on page 3.
		if (allRecorders == noticeShowAdapter.getCount()) {
			notiListView.removeHeaderView(loadingLayout);
		}
		// Selecting that position leaves the view near the row that was at the top before the
		// load, instead of jumping to either end.
		notiListView.setSelection(showItemIndex);
	}

	/**
	 * Handles the three actions registered in setBroadcastReceiver; both refresh actions reload
	 * only when their "data" extra equals typeId.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.logD(TAG, "收到广播:" + intent.getAction());
			if (intent.getAction().equals("nortavio.ExeApp.survey1.singlerefresh")) {
				String data = intent.getStringExtra("data");
				if (data.equals(typeId)) {
					refreshData(false);
				}

			} else if (intent.getAction().equals("nortavio.ExeApp.survey1.grouprefresh")) {
				String data = intent.getStringExtra("data");
				if (data.equals(typeId)) {
					refreshData(false);
				}

			} else if (intent.getAction().equals("nortavio.ExeApp.survey1.exitgroupmessage")) {
				// The "groupIds" extra is a list; the screen closes if any entry equals typeId.
				ArrayList<String> groupIds = (ArrayList<String>) intent
						.getExtras().get("groupIds");
				if (groupIds != null && groupIds.size() > 0) {
					for (String groupId : groupIds) {
						if (groupId.equals(typeId)) {
							finish();
							break;
						}
					}
				}
			}
		}

	}

	/**
	 * Created with the activity so setBroadcastReceiver and onDestroy use the same instance.
	 */
	MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();

	@Override
	protected void onDestroy() {
		// Clearing recordIsSend first makes the popup's dismiss listener stop the recorder without
		// uploading while the screen is closing.
		if (popupWindow != null) {
			recordIsSend = false;
			popupWindow.dismiss();
		}
		// Cancels any running timer and stops the recorder even when no popup was shown.
		stopTimer();
		super.onDestroy();
		if (myBroadcastReceiver != null) {
			unregisterReceiver(myBroadcastReceiver);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.logD(TAG, "requestCode:" + requestCode + ", resultCode:"
				+ resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Content types passed to clickSend across the screen are 0 text, 1 audio, 2 video and 3
		// image.
		if (requestCode == CAMERA
				&& resultCode == Activity.RESULT_OK) {
			// The photo is decoded downsampled to the configured size, scaled again, and written
			// as a JPEG at quality 100 under the message source path for a new time-based msgId.
			int size = ConfigUtils.getPicSize(1);
			LogUtils.logD(TAG, "拍照返回状态成功！photoPath【" + photoPath + "】");
			Bitmap bitmap = BitmapUtils
					.decodeSampledBitmapFromPath(photoPath, size, size);
			if (bitmap == null) {
				Toast.makeText(instance, R.string.get_pic_fail,
						Toast.LENGTH_SHORT).show();
			} else {
				bitmap = BitmapUtils.scaleImage(bitmap,
						ConfigUtils.getPicSize(1));
				FileOutputStream io = null;
				try {
					String msgId = System.currentTimeMillis() + "";
					String saveName = System.currentTimeMillis() + ".jpg";
					String fileName = CommonUtils.getMessageSrcPath(instance,
							msgId, saveName);
					io = new FileOutputStream(fileName);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, io);
					// 文件是否存在
					File file = new File(fileName);
					if (!file.exists()) {
						String errorName = CommonUtils.getSrcName(fileName);
						Toast.makeText(instance,
								errorName + " " + getString(R.string.lost),
								Toast.LENGTH_SHORT).show();
					} else {
						String noticeIdType = "";
						String noticeId = "";
						String isGroup = "";
						List<String> members = new ArrayList<String>();
						// Only type "1" passes typeId as noticeIdType, and only type "2" passes
						// isGroup "1" with every stored member of the group; other types send with
						// both empty.
						if (type.equals("1")) {
							isGroup = "";
							noticeIdType = typeId;
						} else if (type.equals("2")) {
							isGroup = "1";
							List<GroupMemberSqlData> groupMemberSqlDatas = DataSupport
									.where("USER=? and groupId=?", app.USER, typeId)
									.find(GroupMemberSqlData.class);
							if (groupMemberSqlDatas.size() > 0) {
								for (GroupMemberSqlData groupMemberSqlData : groupMemberSqlDatas) {
									members.add(groupMemberSqlData.getMember());
								}
							}
						}

						clickSend(msgId, 3, "", fileName,
								noticeIdType, noticeId, isGroup, members);
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(instance, R.string.get_pic_fail,
							Toast.LENGTH_SHORT).show();
				} finally {
					try {
						if (io != null) {
							io.flush();
							io.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The bitmap is recycled only after it has been compressed to the file.
				bitmap.recycle();
			}
		}else if (requestCode == 5
				&& resultCode == Activity.RESULT_OK) {
			// Path and msgId come back from the video recorder, which received them from
			// clickVideo. A missing file shows a toast and sends nothing.
			String videoPath = data.getStringExtra("path");
			LogUtils.logD(TAG, "拍摄视频返回状态成功！path【" + videoPath + "】");
			File file = new File(videoPath);
			if (!file.exists()) {
				String errorName = CommonUtils.getSrcName(videoPath);
				Toast.makeText(this,
						errorName + " " + getString(R.string.lost),
						Toast.LENGTH_SHORT).show();
				return;
			}

			String noticeIdType = "";
			String noticeId = "";
			String isGroup = "";
			List<String> members = new ArrayList<String>();
			if (type.equals("1")) {
				isGroup = "";
				noticeIdType = typeId;
			} else if (type.equals("2")) {
				isGroup = "1";
				List<GroupMemberSqlData> groupMemberSqlDatas = DataSupport
						.where("USER=? and groupId=?", app.USER, typeId).find(
								GroupMemberSqlData.class);
				if (groupMemberSqlDatas.size() > 0) {
					for (GroupMemberSqlData groupMemberSqlData : groupMemberSqlDatas) {
						members.add(groupMemberSqlData.getMember());
					}
				}
			}

			String msgId = data.getStringExtra("msgId");
			clickSend(msgId, 2, "", videoPath, noticeIdType,
					noticeId, isGroup, members);
		}else if (requestCode == FLAG_CHOOSE_IMG
				&& resultCode == Activity.RESULT_OK) {
			// A content URI with an authority is resolved through the MediaStore DATA column; a
			// URI without one is used as a file path directly.
			if (data != null) {
				Uri uri = data.getData();
				String imgPath = "";

				// A null cursor, a missing DATA column or an empty result shows "photo not found"
				// and returns; the cursor is closed on each of these paths before returning.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA }, null,
							null, null);
					if (null == cursor) {
						Toast.makeText(instance,
								getString(R.string.photo_is_not_found),
								Toast.LENGTH_SHORT).show();
						return;
					}
					int columnIndex = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					if (columnIndex < 0 || !cursor.moveToFirst()) {
						cursor.close();
						Toast.makeText(instance,
								getString(R.string.photo_is_not_found),
								Toast.LENGTH_SHORT).show();
						return;
					}
					imgPath = cursor.getString(columnIndex);
					cursor.close();
				} else {
					imgPath = uri.getPath();
				}
				int size = ConfigUtils.getPicSize(1);
				Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromPath(imgPath,
						size, size);
				if (bitmap == null) {
					Toast.makeText(instance, R.string.get_pic_fail,
							Toast.LENGTH_SHORT).show();
				} else {
					bitmap = BitmapUtils.scaleImage(bitmap,
							ConfigUtils.getPicSize(1));
					FileOutputStream io = null;
					try {
						String msgId = System.currentTimeMillis() + "";
						String saveName = System.currentTimeMillis() + ".jpg";
						String fileName = CommonUtils.getMessageSrcPath(
								instance, msgId, saveName);
						io = new FileOutputStream(fileName);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, io);
						// 文件是否存在
						File file = new File(fileName);
						if (!file.exists()) {
							String errorName = CommonUtils.getSrcName(fileName);
							Toast.makeText(instance,
									errorName + " " + getString(R.string.lost),
									Toast.LENGTH_SHORT).show();
						} else {
							String noticeIdType = "";
							String noticeId = "";
							String isGroup = "";
							List<String> members = new ArrayList<String>();
							if (type.equals("1")) {
								isGroup = "";
								noticeIdType = typeId;
							} else if (type.equals("2")) {
								isGroup = "1";
								List<GroupMemberSqlData> groupMemberSqlDatas = DataSupport
										.where("USER=? and groupId=?", app.USER,
												typeId).find(GroupMemberSqlData.class);
								if (groupMemberSqlDatas.size() > 0) {
									for (GroupMemberSqlData groupMemberSqlData : groupMemberSqlDatas) {
										members.add(groupMemberSqlData.getMember());
									}
								}
							}

							clickSend(msgId, 3, "", fileName,
									noticeIdType, noticeId, isGroup, members);
						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(instance, R.string.get_pic_fail,
								Toast.LENGTH_SHORT).show();
					} finally {
						try {
							if (io != null) {
								io.flush();
								io.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					bitmap.recycle();
				}
			}
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftPan() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}

	/**
	 * Shows a progress dialog, then uploads on a new thread when a network is connected;
	 * uploadMessage dismisses the dialog when it finishes. Offline, the dialog is dismissed at
	 * once and a toast is shown.
	 */
	private void clickSend(final String msgId, final int contentType,
			final String content, final String resourceId,
			final String noticeIdType, final String noticeId,
			final String isGroup, final List<String> members) {
		// 上传消息
		pd = ProgressDialog.show(instance, "",
				getString(R.string.notice_sending));
		if (NetUtils.isConnect(instance)) {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					uploadMessage(msgId, contentType, content, resourceId,
							noticeIdType, noticeId, isGroup, members);
				}
			});
			thread.start();
		} else {
			if (pd != null) {
				pd.dismiss();
			}
			Toast.makeText(instance,
					getResources().getString(R.string.net_disconnect),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs on a worker thread and returns 1, 0 or another failure code. Each step must return 1
	 * before the next runs: first the message text, then for types 1, 2 and 3 the resource file,
	 * then the report. Results reach the UI only through Handler messages.
	 */
	private int uploadMessage(String msgId, int contentType, String content,
			String resourceId, String noticeIdType, String noticeId,
			String isGroup, List<String> members) {
		int rtn = HelpMethodUtils.uploadMessageText(msgId, type, resourceId,
				noticeIdType, contentType, content, noticeId, app, instance,
				isGroup, members);
		if (rtn == 1) {
			if (contentType == 3
					|| contentType == 2
					|| contentType == 1) {
				// 上传图片、视频或者音频数据
				rtn = HelpMethodUtils.uploadMessageSrc(msgId, resourceId,
						contentType, app, instance, isGroup);
				if (rtn == 1) {
					rtn = HelpMethodUtils.uploadMessageReport(msgId, type,
							typeId, app, instance, isGroup);
				}
			} else {
				rtn = HelpMethodUtils.uploadMessageReport(msgId, type, typeId,
						app, instance, isGroup);
			}
			// Only after a full success is the message stored locally and the list reloaded
			// through message 3; a 0 at any step asks for login through message 2, and anything
			// else shows the send-failed toast through message 1.
			if (rtn == 1) {
				// 保存数据库
				saveDB(msgId, contentType, content, resourceId, members);
				// 通知界面刷新
				HelpMethodUtils.sendMessage(3, "", handler);
			} else {
				if (rtn == 0) {
					HelpMethodUtils.sendMessage(2, "", handler);
				} else {
					String message = getString(R.string.notice_send_fail);
					HelpMethodUtils.sendMessage(1,
							message, handler);
				}
			}
		} else {
			if (rtn == 0) {
				HelpMethodUtils.sendMessage(2, "", handler);
			} else {
				String message = getString(R.string.notice_send_fail);
				HelpMethodUtils.sendMessage(1, message,
						handler);
			}
		}
		if (pd != null)
			pd.dismiss();
		return rtn;
	}

	/**
	 * For type "2" with members it saves one row of type "1" under the group id plus one row of
	 * type "0" under each member, all sharing msgId; two members give three rows. With no members
	 * nothing is saved. Other types save one row under typeId.
	 */
	private void saveDB(String msgId, int contentType, String content,
			String resourceId, List<String> members) {
		if (type.equals("2")) { // 如果是群消息，则需要将群消息按照成员存储在各自条用户信息下面
			if (members.size() > 0) {
				// 保存群组消息
				saveSqlDatas(msgId, "1", content, contentType, resourceId,
						typeId);
				// This local type shadows the field for the per-member rows.
				String type = "0";
				for (String member : members) {
					saveSqlDatas(msgId, type, content, contentType, resourceId,
							member);
				}
			}
		} else {
			saveSqlDatas(msgId, type, content, contentType, resourceId, typeId);
		}
	}

	/**
	 * Saves one outgoing notice, already marked read and sent now by the current user, then
	 * creates or updates the latest-message summary for this user, type and id.
	 */
	private void saveSqlDatas(String msgId, String type, String content,
			int contentType, String resourceId, String noticeid) {
		NoticeSqlData noticeSqlData = new NoticeSqlData();
		noticeSqlData.setUSER(app.USER);
		noticeSqlData.setNoticeId(msgId);
		noticeSqlData.setType(type);
		noticeSqlData.setContentType(contentType + "");
		noticeSqlData.setContent(content);
		noticeSqlData.setResourceId(resourceId);
		noticeSqlData.setNoticeid1(noticeid);
		noticeSqlData.setSendtime(TimeUtils.getNowTime());
		noticeSqlData.setRead(true);
		noticeSqlData.setSender(app.USER);
		boolean rtn = noticeSqlData.save();
		LogUtils.logD(
				TAG,
				"保存消息数据type【" + type + "】msgId【" + msgId + "】contentType【"
						+ contentType + "】返回结果【" + rtn + "】");
		if (rtn) {
			// Only the first matching summary row is updated; a new one is created when none
			// exists.
			List<NewNoticeSqlData> newNoticeSqlDatas = DataSupport.where(
					"USER=? and type=? and typeId=?", app.USER, type, noticeid)
					.find(NewNoticeSqlData.class);
			if (newNoticeSqlDatas.size() > 0) {
				NewNoticeSqlData newNoticeSqlData = newNoticeSqlDatas.get(0);
				ContentValues contentValues = new ContentValues();
				contentValues.put("type", type);
				contentValues.put("contentType", contentType);
				contentValues.put("content", content);
				contentValues.put("sender", app.USER);
				contentValues.put("sendTime", noticeSqlData.getSendtime());
				int rtn1 = DataSupport.update(NewNoticeSqlData.class,
						contentValues, (long) newNoticeSqlData.getId());
				LogUtils.logD(TAG, "修改最新消息数据type【" +type + "】msgId【" + msgId
						+ "】contentType【" + contentType + "】返回结果【" + rtn1 + "】");
			} else {
				NewNoticeSqlData newNoticeSqlData = new NewNoticeSqlData();
				newNoticeSqlData.setType(type);
				newNoticeSqlData.setTypeId(noticeid);
				newNoticeSqlData.setContent(content);
				newNoticeSqlData.setContentType(contentType + "");
				newNoticeSqlData.setSender(app.USER);
				newNoticeSqlData.setSendTime(noticeSqlData.getSendtime());
				newNoticeSqlData.setUSER(app.USER);
				rtn = newNoticeSqlData.save();
				LogUtils.logD(TAG, "保存最新消息数据type【" + type + "】msgId【" + msgId
						+ "】contentType【" + contentType + "】返回结果【" + rtn + "】");
			}
		}
	}

	/**
	 * 点击视频触发事件
	 */
	private void clickVideo() {
		// 打开录像界面
		multimediaLayout.setVisibility(View.GONE);
		// The msgId and .mp4 path are prepared here and handed to the recorder, which returns them
		// under request code 5.
		String msgId = System.currentTimeMillis() + "";
		String videoPath = CommonUtils.getMessageSrcPath(instance, msgId,
				System.currentTimeMillis() + ".mp4");
		Intent intent = new Intent(instance, RecorderVideoActivity.class);
		intent.putExtra("videoPath", videoPath);
		intent.putExtra("msgId", msgId);
		startActivityForResult(intent, 5);
		if (popupWindow != null){
			popupWindow.dismiss();
		}
	}

	/**
	 * 调起相机触发事件
	 */
	private void openCamera() {
		multimediaLayout.setVisibility(View.GONE);
		// The camera writes the full-size image to this file through EXTRA_OUTPUT;
		// onActivityResult reads it back from photoPath.
		photoPath = SDUtils.getCamera();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(photoPath)));
		startActivityForResult(intent, CAMERA);
	}

	/**
	 * 通过单机图片调起选择图片方法
	 */
	private void clickPhoto(){
		multimediaLayout.setVisibility(View.GONE);
		// 调起系统相册-Action_Pick是调起系统相册
		Intent intent = new Intent();
		// ACTION_PICK limited to images; the chosen URI comes back under FLAG_CHOOSE_IMG.
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		// 是调起一个系统界面,由系统界面来显示相册-resultcode
		startActivityForResult(intent, FLAG_CHOOSE_IMG);
	}

	/**
	 * 显示录音窗口
	 */
	private void showRecordLayout() {
		LogUtils.logD(TAG, "显示录音框！");
		// Re-arms sending. Dismissing an earlier popup first runs its listener, which stops and
		// possibly sends the previous recording before a new one starts.
		recordIsSend = true;
		multimediaLayout.setVisibility(View.GONE);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		View view = LayoutInflater.from(instance).inflate(
				R.layout.pop_cq_record, null);
		// 加载popupWindow的布局文件
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(titleTextView, Gravity.BOTTOM, 0, 0);
		// Every dismissal, whether by OK, close, timeout, a failed start or onDestroy, ends the
		// recording through stopCqRecord; recordIsSend decides whether it is sent.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				stopCqRecord();
			}
		});

		ImageView okRecordImageView = (ImageView) view
				.findViewById(R.id.okRecordImageView);
		okRecordImageView.setOnClickListener(onClickListener);
		ImageView resetRecordImageView = (ImageView) view
				.findViewById(R.id.resetRecordImageView);
		resetRecordImageView.setOnClickListener(onClickListener);
		pauseImageView = (ImageView) view.findViewById(R.id.pauseImageView);
		pauseImageView.setOnClickListener(onClickListener);
		ImageView closeImageView = (ImageView) view
				.findViewById(R.id.closeImageView);
		closeImageView.setOnClickListener(onClickListener);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// The recording limit is 120 seconds, matching the check in MyTask.
		progressBar.setMax(120);
		recordTimeTextView = (TextView) view
				.findViewById(R.id.recordTimeTextView);
		recordTimeTextView.setText(TimeUtils.getRecordTime(0) + "/"
				+ TimeUtils.getRecordTime(120));

		// Starts the first segment right away, so the popup opens already recording.
		resetCqRecord();
	}

	/**
	 * 关闭录音
	 */
	private void stopCqRecord() {
		// The timer and recorder stop first so the last segment file is complete before it is sent
		// or merged.
		isNowRecord = false;
		recordStatus = NotRecord;
		List<String> records = this.records;
		LogUtils.logD(TAG, "录音停止，当前录音片段总数为：" + this.records.size());
		stopTimer();
		// No segments, for example when recording failed to start, means nothing to send.
		if (records.size() == 0) {
			return;
		}
		if (records.size() == 1) {
			String errorName = CommonUtils.getSrcName(records.get(0));
			File file = new File(records.get(0));
			if (!file.exists()) {
				Toast.makeText(instance,
						errorName + " " + getString(R.string.lost),
						Toast.LENGTH_SHORT).show();
				return;
			}

			String path = records.get(0);
			// A single segment is sent as is, with msgId taken from the name of its parent
			// directory; a path ending in "/12345/12346.mp3" gives "12345".
			String msgId = path.split("/")[path.split("/").length - 2];
			String noticeIdType = "";
			String noticeId = "";
			String isGroup = "";
			List<String> members = new ArrayList<String>();
			if (type.equals("1")) {
				isGroup = "";
				noticeIdType = typeId;
			} else if (type.equals("2")) {
				isGroup = "1";
				List<GroupMemberSqlData> groupMemberSqlDatas = DataSupport
						.where("USER=? and groupId=?", app.USER, typeId).find(
								GroupMemberSqlData.class);
				if (groupMemberSqlDatas.size() > 0) {
					for (GroupMemberSqlData groupMemberSqlData : groupMemberSqlDatas) {
						members.add(groupMemberSqlData.getMember());
					}
				}
			}
			// Audio is sent as content type 1 only when the popup was not closed with the close
			// button or by onDestroy.
			if (recordIsSend){
				clickSend(msgId, 1, "", path, noticeIdType,
						noticeId, isGroup, members);
			}
		} else {
			// Several segments are merged into one file first; msgId is the merged file name up to
			// its first dot, so "555.mp3" gives "555".
			String path = audio.getInputCollection(instance, records);
			if (path != null && !TextUtils.isEmpty(path)) {
				String errorName = CommonUtils.getSrcName(path);
				File file = new File(path);
				if (!file.exists()) {
					Toast.makeText(instance,
							errorName + " " + getString(R.string.lost),
							Toast.LENGTH_SHORT).show();
					return;
				}

				String msgId = errorName.split("\\.")[0];
				String noticeIdType = "";
				String noticeId = "";
				String isGroup = "";
				List<String> members = new ArrayList<String>();
				if (type.equals("1")) {
					isGroup = "";
					noticeIdType = typeId;
				} else if (type.equals("2")) {
					isGroup = "1";
					List<GroupMemberSqlData> groupMemberSqlDatas = DataSupport
							.where("USER=? and groupId=?", app.USER, typeId)
							.find(GroupMemberSqlData.class);
					if (groupMemberSqlDatas.size() > 0) {
						for (GroupMemberSqlData groupMemberSqlData : groupMemberSqlDatas) {
							members.add(groupMemberSqlData.getMember());
						}
					}
				}
				if (recordIsSend){
					clickSend(msgId, 1, "", path,
							noticeIdType, noticeId, isGroup, members);
				}
			} else {
				// When the merge yields no path, each missing segment file gets a toast and
				// nothing is sent.
				for (String filePath : records) {
					File file = new File(filePath);
					if (!file.exists()) {
						String errorName = CommonUtils.getSrcName(filePath);
						Toast.makeText(instance,
								errorName + " " + getString(R.string.lost),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Restarts recording from zero: stops any timer and recorder, forgets the old segments and
	 * starts a new segment with its own time-based msgId directory.
	 */
	private void resetCqRecord() {
		try {
			isNowRecord = true;
			recordStatus = Recording;
			stopTimer();
			records.clear();
			// 设置录音文件保存路径
			String msgId = System.currentTimeMillis() + "";
			String videoPath = System.currentTimeMillis() + ".mp3";
			String fileName = CommonUtils.getMessageSrcPath(instance, msgId,
					videoPath);
			// On success the first tick comes one second later and repeats every second. On
			// failure the popup is dismissed with records empty, so stopCqRecord sends nothing.
			boolean bool = audio.startAudio(fileName);
			if (bool) {
				Toast.makeText(instance, R.string.start_record,
						Toast.LENGTH_SHORT).show();
				records.add(fileName);
				progress = 0;
				progressBar.setProgress(progress);
				recordTimeTextView.setText(TimeUtils.getRecordTime(progress)
						+ "/" + TimeUtils.getRecordTime(120));

				timer = new Timer();
				task = new MyTask();
				timer.schedule(task, 1000, 1000);
			} else {
				if (popupWindow != null){
					popupWindow.dismiss();
				}
				Toast.makeText(instance, R.string.record_error,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancelling also stops the recorder, so every pause, reset or close finishes the current
	 * segment file.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null)
			task.cancel();
		stopRecorder();
	}

	/**
	 * Stops only when a recorder exists, so calling it while paused or idle is harmless.
	 */
	public void stopRecorder() {
		recordStatus = NotRecord;
		if (audio.mediaRecorder != null) {
			audio.stopAudio();
		}
	}

	/**
	 * Pausing ends the current segment; resuming starts a new file and progress keeps counting
	 * from where it stopped.
	 */
	private void pauseCqRecord() {
		stopTimer();
		Toast.makeText(instance, R.string.pause_record,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each resume adds a new segment with its own time-based msgId, which is why stopCqRecord may
	 * need to merge.
	 */
	private void resumeCqRecord() {
		stopRecorder();
		String msgId = System.currentTimeMillis() + "";
		String videoPath = System.currentTimeMillis() + ".mp3";
		String fileName = CommonUtils.getMessageSrcPath(instance, msgId,
				videoPath);
		LogUtils.logD(TAG, "当前录音文件路径：" + fileName);
		boolean bool = audio.startAudio(fileName);
		if (bool) {
			records.add(fileName);

			timer = new Timer();
			task = new MyTask();
			timer.schedule(task, 1000, 1000);
		} else {
			if (popupWindow != null){
				popupWindow.dismiss();
			}
			Toast.makeText(instance, R.string.record_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * isNowRecord is flipped after the call, so the icon shows the action the next tap will take.
	 */
	public void cqRecord() {
		if (isNowRecord) {
			pauseCqRecord();
			pauseImageView.setImageResource(R.drawable.record_start);
		} else {
			resumeCqRecord();
			pauseImageView.setImageResource(R.drawable.record_pause);
		}
		isNowRecord = !isNowRecord;
	}

	/**
	 * Runs on the Timer thread and posts UI work to the main thread. On the tick where progress
	 * passes 120, about 121 seconds of recording without pauses, the popup is dismissed and the
	 * recording is sent.
	 */
	class MyTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						progress += 1;
						progressBar.setProgress(progress);
						recordTimeTextView.setText(TimeUtils
								.getRecordTime(progress)
								+ "/"
								+ TimeUtils
										.getRecordTime(120));
						if (progress > 120){
							if (popupWindow != null){
								popupWindow.dismiss();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Created on the main thread with the activity, so messages posted by worker threads are
	 * handled there: 1 shows msg.obj as an error, 2 asks for login, 3 reloads messages, 4
	 * refreshes the title, 5 reloads contacts and redraws.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ToastErrorUtils.Show(instance, msg.obj.toString());
				break;
			case 2:
				HelpMethodUtils.login(instance);
				break;
			case 3:
				refreshData(false);
				break;
			case 4:
				refreshTitleName();
				break;
			case 5:
				refreshMembersMsg();
				break;
			}
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				finish();
				break;
			// popView is the backdrop behind the attachment menu; tapping it hides both.
			case R.id.popView:
				hideSoftPan();
				multimediaLayout.setVisibility(View.GONE);
				popView.setVisibility(View.GONE);
				break;
			case R.id.addImageView:
				hideSoftPan();
				multimediaLayout.setVisibility(View.VISIBLE);
				popView.setVisibility(View.VISIBLE);
				break;
			case R.id.inputEditText:
				multimediaLayout.setVisibility(View.GONE);
				popView.setVisibility(View.GONE);
				break;
			case R.id.sendButton:
				hideSoftPan();
				// Empty input is ignored. The field is cleared before sending, so a failed send
				// does not restore the text.
				if (!inputEditText.getText().toString().equals("")) {
					final String content = inputEditText.getText().toString();
					inputEditText.setText("");

					final String msgId = System.currentTimeMillis() + "";
					String noticeIdType = "";
					String noticeId = "";
					String isGroup = "";
					List<String> members = new ArrayList<String>();
					if (type.equals("1")) {
						isGroup = "";
						noticeIdType = typeId;
					} else if (type.equals("2")) {
						isGroup = "1";
						// Text for type "2" goes to stored members other than the current user,
						// while the media paths include every stored member.
						List<GroupMemberSqlData> groupMemberSqlDatas = DataSupport
								.where("USER=? and groupId=? and member!=?",
										app.USER, typeId, app.USER)
								.find(GroupMemberSqlData.class);
						if (groupMemberSqlDatas.size() > 0) {
							for (GroupMemberSqlData groupMemberSqlData : groupMemberSqlDatas) {
								members.add(groupMemberSqlData.getMember());
							}
						}
					}

					clickSend(msgId, 0, content, "",
							noticeIdType, noticeId, isGroup, members);
					return;
				}
				break;
			case R.id.picLayout:
				popView.setVisibility(View.GONE);
				clickPhoto();
				break;
			case R.id.takeLayout:
				popView.setVisibility(View.GONE);
				openCamera();
				break;
			case R.id.videoLayout:
				popView.setVisibility(View.GONE);
				clickVideo();
				break;
			case R.id.recordLayout:
				popView.setVisibility(View.GONE);
				showRecordLayout();
				break;
			case R.id.menuImageView: // 点击群组头像或个人头像
				ClickUserIcon();
				break;
			// Clearing recordIsSend before dismissing discards the recording instead of sending
			// it.
			case R.id.closeImageView:
				recordIsSend = false;
				if (popupWindow != null){
					popupWindow.dismiss();
				}
				break;
			case R.id.pauseImageView:
				cqRecord();
				break;
			// Restarts recording and discards the segments recorded so far.
			case R.id.resetRecordImageView:
				resetCqRecord();
				break;
			// Dismissing with recordIsSend still true makes stopCqRecord send the recording.
			case R.id.okRecordImageView:
				if (popupWindow != null){
					popupWindow.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * The 140dp subtracted from the screen width leaves room beside each row's content.
	 */
	private void getImageSize() {
		imageWidth = ResolutionUtil.getScreen(instance)
				- DisplayUtil.dip2px(instance, 140);
	}

	/**
	 * For type "0" opens the contact's detail with typeId and isNeedShow "0"; otherwise opens the
	 * group member list for the "id" extra.
	 */
	private void ClickUserIcon() {
		if (intent.getStringExtra("type").equals("0")) {
			Intent loadWebIntent1 = new Intent(MessageActivity.this, ContactsDetailActivity.class);
			loadWebIntent1.putExtra("data", typeId);
			loadWebIntent1.putExtra("isNeedShow", "0");
			MessageActivity.this.startActivity(loadWebIntent1);
		} else {
			Intent intent = new Intent(MessageActivity.this,GroupMemberActivity.class);
			intent.putExtra("groupId", this.intent.getStringExtra("id"));
			this.startActivity(intent);
		}
	}
}
