/*
 * Renders NoticeSqlData notices as rows with send time, title, content, a reply or status marker,
 * and a nested grid of attachments. Attachment names come from the semicolon-separated resource id
 * string. Each name is mapped to a local path by CommonUtils.getMessageSrcPath and shown through a
 * SrcAdapter with delete icons hidden. Tapping an attachment passes its path to
 * CommonUtils.showSrc. The sourceType given at construction decides whether the status area opens
 * SystemReplyActivity for the notice or is hidden.
 */
package nortavio.ExeApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.NoticeSqlData;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.survey1.SystemReplyActivity;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.view.MaxValueGridView;

public class SystemNoticeAdapter extends BaseAdapter {

	List<NoticeSqlData> noticeSqlDatas;
	LayoutInflater inflater;

	Gson gson = new Gson();
	Context context;
	int imageWidth;
	/**
	 * Values other than 0 and 1 leave the status layout untouched by this adapter.
	 */
	int sourceType;

	// sourceType 0: the status layout opens the reply screen; 1: the status layout is hidden
	public SystemNoticeAdapter(Context context,
			List<NoticeSqlData> noticeSqlDatas, int imageWidth, int sourceType) {
		this.inflater = LayoutInflater.from(context);

		this.noticeSqlDatas = noticeSqlDatas;

		this.context = context;
		this.imageWidth = imageWidth;
		this.sourceType = sourceType;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_systemnotice, null);

			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.timeTextView);
			viewHolder.noticeTitleTextView = (TextView) convertView
					.findViewById(R.id.noticeTitleTextView);
			viewHolder.noticeContentTextView = (TextView) convertView
					.findViewById(R.id.noticeContentTextView);
			viewHolder.noticeSrcGridView = (MaxValueGridView) convertView
					.findViewById(R.id.noticeSrcGridView);
			viewHolder.statusLayout = (LinearLayout) convertView
					.findViewById(R.id.statusLayout);
			viewHolder.statusTextView = (TextView) convertView
					.findViewById(R.id.statusTextView);
			viewHolder.replyTextView = (TextView) convertView
					.findViewById(R.id.replyTextView);
			convertView.setTag(viewHolder);

		} else
			viewHolder = (ViewHolder) convertView.getTag();

		final NoticeSqlData noticeSqlData = noticeSqlDatas.get(position);

		try {
			viewHolder.timeTextView.setText(noticeSqlData.getSendtime());

			viewHolder.noticeTitleTextView.setText(noticeSqlData.getTitle());

			viewHolder.noticeContentTextView.setText(noticeSqlData.getContent());

			// Exactly one of the two markers is visible: the status text for a notice already
			// replied to, and the reply text otherwise.
			if (noticeSqlData.isReply()) {
				List<NoticeSqlData> tmpNoticeSqlDatas = DataSupport
						.where("USER=? and type='4' and noticeid1=?",
								noticeSqlData.getUSER(),
								noticeSqlData.getNoticeId()).find(
								NoticeSqlData.class);
				
				if (tmpNoticeSqlDatas.size() > 0)
				{
					tmpNoticeSqlDatas.get(0).getSendtime();
				}
				viewHolder.statusTextView.setVisibility(TextView.VISIBLE);
				viewHolder.replyTextView.setVisibility(TextView.GONE);
			} else {
				viewHolder.replyTextView.setVisibility(TextView.VISIBLE);
				viewHolder.statusTextView.setVisibility(TextView.GONE);
			}

			// A null, empty or whitespace-only resource id hides the attachment grid.
			if (noticeSqlData.getResourceId() != null && !noticeSqlData.getResourceId().trim().equals("")) {
				viewHolder.noticeSrcGridView.setVisibility(View.VISIBLE);
				final List<String> downSrcs = new ArrayList<String>();
				// For example, "a;b" yields two paths built from the notice id with "a" and with
				// "b". Java's split drops trailing empty parts, but an empty middle part, as in
				// "a;;b", still yields a path for "".
				String[] srcs = noticeSqlData.getResourceId().split(";");
				for (String src : srcs) {
					String path = CommonUtils.getMessageSrcPath(context,
							noticeSqlData.getNoticeId(), src);
					downSrcs.add(path);
				}
				
				// A new SrcAdapter is built on every bind, so a recycled row's grid always shows
				// this notice's files. Passing false keeps the delete icons hidden.
				SrcAdapter srcAdapter = new SrcAdapter(context, downSrcs,
						imageWidth, false);
				viewHolder.noticeSrcGridView.setAdapter(srcAdapter);
				viewHolder.noticeSrcGridView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							// This position is the grid cell index into downSrcs, not the notice
							// row's position, which it shadows.
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								String path = downSrcs.get(position);

								CommonUtils.showSrc(context, view, path);
							}
						});
			} else
				viewHolder.noticeSrcGridView.setVisibility(View.GONE);

			if (sourceType == 0) {

				// The listener captures the notice from this bind and is replaced each time a
				// recycled row is bound. The notice travels to the reply screen as the "data"
				// extra.
				viewHolder.statusLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								SystemReplyActivity.class);
						intent.putExtra("data", noticeSqlData);
						context.startActivity(intent);
					}
				});
			} else if (sourceType == 1) {
				viewHolder.statusLayout.setVisibility(LinearLayout.GONE);
			}

		} catch (Exception e) {
			// Only the time, title and content are cleared; the markers, grid and status layout
			// keep whatever state they had reached.
			e.printStackTrace();

			viewHolder.timeTextView.setText("");
			viewHolder.noticeTitleTextView.setText("");
			viewHolder.noticeContentTextView.setText("");
		}

		return convertView;
	}

	class ViewHolder {

		TextView timeTextView;
		TextView noticeTitleTextView;
		TextView replyTextView;
		TextView noticeContentTextView;
		TextView statusTextView;
		MaxValueGridView noticeSrcGridView;
		LinearLayout statusLayout;
	}

}
