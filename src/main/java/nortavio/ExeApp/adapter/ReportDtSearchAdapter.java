/*
 * Lists search results for submitted tasks, one row per ReportDtSearchData. It uses a holder so
 * each recycled row keeps its three TextViews and only has its text reset.
 */
package nortavio.ExeApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import nortavio.ExeApp.data.ReportDtSearchData;
import nortavio.ExeApp.survey1.R;

/**
 * Rows of the submitted-task search: task name, submitting user and submit time.
 */
public class ReportDtSearchAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<ReportDtSearchData> reportDtSearchDatas;

	public ReportDtSearchAdapter(Context context, List<ReportDtSearchData> reportDtSearchDatas) {
		this.inflater = LayoutInflater.from(context);
		this.reportDtSearchDatas = reportDtSearchDatas;
	}

	@Override
	public int getCount() {
		return reportDtSearchDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return reportDtSearchDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_reportdtsearch, parent, false);
			holder = new ViewHolder();
			holder.titleTextView = (TextView) convertView.findViewById(R.id.reportTitleTextView);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			// The holder is stored on the row as its tag, so later reuse skips findViewById.
			convertView.setTag(holder);
		} else {
			// A recycled row always has a holder, since every row this adapter inflates gets one.
			holder = (ViewHolder) convertView.getTag();
		}
		// Text is rebound on every call, so a reused row never shows the previous entry.
		ReportDtSearchData data = reportDtSearchDatas.get(position);
		holder.titleTextView.setText(data.getTaskName());
		holder.nameTextView.setText(data.getUserId());
		holder.timeTextView.setText(data.getDateTime());
		return convertView;
	}

	/**
	 * Caches the three text views of one row.
	 */
	class ViewHolder {
		TextView titleTextView, nameTextView, timeTextView;
	}
}
