/*
 * Shows ReportSqlData entries as rows with an optional type header, a name, an id and an icon.
 * Items of type "0" get the auto-report icon, and the first one of a group can show the report
 * type as a header. Any other type is shown as a state report, and its name is rebuilt from the
 * theme name and two string resources. If any step of binding throws, the row's name and id are
 * cleared instead of the list failing.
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

import nortavio.ExeApp.data.ReportSqlData;
import nortavio.ExeApp.survey1.R;

public class ReportAdapter extends BaseAdapter {
	private final static String TAG = "ReportAdapter";
	List<ReportSqlData> reportSqlDatas;
	LayoutInflater inflater;

	Gson gson = new Gson();
	Context context;

	public ReportAdapter(Context context, List<ReportSqlData> reportSqlDatas) {
		this.inflater = LayoutInflater.from(context);
		this.reportSqlDatas = reportSqlDatas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return reportSqlDatas.size();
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
		final ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_report, null);

			viewHolder.reportTypeTextView = (TextView) convertView
					.findViewById(R.id.reportTypeTextView);
			viewHolder.reportNameTextView = (TextView) convertView
					.findViewById(R.id.reportNameTextView);
			viewHolder.reportIdTextView = (TextView) convertView
					.findViewById(R.id.reportIdTextView);
			viewHolder.iconImageView = (ImageView) convertView
					.findViewById(R.id.iconImageView);
			
			convertView.setTag(viewHolder);

		} else
			viewHolder = (ViewHolder) convertView.getTag();

		ReportSqlData reportSqlData = reportSqlDatas.get(position);

		try {

			// The header is hidden first because a recycled row may have shown one for another
			// item. It is shown again only for a first, type "0" item whose report type is
			// non-null and non-empty.
			viewHolder.reportTypeTextView.setVisibility(TextView.GONE);
			// A null type throws here. The catch block below then blanks the name and id.
			if (reportSqlData.isFirst()&&reportSqlData.getType().equals("0")) {
				if(reportSqlData.getReportType()!=null&&!reportSqlData.getReportType().equals("")){
					viewHolder.reportTypeTextView.setVisibility(TextView.VISIBLE);
					viewHolder.reportTypeTextView.setText(reportSqlData.getReportType());
				}
			}
			viewHolder.reportNameTextView.setText(reportSqlData.getReportName());
			viewHolder.reportIdTextView.setText(reportSqlData.getReportId());
			// The icon is decoded from resources on every bind, including for recycled rows.
			if(reportSqlData.getType().equals("0")){
				viewHolder.iconImageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.auto_report));
			}
			else{
				// This replaces the name set above. For theme "T" the text is "T" followed by the
				// work_apply_mark string and then the state_report string.
				viewHolder.reportNameTextView.setText(reportSqlData.getThemeName()+context.getString(R.string.work_apply_mark)+context.getString(R.string.state_report));
				viewHolder.iconImageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.state_report));
			}
		} catch (Exception e) {
			// Only the name and id are cleared here. The header visibility and the icon keep
			// whatever was set before the exception.
			e.printStackTrace();

			viewHolder.reportNameTextView.setText("");
			viewHolder.reportIdTextView.setText("");
		}
		

		return convertView;
	}

	class ViewHolder {
		TextView reportTypeTextView;
		TextView reportNameTextView;
		TextView reportIdTextView;
		ImageView iconImageView;
	}

}
