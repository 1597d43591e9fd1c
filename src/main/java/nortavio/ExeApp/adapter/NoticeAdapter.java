/*
 * Builds conversation-list rows from summary records, each with a title, a time, a head image, an
 * optional last-message line and an unread badge. The record's type picks the path. Types "0"
 * (contact) and "1" (group) count unread messages by noticeId1, resolve the contact or group for
 * the title and image, and build a "sender:content" line. Types "2" and "3" show a fixed board or
 * system title, count unread messages by type and hide the content line. Every lookup is a LitePal
 * query scoped by the record's USER, run each time a row binds, and the badge stops at "99+".
 */
package nortavio.ExeApp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.ContactsSqlData;
import nortavio.ExeApp.data.GroupSqlData;
import nortavio.ExeApp.data.NewNoticeSqlData;
import nortavio.ExeApp.data.NoticeSqlData;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.utils.CommonUtils;

public class NoticeAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<NewNoticeSqlData> newNoticeSqlDatas;
	Context context;

	public NoticeAdapter(Context context,
			List<NewNoticeSqlData> newNoticeSqlDatas) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.newNoticeSqlDatas = newNoticeSqlDatas;
	}

	@Override
	public int getCount() {
		return newNoticeSqlDatas.size();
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
			convertView = inflater.inflate(R.layout.item_notice, null);
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.nameTextView);
			viewHolder.contentTextView = (TextView) convertView
					.findViewById(R.id.contentTextView);

			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.timeTextView);
			viewHolder.unreadTextView = (TextView) convertView
					.findViewById(R.id.unreadTextView);
			viewHolder.headImageView = (ImageView) convertView
					.findViewById(R.id.headImageView);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		NewNoticeSqlData noticeData = newNoticeSqlDatas.get(pos);

		List<NoticeSqlData> noticeSqlDatas = null;

		int unCount = 0;

		// typeId is the fallback title; it is replaced later by a contact name, a group name or
		// the fixed board or system title when one applies, and stays as-is for any other type
		// value.
		viewHolder.nameTextView.setText(noticeData.getTypeId());

		viewHolder.timeTextView.setText(noticeData.getSendTime());

		String type = noticeData.getType();
		if (type.equals("0") || type.equals("1")) {
			
			// Unread messages for this conversation are the rows of this user whose noticeId1
			// equals the typeId and whose isRead is '0'.
			noticeSqlDatas = DataSupport.where(
					"USER=? and noticeId1=? and isRead='0'",
					noticeData.getUSER(), noticeData.getTypeId()).find(
					NoticeSqlData.class);

			// With no matching rows unCount stays 0, which hides the badge at the end.
			if (noticeSqlDatas.size() > 0) {
				unCount = noticeSqlDatas.size();
			}

			// The default head is set first so a recycled row does not keep the previous
			// conversation's picture when this contact has no usable image file.
			if (type.equals("0")) {
				// 好友
				viewHolder.headImageView.setImageBitmap(BitmapFactory
						.decodeResource(context.getResources(),
								R.drawable.headtemp));

				List<ContactsSqlData> contactsSqlDatas = DataSupport.where(
						"USER=? and userName=?", noticeData.getUSER(),
						noticeData.getTypeId()).find(ContactsSqlData.class);

				if (contactsSqlDatas.size() > 0) {

					// The contact's name replaces the typeId title only when it is neither null
					// nor empty.
					if (contactsSqlDatas.get(0).getName() != null
							&& !contactsSqlDatas.get(0).getName().equals("")) {
						viewHolder.nameTextView.setText(contactsSqlDatas.get(0)
								.getName());
					}

					if (contactsSqlDatas.get(0).getImage() != null
							&& !TextUtils.isEmpty(contactsSqlDatas.get(0)
									.getImage().trim())) {

						String path = CommonUtils.getContactsSrcPath(context,
								contactsSqlDatas.get(0).getUserName(),
								CommonUtils.getSrcName(contactsSqlDatas.get(0)
										.getImage()));
						// The thumbnail path is checked before the full image path; both use the
						// contact's userName and the file name that getSrcName takes from the
						// image value. If neither file exists, the default head set above remains.
						String min_path = CommonUtils.getContactsMinSrcPath(
								context, contactsSqlDatas.get(0).getUserName(),
								CommonUtils.getSrcName(contactsSqlDatas.get(0)
										.getImage()));

						if (new File(min_path).exists()) {
							Bitmap bitmap = BitmapFactory.decodeFile(min_path);
							viewHolder.headImageView.setImageBitmap(bitmap);
						} else if (new File(path).exists()) {
							Bitmap bitmap = BitmapFactory.decodeFile(path);
							viewHolder.headImageView.setImageBitmap(bitmap);
						}

					}

				}

			} else {
				// 群组

				viewHolder.headImageView.setImageBitmap(BitmapFactory
						.decodeResource(context.getResources(),
								R.drawable.public_group));

				List<GroupSqlData> groupSqlDatas = DataSupport.where(
						"USER=? and groupId=?", noticeData.getUSER(),
						noticeData.getTypeId()).find(GroupSqlData.class);

				if (groupSqlDatas.size() > 0) {
					// groupType "1" switches to the private group icon; any other value keeps the
					// public group icon set just before, and the group name replaces the typeId
					// title.
					if (groupSqlDatas.get(0).getGroupType().equals("1")) {
						viewHolder.headImageView.setImageBitmap(BitmapFactory
								.decodeResource(context.getResources(),
										R.drawable.private_group));
					}

					viewHolder.nameTextView.setText(groupSqlDatas.get(0)
							.getGroupName());
				}

			}

			// 设置内容
			String senderName = noticeData.getSender();

			// A message sent by the current USER is labelled with the "me" string. Otherwise the
			// contact's name is used, then its nickname, and if neither is set the raw sender id
			// stays.
			if (senderName.equals(noticeData.getUSER())) {
				senderName = context.getString(R.string.me);
			} else {
				List<ContactsSqlData> contactsSqlDatas = DataSupport.where(
						"USER=? and userName=?", noticeData.getUSER(),
						noticeData.getSender()).find(ContactsSqlData.class);

				if (contactsSqlDatas.size() > 0) {

					if (contactsSqlDatas.get(0).getName() != null
							&& !contactsSqlDatas.get(0).getName().equals("")) {
						senderName = contactsSqlDatas.get(0).getName();
					} else {
						if (contactsSqlDatas.get(0).getNickName() != null
								&& !contactsSqlDatas.get(0).getNickName()
										.equals("")) {
							senderName = contactsSqlDatas.get(0).getNickName();
						}
					}

				}
			}

			// Made visible again because rows of type "2" and "3" set it to GONE and views are
			// recycled between types.
			viewHolder.contentTextView.setVisibility(View.VISIBLE);

			String contentType = noticeData.getContentType();

			String content = "";

			// Content type "0" shows the text itself, while "1" to "4" show the matching resource
			// label in brackets. For example, sender "Ann" with type "3" gives "Ann: [" plus the
			// notice_pic string plus "]". Any other value leaves the content empty, so the line
			// reads "Ann:".
			if (contentType.equals("0")) {
				content = noticeData.getContent();
			} else if (contentType.equals("1")) {
				content = " ["
						+ context.getString(R.string.notice_record) + "]";
			} else if (contentType.equals("2")) {
				content = " [" + context.getString(R.string.notice_video)
						+ "]";
			} else if (contentType.equals("3")) {
				content = " ["
						+ context.getString(R.string.notice_pic) + "]";
			} else if (contentType.equals("4")) {
				content = " ["
						+ context.getString(R.string.notice_gps) + "]";
			}

			viewHolder.contentTextView.setText(senderName + ":" + content);
		} else {

			if (type.equals("2")) {
				viewHolder.headImageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
								R.drawable.public_notice));

				// The fixed board or system title replaces the typeId; for any other type here the
				// typeId title and the recycled head image remain.
				viewHolder.nameTextView.setText(context.getString(R.string.notice_board));
			} else if (type.equals("3")) {
				viewHolder.headImageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.system_notice));
				viewHolder.nameTextView.setText(context.getString(R.string.system_notice));
			}

			// Board and system notices are counted by type for this user, not by a conversation
			// id.
			noticeSqlDatas = DataSupport.where(
					"USER=? and type=? and isRead='0'", noticeData.getUSER(),
					type).find(NoticeSqlData.class);

			if (noticeSqlDatas.size() > 0) {
				unCount = noticeSqlDatas.size();
			}

			viewHolder.contentTextView.setVisibility(View.GONE);
		}

		// For example, 150 unread messages show "99+", 7 show "7", and 0 hides the badge with
		// INVISIBLE so the row keeps its layout space.
		if (unCount > 0) {
			viewHolder.unreadTextView.setVisibility(View.VISIBLE);
			if (unCount > 99) {
				viewHolder.unreadTextView.setText("99+");
			} else {
				viewHolder.unreadTextView.setText(unCount + "");
			}

		} else {
			viewHolder.unreadTextView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		TextView nameTextView, contentTextView, timeTextView, unreadTextView;
		ImageView headImageView;
	}

}
