/*
 * Binds a list of RoleData to list rows. Each row is one text label taken from the item's
 * getPROJECTNAME value, with a checked or unchecked background chosen by its choose flag. Row
 * views are reused through a ViewHolder kept in the view tag.
 */
package nortavio.ExeApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import nortavio.ExeApp.data.RoleData;
import nortavio.ExeApp.survey1.R;

public class RoleAdapter extends BaseAdapter {
	List<RoleData> roleDatas;
	LayoutInflater inflater;

	public RoleAdapter(Context context, List<RoleData> roleDatas) {
		this.roleDatas = roleDatas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return roleDatas == null ? 0 : roleDatas.size();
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

		// The label is looked up only for a newly inflated row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_role, null);
			viewHolder = new ViewHolder();

			viewHolder.roleNameTextView = (TextView) convertView
					.findViewById(R.id.roleNameTextView);
		

			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		RoleData roleData = roleDatas.get(position);
		viewHolder.roleNameTextView.setText(roleData.getPROJECTNAME());
		// Both branches set a background so a recycled row never keeps the previous role's
		// selection state.
		if(roleData.isChoose()){
			viewHolder.roleNameTextView.setBackgroundResource(R.drawable.project_check);
		}
		else{
			viewHolder.roleNameTextView.setBackgroundResource(R.drawable.project_uncheck);
		}

		return convertView;
	}

	class ViewHolder {
		TextView roleNameTextView;
		
	}

}
