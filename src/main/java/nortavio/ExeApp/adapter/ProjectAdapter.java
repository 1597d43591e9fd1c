/*
 * Binds a list of ProjectData to list rows. Each row is one text label with the project name and a
 * checked or unchecked background, chosen by the item's choose flag. Each row view is reused
 * through a ViewHolder kept in its tag.
 */
package nortavio.ExeApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import nortavio.ExeApp.data.ProjectData;
import nortavio.ExeApp.survey1.R;

public class ProjectAdapter extends BaseAdapter {
	List<ProjectData> projectDatas;
	LayoutInflater inflater;

	public ProjectAdapter(Context context, List<ProjectData> projectDatas) {
		this.projectDatas = projectDatas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return projectDatas == null ? 0 : projectDatas.size();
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

		// The label lookup happens only when a row is first inflated; recycled rows get their
		// cached holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_project, null);
			viewHolder = new ViewHolder();

			viewHolder.projectNameTextView = (TextView) convertView
					.findViewById(R.id.projectNameTextView);

			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		ProjectData projectData = projectDatas.get(position);
		viewHolder.projectNameTextView.setText(projectData.getPROJECTNAME());
		// Both branches set a background, so a recycled row never keeps the previous item's
		// highlight.
		if (projectData.isChoose()) {
			viewHolder.projectNameTextView
					.setBackgroundResource(R.drawable.project_check);
		} else
			viewHolder.projectNameTextView
					.setBackgroundResource(R.drawable.project_uncheck);

		return convertView;
	}

	class ViewHolder {
		TextView projectNameTextView;
	}

}
