/*
 * Feeds a ListView of notice messages held as NoticeSqlData rows, choosing one of six row layouts
 * per item from its content type and from whether the sender equals the row's user. getView
 * inflates or reuses a row, caches its child views in a matching holder stored as the view's tag,
 * then hands that holder to a show method that fills in time, name, avatar and body. Voice, video
 * and image rows download their resource on a worker thread when the local file is missing. The
 * worker reports back through the handler, which either opens the resource saved in clickView and
 * clickPath or refreshes the list. The shared pd, clickView, clickPath and params fields are
 * overwritten by each call that uses them.
 */
package nortavio.ExeApp.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import nortavio.ExeApp.data.NoticeSqlData;
import nortavio.ExeApp.survey1.AppApplication;
import nortavio.ExeApp.survey1.ContactsDetailActivity;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.NetUtils;

/**
 * @Description 通知消息显示adapter
 */
public class NewNoticeShowAdapter extends BaseAdapter {
	private static final String TAG = "NewNoticeShowAdapter";
	LayoutInflater inflater;
	Context context;
	List<NoticeSqlData> list;
	/**
	 * Path of the resource last requested by a click; set before the download thread starts and
	 * read by the handler's 0x01 case to open the file.
	 */
	String clickPath;
	/**
	 * Row view that was clicked; passed with clickPath to CommonUtils.showSrc once the download
	 * thread posts message 0x01.
	 */
	View clickView;
	/**
	 * Also the base for the half-width placeholder square used when a video or image file is
	 * absent.
	 */
	int imageWidth;// 图片显示宽度
	/**
	 * Loading dialog shown while a resource downloads; reassigned by every click that starts a
	 * download and dismissed by the worker thread when it finishes.
	 */
	ProgressDialog pd;
	public static boolean isAll = false;
	public static int count = 0;
	public static int currentPage = 0x01;
	/**
	 * View-type ids returned by getItemViewType; they must stay within 0..5 because
	 * getViewTypeCount returns 6.
	 */
	final int TYPE_TEXT = 0;// 直接发送文字
	final int TYPE_SRC = 1;// 发送图片、语音等
	final int TYPE_TEXT_RIGHT = 2;// 右边直接发送文字
	final int TYPE_RECORD = 3;// 发送语音
	final int TYPE_RECORD_RIGHT = 4;// 右边发送 语音
	final int TYPE_EXITGROUP_CHAT = 5;// 退出群通知类型
	/**
	 * When true, rows show the sender's display name or the "me" string; otherwise the name views
	 * are blanked.
	 */
	boolean isGroupMsg;
	/**
	 * Layout params for the media frame in source rows, rebuilt on each showSrc call for video and
	 * image content.
	 */
	LinearLayout.LayoutParams params;
	final int pageCount = 0x0a;// 10

