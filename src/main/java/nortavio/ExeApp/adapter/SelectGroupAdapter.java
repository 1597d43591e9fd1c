/*
 * Lists GroupSqlData groups, each with an icon for a public or private group, the group name and a
 * member count. On every bind, the count comes from a LitePal query for GroupMemberSqlData rows
 * that match the group's USER and groupId. A row that scrolls back into view runs that query
 * again. If binding throws, the name and count are cleared.
 */
package nortavio.ExeApp.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.GroupMemberSqlData;
import nortavio.ExeApp.data.GroupSqlData;
import nortavio.ExeApp.survey1.R;

public class SelectGroupAdapter extends BaseAdapter {

	List<GroupSqlData> groupSqlDatas;
	LayoutInflater inflater;

	Gson gson = new Gson();
	Context context;

	public SelectGroupAdapter(Context context,
			List<GroupSqlData> groupSqlDatas) {
		this.inflater = LayoutInflater.from(context);

		this.groupSqlDatas = groupSqlDatas;

		this.context = context;
	}

	@Override
	public int getCount() {
		return groupSqlDatas.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_selectgroup, null);

			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.nameTextView);
			viewHolder.countTextView = (TextView) convertView
					.findViewById(R.id.countTextView);
			viewHolder.headImageView =(ImageView) convertView.findViewById(R.id.headImageView);
			
			convertView.setTag(viewHolder);

		} else
			viewHolder = (ViewHolder) convertView.getTag();

		GroupSqlData groupSqlData = groupSqlDatas.get(position);

		try {
			// Group type "0" gets the public icon and any other non-null value gets the private
			// one. A null type throws and falls into the catch below.
			if(groupSqlData.getGroupType().equals("0")){
				viewHolder.headImageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.public_group));
			}
			else{
				viewHolder.headImageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.private_group));
			}
			
			viewHolder.nameTextView.setText(groupSqlData.getGroupName());
			// The filter uses both the owning user and the group id, so the same group id stored
			// under another user is not counted.
			List<GroupMemberSqlData> groupMemberSqlDatas = DataSupport
					.where("USER=? and groupId=?", groupSqlData.getUSER(),
							groupSqlData.getGroupId()).find(
							GroupMemberSqlData.class);
			// The group_count resource is a format string that receives the member count. For
			// three members, the formatted text is then wrapped as "(" + text + ")".
			String count = String.format(
					context.getString(R.string.group_count),
					groupMemberSqlDatas.size());
			viewHolder.countTextView.setText("(" + count + ")");

		} catch (Exception e) {
			// Only the name and count text are cleared; the icon keeps whatever was set before the
			// exception.
			e.printStackTrace();

			viewHolder.nameTextView.setText("");
			viewHolder.countTextView.setText("");
		}

		return convertView;
	}

	class ViewHolder {

		TextView nameTextView;
		TextView countTextView;
		ImageView headImageView;
	}

}
