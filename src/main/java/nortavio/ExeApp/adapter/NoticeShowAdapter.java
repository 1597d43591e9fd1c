/*
 * Renders the messages of one conversation as chat rows. A row is aligned by comparing its sender
 * with the record's USER: own messages go on the right with the head in myImageView, others go on
 * the left with otherImageView. Tapping either head opens ContactsDetailActivity for the sender.
 * contentType selects the body: text drawn into showMessageLayout through DrawView, voice as a
 * tappable label with an icon, video as a frame thumbnail with a play overlay, or a picture
 * decoded from disk. Tapping media passes its file path to CommonUtils.showSrc. Media frames are
 * sized from imageWidth through HelpMethodUtils.getResourceParams, or as a half-width square when
 * the file is missing.
 */
package nortavio.ExeApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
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
import nortavio.ExeApp.survey1.ContactsDetailActivity;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.DrawView;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.LogUtils;

/**
 * 消息界面的adatapr
 */
public class NoticeShowAdapter extends BaseAdapter {

	/**
	 * Used only as the log tag for the debug output in this adapter.
	 */
	private static final String TAG = "MessageActivity";
	/**
	 * Shared by every row and rebuilt in each media branch right before it is applied to
	 * picLayout, so no row depends on a value left from another.
	 */
	LinearLayout.LayoutParams params;
	LayoutInflater inflater;

	Context context;
	List<NoticeSqlData> noticeSqlDatas;
	Handler handler;

	/**
	 * Width of the message display area supplied by the caller; it is the base for both the
	 * placeholder square and the scaled media size.
	 */
	int imageWidth;

	public NoticeShowAdapter(Context context,
			List<NoticeSqlData> noticeSqlDatas, int imageWidth, Handler handler) {
		this.inflater = LayoutInflater.from(context);

		this.context = context;
		this.noticeSqlDatas = noticeSqlDatas;

		this.imageWidth = imageWidth;

		LogUtils.logD(TAG, "消息显示区宽度【" + imageWidth + "】");

		this.handler = handler;
	}