	/**
	 * Keeps the list by reference, so later changes to it appear after notifyDataSetChanged;
	 * imageWidth is the width of the message display area, used to size pictures.
	 */
	public NewNoticeShowAdapter(Context context, List<NoticeSqlData> list,
			int imageWidth, boolean isGroupMsg) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.imageWidth = imageWidth;
		LogUtils.logD(TAG, "消息显示区宽度【" + imageWidth + "】");
		this.isGroupMsg = isGroupMsg;
	}

	@Override
	public int getItemViewType(int position) {
		NoticeSqlData noticeSqlData = list.get(position);
		String contentType = noticeSqlData.getContentType();
		int type = TYPE_SRC;
		if (contentType.equals("0")) {
			String sender = noticeSqlData.getSender();
			if (sender.equals(noticeSqlData.getUSER())) {
				type = TYPE_TEXT_RIGHT;
			} else {
				type = TYPE_TEXT;
			}
		} else if(contentType.equals("1")){
			String sender = noticeSqlData.getSender();
			if (sender.equals(noticeSqlData.getUSER())) {
				type = TYPE_RECORD_RIGHT;
			} else {
				type = TYPE_RECORD;
			}
		} else if(contentType.equals("8") || contentType.equals("9")){
			type = TYPE_EXITGROUP_CHAT;
		} else {
			type = TYPE_SRC;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of TYPE_ constants, so the ListView keeps a separate recycle pool
		// per layout and passes getView a convertView of the same type.
		return 6;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextHolder tHolder = null;
		SrcHolder sHolder = null;
		TextRightHolder trHolder = null;
		RecordHolder rHolder = null;
		RecordRightHolder rrHolder = null;
		ExitGroupChatHolder egcHolder = null;
		int type = getItemViewType(position);
		final NoticeSqlData noticeData = list.get(position);
		String contentType = noticeData.getContentType();// 类型
		boolean isMyself = false;// 是否是自己发送的消息
		// Same sender-versus-user test as getItemViewType; only showSrc needs it, because source
		// rows use one layout for both sides.
		if (noticeData.getSender().equals(noticeData.getUSER())) {
			isMyself = true;
		}
		// Each case looks up the child views once and stores them with setTag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			switch (type) {
			case TYPE_TEXT:
				convertView = inflater.inflate(R.layout.item_noticeshow_text,
						parent, false);
				tHolder = new TextHolder();
				tHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.timeTextView);
				tHolder.showMessageLayout = (LinearLayout) convertView
						.findViewById(R.id.showMessageLayout);
				tHolder.otherImageView = (ImageView) convertView
						.findViewById(R.id.otherImageView);
				tHolder.myImageView = (ImageView) convertView
						.findViewById(R.id.myImageView);
				tHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.contentTextView);
				tHolder.otherNameTextView = (TextView) convertView
						.findViewById(R.id.otherNameTextView);
				convertView.setTag(tHolder);
				break;
			case TYPE_SRC:
				convertView = inflater.inflate(R.layout.item_noticeshow_src,
						parent, false);
				sHolder = new SrcHolder();
				sHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.timeTextView);
				sHolder.showMessageLayout = (LinearLayout) convertView
						.findViewById(R.id.showMessageLayout);
				sHolder.otherImageView = (ImageView) convertView
						.findViewById(R.id.otherImageView);
				sHolder.myImageView = (ImageView) convertView
						.findViewById(R.id.myImageView);
				sHolder.picLayout = (LinearLayout) convertView
						.findViewById(R.id.picLayout);
				sHolder.picImageView = (ImageView) convertView
						.findViewById(R.id.picImageView);
				sHolder.playImageView = (ImageView) convertView
						.findViewById(R.id.playImageView);
				sHolder.myNameTextView = (TextView) convertView
						.findViewById(R.id.myNameTextView);
				sHolder.otherNameTextView = (TextView) convertView
						.findViewById(R.id.otherNameTextView);
				convertView.setTag(sHolder);
				break;
			case TYPE_TEXT_RIGHT:
				convertView = inflater.inflate(
						R.layout.item_noticeshow_text_right, parent, false);
				trHolder = new TextRightHolder();
				trHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.timeTextView);
				trHolder.showMessageLayout = (LinearLayout) convertView
						.findViewById(R.id.showMessageLayout);
				trHolder.otherImageView = (ImageView) convertView
						.findViewById(R.id.otherImageView);
				trHolder.myImageView = (ImageView) convertView
						.findViewById(R.id.myImageView);
				trHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.contentTextView);
				trHolder.myNameTextView = (TextView) convertView
						.findViewById(R.id.myNameTextView);
				convertView.setTag(trHolder);
				break;
			case TYPE_RECORD:// 接收到语音发送
				convertView = inflater.inflate(R.layout.item_noticeshow_record,
						parent, false);
				rHolder = new RecordHolder();
				rHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.timeTextView);
				rHolder.showMessageLayout = (LinearLayout) convertView
						.findViewById(R.id.showMessageLayout);
				rHolder.otherImageView = (ImageView) convertView
						.findViewById(R.id.otherImageView);
				rHolder.myImageView = (ImageView) convertView
						.findViewById(R.id.myImageView);
				rHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.contentTextView);
				rHolder.otherNameTextView = (TextView) convertView
						.findViewById(R.id.otherNameTextView);
				convertView.setTag(rHolder);
				break;
			case TYPE_RECORD_RIGHT:
				convertView = inflater.inflate(
						R.layout.item_noticeshow_record_right, parent, false);
				rrHolder = new RecordRightHolder();
				rrHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.timeTextView);
				rrHolder.showMessageLayout = (LinearLayout) convertView
						.findViewById(R.id.showMessageLayout);
				rrHolder.otherImageView = (ImageView) convertView
						.findViewById(R.id.otherImageView);
				rrHolder.myImageView = (ImageView) convertView
						.findViewById(R.id.myImageView);
				rrHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.contentTextView);
				rrHolder.myNameTextView = (TextView) convertView
						.findViewById(R.id.myNameTextView);
				convertView.setTag(rrHolder);
				break;
			case TYPE_EXITGROUP_CHAT:
				convertView = inflater.inflate(R.layout.item_noticeshow_exitgroupchat,
						parent, false);
				egcHolder = new ExitGroupChatHolder();
				egcHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.timeTextView);
				egcHolder.exitChatTextView = (TextView) convertView.findViewById(R.id.exitChatTextView);
				convertView.setTag(egcHolder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_TEXT:
				tHolder = (TextHolder) convertView.getTag();
				break;
			case TYPE_SRC:
				sHolder = (SrcHolder) convertView.getTag();
				break;
			case TYPE_TEXT_RIGHT:
				trHolder = (TextRightHolder) convertView.getTag();
				break;
			case TYPE_RECORD:
				rHolder = (RecordHolder) convertView.getTag();
				break;
			case TYPE_RECORD_RIGHT:
				rrHolder = (RecordRightHolder) convertView.getTag();
				break;
			case TYPE_EXITGROUP_CHAT:
				egcHolder = (ExitGroupChatHolder) convertView.getTag();
				break;
			}
		}

		// Binding runs for new and recycled rows alike, so every show method resets each view it
		// touches, including clearing the avatar on the unused side.
		switch (type) {
		case TYPE_TEXT:
			showText(tHolder, noticeData, contentType);
			break;
		case TYPE_SRC:
			showSrc(sHolder, noticeData, isMyself, contentType);
			break;
		case TYPE_TEXT_RIGHT:
			showTextRight(trHolder, noticeData, contentType);
			break;
		case TYPE_RECORD:
			showRecord(rHolder, noticeData, contentType);
			break;
		case TYPE_RECORD_RIGHT:
			showRecordRight(rrHolder, noticeData, contentType);
			break;
		case TYPE_EXITGROUP_CHAT:
				showExitGroupChat(egcHolder, noticeData);
			break;
		}
		return convertView;
	}

	/**
	 * 显示文字消息 TYPE_TEXT
	 * 
	 * @param tHolder
	 * @param noticeData
	 * @param contentType
	 */
	private void showText(TextHolder tHolder, final NoticeSqlData noticeData,
			String contentType) {
		// Sets the time and, in group chats only, the sender's name. The avatar is loaded from
		// getHeadPth when that path is non-blank and the file exists, falling back to the headtemp
		// drawable.
		try {
			tHolder.timeTextView.setText(noticeData.getSendtime());
			if(isGroupMsg){
				tHolder.otherNameTextView.setText(noticeData.getShowName());
			} else {
				tHolder.otherNameTextView.setText("");
			}
			Bitmap headBitmap = null;
			if (noticeData.getHeadPth() != null
					&& !noticeData.getHeadPth().trim().equals("")) {
				File file = new File(noticeData.getHeadPth());
				if (file != null && file.exists()) {
					headBitmap = BitmapFactory.decodeFile(noticeData
							.getHeadPth());
				}
			}
			// Clears the own-side avatar so a recycled row shows only the left avatar.
			tHolder.myImageView.setImageBitmap(null);
			// The default avatar is set first and replaced below only if the file decoded;
			// decodeFile returns null for an unreadable file, which keeps the default.
			tHolder.otherImageView.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.headtemp));
			if (headBitmap != null) {
				tHolder.otherImageView.setImageBitmap(headBitmap);
			}
			// Tapping the avatar opens ContactsDetailActivity with the sender id as "data" and
			// isNeedShow "0".
			tHolder.otherImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent userIntent = new Intent(context, ContactsDetailActivity.class);
					userIntent.putExtra("data", noticeData.getSender());
					userIntent.putExtra("isNeedShow", "0");
					context.startActivity(userIntent);
				}
			});
			tHolder.contentTextView.setText(noticeData.getContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示文字消息 TYPE_TEXT_RIGHT
	 * 
	 * @param trHolder
	 * @param noticeData
	 * @param contentType
	 */
	private void showTextRight(TextRightHolder trHolder,
			final NoticeSqlData noticeData, String contentType) {
		// Mirror of showText for the user's own messages: the right avatar gets the head image,
		// and in group chats the name shows the localized "me" string.
		try {
			trHolder.timeTextView.setText(noticeData.getSendtime());
			if(isGroupMsg){
				trHolder.myNameTextView.setText(context.getString(R.string.me));
			} else {
				trHolder.myNameTextView.setText("");
			}
			Bitmap headBitmap = null;
			if (noticeData.getHeadPth() != null
					&& !noticeData.getHeadPth().trim().equals("")) {
				File file = new File(noticeData.getHeadPth());
				if (file != null && file.exists()) {
					headBitmap = BitmapFactory.decodeFile(noticeData
							.getHeadPth());
				}
			}
			trHolder.otherImageView.setImageBitmap(null);
			trHolder.myImageView.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.headtemp));
			if (headBitmap != null) {
				trHolder.myImageView.setImageBitmap(headBitmap);
			}
			trHolder.myImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent userIntent = new Intent(context, ContactsDetailActivity.class);
					userIntent.putExtra("data", noticeData.getSender());
					userIntent.putExtra("isNeedShow", "0");
					context.startActivity(userIntent);
				}
			});
			trHolder.contentTextView.setText(noticeData.getContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 接收到的语音
	 * 
	 * @param rHolder
	 * @param noticeData
	 * @param contentType
	 */
	private void showRecord(RecordHolder rHolder,
			final NoticeSqlData noticeData, String contentType) {
		// Binds a received voice row. The body is a fixed label, and the audio file path is
		// derived from the resource id and the notice id.
		try {
			rHolder.timeTextView.setText(noticeData.getSendtime());
			if(isGroupMsg){
				rHolder.otherNameTextView.setText(noticeData.getShowName());
			} else {
				rHolder.otherNameTextView.setText("");
			}
			Bitmap headBitmap = null;
			if (noticeData.getHeadPth() != null
					&& !noticeData.getHeadPth().trim().equals("")) {
				File file = new File(noticeData.getHeadPth());
				if (file != null && file.exists()) {
					headBitmap = BitmapFactory.decodeFile(noticeData
							.getHeadPth());
				}
			}
			rHolder.myImageView.setImageBitmap(null);
			rHolder.otherImageView.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.headtemp));
			if (headBitmap != null) {
				rHolder.otherImageView.setImageBitmap(headBitmap);
			}
			rHolder.otherImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent userIntent = new Intent(context, ContactsDetailActivity.class);
					userIntent.putExtra("data", noticeData.getSender());
					userIntent.putExtra("isNeedShow", "0");
					context.startActivity(userIntent);
				}
			});
			// getSrcName is applied to the resource id unconditionally here, whereas showSrc
			// applies it only when the id contains a slash.
			String src = CommonUtils.getSrcName(noticeData.getResourceId());
			final String path = CommonUtils.getMessageSrcPath(context,
					noticeData.getNoticeId(), src);
			LogUtils.logD(TAG, "录音路径【" + path + "】");
			rHolder.contentTextView.setText(context
					.getString(R.string.notice_record));
			// If the audio file is already on disk, a tap opens it directly; otherwise a loading
			// dialog appears and, when a network is available, a worker thread downloads the file.
			rHolder.contentTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (!new File(path).exists()) {
						pd = ProgressDialog.show(context, "",
								context.getString(R.string.loading));
						// 判断网络状态
						int netStatus = NetUtils.getNetStatus(context);
						// Status 0 is treated as no connection: the dialog is dismissed and
						// nothing is fetched.
						if (netStatus == 0) {
							if (pd != null) {
								pd.dismiss();
							}
						} else {
							// Saved before the thread starts, because the handler reads these
							// fields when it receives message 1.
							clickView = v;
							clickPath = path;
							new Thread(new Runnable() {
								public void run() {
									getMessageSrcs(context, path,
											noticeData.getNoticeId());
									if (pd != null) {
										pd.dismiss();
									}
									// Posts message 1 to the handler, which opens clickPath for
									// clickView on the handler's thread.
									HelpMethodUtils.sendMessage(1, "", handler);
								}
							}).start();
						}
					} else {
						CommonUtils.showSrc(context, v, path);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送语音
	 * 
	 * @param rrHolder
	 * @param noticeData
	 * @param contentType
	 */
	private void showRecordRight(RecordRightHolder rrHolder,
			final NoticeSqlData noticeData, String contentType) {
		// Same as showRecord, but for the user's own voice messages, with the avatar and the "me"
		// label on the right.
		try {
			rrHolder.timeTextView.setText(noticeData.getSendtime());
			if(isGroupMsg){
				rrHolder.myNameTextView.setText(context.getString(R.string.me));
			} else {
				rrHolder.myNameTextView.setText("");
			}
			Bitmap headBitmap = null;
			if (noticeData.getHeadPth() != null
					&& !noticeData.getHeadPth().trim().equals("")) {
				File file = new File(noticeData.getHeadPth());
				if (file != null && file.exists()) {
					headBitmap = BitmapFactory.decodeFile(noticeData
							.getHeadPth());
				}
			}
			rrHolder.otherImageView.setImageBitmap(null);
			rrHolder.myImageView.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.headtemp));
			if (headBitmap != null) {
				rrHolder.myImageView.setImageBitmap(headBitmap);
			}
			rrHolder.myImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent userIntent = new Intent(context, ContactsDetailActivity.class);
					userIntent.putExtra("data", noticeData.getSender());
					userIntent.putExtra("isNeedShow", "0");
					context.startActivity(userIntent);
				}
			});
			String src = CommonUtils.getSrcName(noticeData.getResourceId());
			final String path = CommonUtils.getMessageSrcPath(context,
					noticeData.getNoticeId(), src);
			LogUtils.logD(TAG, "录音路径【" + path + "】");
			rrHolder.contentTextView.setText(context
					.getString(R.string.notice_record));
			rrHolder.contentTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (!new File(path).exists()) {
						pd = ProgressDialog.show(context, "",
								context.getString(R.string.loading));
						// 判断网络状态
						int netStatus = NetUtils.getNetStatus(context);
						if (netStatus == 0) {
							if (pd != null) {
								pd.dismiss();
							}
						} else {
							clickView = v;
							clickPath = path;
							new Thread(new Runnable() {
								public void run() {
									getMessageSrcs(context, path,
											noticeData.getNoticeId());
									if (pd != null) {
										pd.dismiss();
									}
									HelpMethodUtils.sendMessage(1, "", handler);
								}
							}).start();
						}
					} else {
						CommonUtils.showSrc(context, v, path);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds rows for content types other than text, voice and exit-group. Type "2" is shown as a
	 * video with a preview frame and a play icon, "3" as an image from its thumbnail or full file,
	 * and anything else as a plain wrap-content frame with no picture. isMyself chooses which
	 * avatar and name side is filled and right-aligns the media frame.
	 */
	private void showSrc(SrcHolder sHolder, final NoticeSqlData noticeData,
			boolean isMyself, String contentType) {
		try {
			sHolder.timeTextView.setText(noticeData.getSendtime());
			// 头像
			Bitmap headBitmap = null;
			if (noticeData.getHeadPth() != null
					&& !noticeData.getHeadPth().trim().equals("")) {
				File file = new File(noticeData.getHeadPth());
				if (file != null && file.exists()) {
					headBitmap = BitmapFactory.decodeFile(noticeData
							.getHeadPth());
				}
			}
			// Own message: right avatar and name are filled, and the left side is cleared for
			// recycled rows.
			if (isMyself) {
				if(isGroupMsg){
					sHolder.myNameTextView.setText(context.getString(R.string.me));
					sHolder.otherNameTextView.setText("");
				} else {
					sHolder.myNameTextView.setText("");
					sHolder.otherNameTextView.setText("");
				}
				sHolder.otherImageView.setImageBitmap(null);
				sHolder.myImageView
						.setImageBitmap(BitmapFactory.decodeResource(
								context.getResources(), R.drawable.headtemp));
				if (headBitmap != null) {
					sHolder.myImageView.setImageBitmap(headBitmap);
				}
				sHolder.myImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent userIntent = new Intent(context, ContactsDetailActivity.class);
						userIntent.putExtra("data", noticeData.getSender());
						userIntent.putExtra("isNeedShow", "0");
						context.startActivity(userIntent);
					}
				});
			} else {
				// Someone else's message: left avatar and, in group chats, their display name.
				if(isGroupMsg){
					sHolder.myNameTextView.setText("");
					sHolder.otherNameTextView.setText(noticeData.getShowName());
				} else {
					sHolder.myNameTextView.setText("");
					sHolder.otherNameTextView.setText("");
				}
				sHolder.myImageView.setImageBitmap(null);
				sHolder.otherImageView.setImageBitmap(BitmapFactory
						.decodeResource(context.getResources(),
								R.drawable.headtemp));
				if (headBitmap != null) {
					sHolder.otherImageView.setImageBitmap(headBitmap);
				}
				sHolder.otherImageView
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent userIntent = new Intent(context, ContactsDetailActivity.class);
								userIntent.putExtra("data",
										noticeData.getSender());
								userIntent.putExtra("isNeedShow", "0");
								context.startActivity(userIntent);
							}
						});
			}
			if (contentType.equals("2")) {// 视频
				String src;
				// Resource ids containing "/" are reduced with getSrcName; other ids are used as
				// the file name directly.
				if (noticeData.getResourceId().indexOf("/") != -1) {
					src = CommonUtils.getSrcName(noticeData.getResourceId());
				} else {
					src = noticeData.getResourceId();
				}
				final String path = CommonUtils.getMessageSrcPath(context, // 视频全路径路径
						noticeData.getNoticeId(), src);
				LogUtils.logD(TAG, "视频路径【" + path + "】");
				// No local video yet: a square of half the display width, for example 360 by 360
				// when imageWidth is 720, reserves space with no picture.
				if (!new File(path).exists()) {
					params = new LinearLayout.LayoutParams(imageWidth / 2,
							imageWidth / 2);
					if (isMyself) {
						params.gravity = Gravity.RIGHT;// 放在右边
					}
					sHolder.picLayout.setLayoutParams(params);
					sHolder.picImageView.setImageBitmap(null);
				} else {
					try {
						// Grabs one frame as the preview; the retriever is released in finally
						// even when setDataSource throws.
						MediaMetadataRetriever media = new MediaMetadataRetriever();
						Bitmap bitmap;
						try {
							media.setDataSource(path);
							bitmap = media.getFrameAtTime();
						} finally {
							media.release();
						}
						// getResourceParams sizes the frame from the bitmap's width, height and
						// imageWidth. If frame extraction returned null, getHeight throws, and the
						// catch falls back to the half-width square.
						int height = bitmap.getHeight();
						int width = bitmap.getWidth();
						LogUtils.logD(TAG, "视频大小宽【" + width + "】高【" + height
								+ "】");
						params = HelpMethodUtils.getResourceParams(width,
								height, imageWidth);
						if (isMyself) {
							params.gravity = Gravity.RIGHT;// 放在右边
						}
						sHolder.picLayout.setLayoutParams(params);
						sHolder.picImageView.setImageBitmap(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
						params = new LinearLayout.LayoutParams(imageWidth / 2,
								imageWidth / 2);
						if (isMyself) {
							params.gravity = Gravity.RIGHT;// 放在右边
						}
						sHolder.picLayout.setLayoutParams(params);
						sHolder.picImageView.setImageBitmap(null);
					}
				}
				// The play overlay is shown only for video; the image and file branches hide it,
				// which matters when a row is recycled.
				sHolder.playImageView.setVisibility(View.VISIBLE);
				sHolder.playImageView.setImageResource(R.drawable.play);
				sHolder.picImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						if (!new File(path).exists()) {
							pd = ProgressDialog.show(context, "",
									context.getString(R.string.loading));
							// 判断网络状态
							int netStatus = NetUtils.getNetStatus(context);
							if (netStatus == 0) {
								if (pd != null) {
									pd.dismiss();
								}
							} else {
								clickView = v;
								clickPath = path;
								new Thread(new Runnable() {
									public void run() {
										// A video download also posts message 2 when
										// getMessageSrcs returns 1, making the handler call
										// notifyDataSetChanged so the row rebuilds with the
										// preview frame now on disk.
										int rtn = getMessageSrcs(context, path,
												noticeData.getNoticeId());
										if (pd != null) {
											pd.dismiss();
										}
										HelpMethodUtils
												.sendMessage(1, "", handler);
										if (rtn == 1) {
											HelpMethodUtils.sendMessage(2, "",
													handler);
										}
									}
								}).start();
							}
						} else {
							CommonUtils.showSrc(context, v, path);
						}
					}
				});
			} else if (contentType.equals("3")) {// 图片
				sHolder.playImageView.setVisibility(View.GONE);
				String src;
				if (noticeData.getResourceId().indexOf("/") != -1) {
					src = CommonUtils.getSrcName(noticeData.getResourceId());
				} else {
					src = noticeData.getResourceId();
				}
				// The thumbnail path is tried first. The full image is decoded only when no
				// thumbnail exists, and a half-width square is used when neither file exists.
				String path_min = CommonUtils.getMessageSrcMinPath(context,
						noticeData.getNoticeId(), src);
				final String path = CommonUtils.getMessageSrcPath(context,
						noticeData.getNoticeId(), src);
				LogUtils.logD(TAG, "图片路径【" + path + "】");
				if (!new File(path_min).exists()) {
					if (!new File(path).exists()) {// 原图和缩略图都不存在
						params = new LinearLayout.LayoutParams(imageWidth / 2,
								imageWidth / 2);
						sHolder.picImageView.setImageBitmap(null);
					} else {// 加载原图
						// If decodeFile returns null, getHeight throws and the outer catch clears
						// the picture and its click listener.
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						int height = bitmap.getHeight();
						int width = bitmap.getWidth();
						LogUtils.logD(TAG, "图片大小宽【" + width + "】高【" + height
								+ "】");
						params = HelpMethodUtils.getResourceParams(width,
								height, imageWidth);
						sHolder.picImageView.setImageBitmap(bitmap);
					}
				} else {
					Bitmap bitmap = BitmapFactory.decodeFile(path_min);
					int height = bitmap.getHeight();
					int width = bitmap.getWidth();
					LogUtils.logD(TAG, "图片大小宽【" + width + "】高【" + height + "】");
					params = HelpMethodUtils.getResourceParams(width, height,
							imageWidth);
					sHolder.picImageView.setImageBitmap(bitmap);
				}
				// 放的位置
				if (isMyself) {
					params.gravity = Gravity.RIGHT;// 放在右边
				}
				sHolder.picLayout.setLayoutParams(params);
				// A tap opens the full image, not the thumbnail; when only the thumbnail exists
				// locally, the full file is downloaded first.
				sHolder.picImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						if (!new File(path).exists()) {
							pd = ProgressDialog.show(context, "",
									context.getString(R.string.loading));
							// 判断网络状态
							int netStatus = NetUtils.getNetStatus(context);
							if (netStatus == 0) {
								if (pd != null) {
									pd.dismiss();
								}
							} else {
								clickView = v;
								clickPath = path;
								new Thread(new Runnable() {
									public void run() {
										getMessageSrcs(context, path,
												noticeData.getNoticeId());
										if (pd != null) {
											pd.dismiss();
										}
										HelpMethodUtils
												.sendMessage(1, "", handler);
									}
								}).start();
							}
						} else {
							CommonUtils.showSrc(context, v, path);
						}
					}
				});
			} else {// 文件
				// Other content types get no preview and no click action; the frame is reset to
				// wrap its content.
				sHolder.playImageView.setVisibility(View.GONE);
				sHolder.picImageView.setImageBitmap(null);
				sHolder.picImageView.setOnClickListener(null);
				sHolder.picLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		} catch (Exception e) {
			// On any failure, the picture and its click action are cleared so a recycled row does
			// not keep another item's image.
			e.printStackTrace();
			sHolder.picImageView.setImageBitmap(null);
			sHolder.picImageView.setOnClickListener(null);
		}
	}
	
	/**
	 * Shows the time and the notice text for an exit-group row; on failure both fields are
	 * blanked.
	 */
	private void showExitGroupChat(ExitGroupChatHolder egcHolder, NoticeSqlData noticeSqlData) {
		try {
			egcHolder.timeTextView.setText(noticeSqlData.getSendtime());
			egcHolder.exitChatTextView.setText(noticeSqlData.getContent());
		} catch (Exception e) {
			e.printStackTrace();
			egcHolder.timeTextView.setText("");
			egcHolder.exitChatTextView.setText("");
		}
	}

	/**
	 * 下载资源
	 * 
	 * @param context
	 * @param path
	 *            文件存储路径
	 * @param msgId
	 *            消息id
	 * @return 下载结果
	 */
	private int getMessageSrcs(Context context, String path, String msgId) {
		// Fetches the message resource through HelpMethodUtils.getSrc with the fixed request name,
		// a "2" argument and the message id under "MSGID", writing it to path. It runs on a worker
		// thread, and its return value is passed straight through; only the video click acts on a
		// value of 1.
		int rtn = HelpMethodUtils.getSrc(context,
				"EXEAPP_ICHECK_GETMSGRESOURCE",
				path, "2", "MSGID", msgId, AppApplication.getInstance());
		return rtn;
	}

	/**
	 * Bound to the looper of the thread that constructs the adapter. Case 0x01 opens the resource
	 * remembered in clickView and clickPath, and 0x02 refreshes the whole list.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x01:
				CommonUtils.showSrc(context, clickView, clickPath);
				break;
			case 0x02:
				notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Child views of a received text row, looked up once in getView and reused while the row is
	 * recycled.
	 */
	class TextHolder {
		TextView timeTextView;// 时间
		LinearLayout showMessageLayout;
		ImageView otherImageView;
		ImageView myImageView;
		TextView contentTextView;
		TextView otherNameTextView;
	}

	/**
	 * Child views of a source row; both the avatar and name pairs exist because the same layout
	 * serves either side.
	 */
	class SrcHolder {
		TextView timeTextView;// 时间
		LinearLayout showMessageLayout;
		ImageView otherImageView;
		ImageView myImageView;
		LinearLayout picLayout;
		ImageView picImageView;
		ImageView playImageView;
		TextView otherNameTextView;
		TextView myNameTextView;
	}

	/**
	 * Child views of an own text row; the name view on the right carries the "me" label.
	 */
	class TextRightHolder {
		TextView timeTextView;// 时间
		LinearLayout showMessageLayout;
		ImageView otherImageView;
		ImageView myImageView;
		TextView contentTextView;
		TextView myNameTextView;
	}

	/**
	 * Child views of a received voice row, where contentTextView is the tap target for playing or
	 * downloading.
	 */
	class RecordHolder {
		TextView timeTextView;
		LinearLayout showMessageLayout;
		ImageView otherImageView;
		ImageView myImageView;
		TextView contentTextView;
		TextView otherNameTextView;
	}

	/**
	 * Child views of an own voice row, laid out like RecordHolder with the name on the right.
	 */
	class RecordRightHolder {
		TextView timeTextView;
		LinearLayout showMessageLayout;
		ImageView otherImageView;
		ImageView myImageView;
		TextView contentTextView;
		TextView myNameTextView;
	}
	
	/**
	 * Only time and notice text are needed for exit-group rows, so they have no avatars.
	 */
	class ExitGroupChatHolder {
		TextView timeTextView;
		TextView exitChatTextView;
	}

}