	@Override
	public int getCount() {
		return noticeSqlDatas.size();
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
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_noticeshow, null);
			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.timeTextView);
			viewHolder.showMessageLayout = (LinearLayout) convertView
					.findViewById(R.id.showMessageLayout);
			viewHolder.otherImageView = (ImageView) convertView
					.findViewById(R.id.otherImageView);
			viewHolder.myImageView = (ImageView) convertView
					.findViewById(R.id.myImageView);
			viewHolder.picLayout = (LinearLayout) convertView
					.findViewById(R.id.picLayout);
			viewHolder.picImageView = (ImageView) convertView
					.findViewById(R.id.picImageView);
			viewHolder.playImageView = (ImageView) convertView
					.findViewById(R.id.playImageView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final NoticeSqlData noticeData = noticeSqlDatas.get(pos);

		try {
			// 设置
			viewHolder.timeTextView.setText(noticeData.getSendtime());

			// Rows default to the incoming, left-aligned layout; only a message whose sender
			// equals USER flips this to false.
			boolean isLeft = true;

			Bitmap bitmap1 = null;

			// The head picture comes from the path stored on the message and is decoded only when
			// that file exists; otherwise each side falls back to the default head drawable.
			if (noticeData.getHeadPth() != null
					&& !noticeData.getHeadPth().trim().equals("")
					&& new File(noticeData.getHeadPth()).exists()) {
				bitmap1 = BitmapFactory.decodeFile(noticeData.getHeadPth());
			}

			int gravity = Gravity.LEFT;
			if (noticeData.getSender().equals(noticeData.getUSER())) {
				gravity = Gravity.RIGHT;
				isLeft = false;

				// The opposite side's head is cleared because the row may be recycled from a
				// message of the other direction, which would otherwise show two heads.
				viewHolder.otherImageView.setImageBitmap(null);

				viewHolder.myImageView.setImageBitmap(BitmapFactory
						.decodeResource(context.getResources(),
								R.drawable.headtemp));

				if (bitmap1 != null) {
					viewHolder.myImageView.setImageBitmap(bitmap1);
				}

				viewHolder.myImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent userIntent = new Intent(context, ContactsDetailActivity.class);
						// The detail screen receives the sender id under "data" and "0" under
						// "isNeedShow"; the incoming branch below sends the same extras.
						userIntent.putExtra("data", noticeData.getSender());
						userIntent.putExtra("isNeedShow", "0");
						context.startActivity(userIntent);
					}
				});
			} else {

				viewHolder.myImageView.setImageBitmap(null);

				viewHolder.otherImageView.setImageBitmap(BitmapFactory
						.decodeResource(context.getResources(),R.drawable.headtemp));
				if (bitmap1 != null) {
					viewHolder.otherImageView.setImageBitmap(bitmap1);
				}
				viewHolder.otherImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent userIntent = new Intent(context, ContactsDetailActivity.class);
						userIntent.putExtra("data", noticeData.getSender());
						userIntent.putExtra("isNeedShow", "0");
						context.startActivity(userIntent);
					}
				});
			}

			// 文字
			String contentType = noticeData.getContentType();

			// Every content branch resets showMessageLayout, picLayout and playImageView itself,
			// because a recycled row may still hold the views of another content type.
			if (contentType.equals("0")) {

				viewHolder.showMessageLayout.removeAllViewsInLayout();
				viewHolder.picLayout.setVisibility(View.GONE);
				viewHolder.playImageView.setVisibility(View.GONE);

				// The gravity chosen above aligns the drawn text left or right to match the sender
				// side.
				DrawView.drawTextView(context,
						viewHolder.showMessageLayout,
						noticeData.getContent(), 30, null, null, null, null,
						gravity);

			} else if (contentType.equals("1")) {
				// 音频

				// 路径
				String src = "";
				// A resourceId that contains "/" is reduced to its file name with getSrcName; a
				// bare name is used directly. The local path is then built under the message's
				// noticeId.
				if (noticeData.getResourceId().indexOf("/") != -1) {
					src = CommonUtils.getSrcName(noticeData.getResourceId());
				} else {
					src = noticeData.getResourceId();
				}

				final String path = CommonUtils.getMessageSrcPath(
						context, noticeData.getNoticeId(), src);

				LogUtils.logD(TAG, "录音路径【" + path + "】");

				viewHolder.showMessageLayout.removeAllViewsInLayout();
				viewHolder.picLayout.setVisibility(View.GONE);
				viewHolder.playImageView.setVisibility(View.GONE);

				// Incoming voice messages pass the voice icon in the first drawable argument of
				// drawTextView, and own messages pass voice_me in the second, so the icon sits on
				// the side of the matching layout. Each drawable is bounded to its minimum size
				// before it is passed.
				if (isLeft) {

					Drawable dw = context.getResources().getDrawable(
							R.drawable.voice);
					dw.setBounds(0, 0, dw.getMinimumWidth(),
							dw.getMinimumHeight());

					// The returned view is cast to TextView so a tap can hand the recording path
					// to showSrc.
					TextView textView = (TextView) DrawView.drawTextView(
							context, viewHolder.showMessageLayout,
							" [" + context.getString(R.string.notice_record)
									+ "]", 30, dw, null, null, null, gravity);

					textView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							CommonUtils.showSrc(context, v, path);

						}
					});
				} else {
					Drawable dw = context.getResources().getDrawable(
							R.drawable.voice_me);
					dw.setBounds(0, 0, dw.getMinimumWidth(),
							dw.getMinimumHeight());
					TextView textView = (TextView) DrawView.drawTextView(
							context, viewHolder.showMessageLayout,
							" [" + context.getString(R.string.notice_record)
									+ "]", 30, null, dw, null, null, gravity);

					textView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							CommonUtils.showSrc(context, v, path);

						}
					});
				}

			} else if (contentType.equals("2")) {
				// 视频
				// 路径
				String src = "";
				if (noticeData.getResourceId().indexOf("/") != -1) {
					src = CommonUtils.getSrcName(noticeData.getResourceId());
				} else {
					src = noticeData.getResourceId();
				}

				final String path = CommonUtils.getMessageSrcPath(
						context, noticeData.getNoticeId(), src);

				LogUtils.logD(TAG, "视频路径【" + path + "】");

				viewHolder.showMessageLayout.removeAllViewsInLayout();
				viewHolder.picLayout.setVisibility(View.VISIBLE);

				// When the video file is missing, a blank square of half imageWidth is used; for
				// example, imageWidth 600 gives 300 by 300, right-aligned for own messages.
				if (!new File(path).exists()) {
					viewHolder.picImageView.setImageBitmap(null);
					params = new LinearLayout.LayoutParams(imageWidth / 2, imageWidth / 2);

					if (!isLeft) {
						params.gravity = Gravity.RIGHT;
					}
					viewHolder.picLayout.setLayoutParams(params);
				} else {

					// The thumbnail is the frame from getFrameAtTime. If reading fails, for
					// example on an unreadable file or a null frame, the inner catch falls back to
					// the half-width square, and finally releases the retriever on both paths.
					MediaMetadataRetriever media = new MediaMetadataRetriever();
					try {
						media.setDataSource(path);

						Bitmap bitmap = media.getFrameAtTime();

						int height = bitmap.getHeight();
						int width = bitmap.getWidth();

						LogUtils.logD(TAG, "视频大小宽【" + width + "】高【" + height  + "】");
						
						// The frame's pixel size and imageWidth determine the layout params; only
						// the gravity is adjusted here.
						params = HelpMethodUtils.getResourceParams(width, height, imageWidth);

						if (!isLeft) {
							params.gravity = Gravity.RIGHT;
						}
						
						viewHolder.picLayout.setLayoutParams(params);
						viewHolder.picImageView.setImageBitmap(bitmap);
						
					} catch (Exception e) {
						e.printStackTrace();
						
						params = new LinearLayout.LayoutParams(imageWidth / 2, imageWidth / 2);
						
						if (!isLeft) {
							params.gravity = Gravity.RIGHT;
						}
						viewHolder.picLayout.setLayoutParams(params);
					} finally {
						media.release();
					}
				}

				// The play overlay and the tap handler are set whether or not the file exists, so
				// a missing video still shows the play icon and passes its path on tap.
				viewHolder.playImageView.setVisibility(View.VISIBLE);
				viewHolder.playImageView.setImageResource(R.drawable.play);
				viewHolder.picImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						CommonUtils.showSrc(context, v, path);
					}
				});
			} else if (contentType.equals("3")) {
				// 图片

				viewHolder.playImageView.setVisibility(View.GONE);
				// 路径
				String src = "";
				if (noticeData.getResourceId().indexOf("/") != -1) {
					src = CommonUtils.getSrcName(noticeData.getResourceId());
				} else {
					src = noticeData.getResourceId();
				}

				final String path = CommonUtils.getMessageSrcPath(
						context, noticeData.getNoticeId(), src);

				LogUtils.logD(TAG, "图片路径【" + path + "】");

				viewHolder.showMessageLayout.removeAllViewsInLayout();
				viewHolder.picLayout.setVisibility(View.VISIBLE);

				if (!new File(path).exists()) {
					viewHolder.picImageView.setImageBitmap(null);
					params = new LinearLayout.LayoutParams(imageWidth / 2, imageWidth / 2);

					if (!isLeft) {
						params.gravity = Gravity.RIGHT;
					}
					viewHolder.picLayout.setLayoutParams(params);
				} else {

					// decodeFile returns null for a file it cannot decode; the size calls below
					// then throw, and the outer catch blanks the time text.
					Bitmap bitmap = BitmapFactory.decodeFile(path);

					int height = bitmap.getHeight();

					int width = bitmap.getWidth();

					LogUtils.logD(TAG, "图片大小宽【" + width + "】高【" + height  + "】");
					
					params = HelpMethodUtils.getResourceParams(width, height, imageWidth);

					if (!isLeft) {
						params.gravity = Gravity.RIGHT;
					}
					
					viewHolder.picLayout.setLayoutParams(params);
					
					viewHolder.picImageView.setImageBitmap(bitmap);
				}

				viewHolder.picImageView
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								CommonUtils.showSrc(context, v, path);
							}
						});
			} else if (contentType.equals("4")) {
				// 定位

			}

		} catch (Exception e) {
			// On any failure the error is printed and only the time is cleared; the head images
			// and body views keep whatever was set before the exception.
			e.printStackTrace();

			viewHolder.timeTextView.setText("");
		}

		return convertView;
	}

	class ViewHolder {
		TextView timeTextView;
		LinearLayout showMessageLayout;
		LinearLayout picLayout;
		ImageView otherImageView, myImageView, picImageView, playImageView;

	}

}
