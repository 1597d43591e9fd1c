/*
 * Binds a list of string maps to rows of item_applyprocess, one row per map, showing the name,
 * state, time and remark entries. getCount follows the list size. getView inflates a row only when
 * no recycled view is passed in, and caches its four text views in a ViewHolder stored as the
 * view's tag.
 */
package nortavio.ExeApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import nortavio.ExeApp.survey1.R;

public class ApplyProcessAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	Gson gson = new Gson();
	/**
	 * Row data indexed by position; getView reads the keys name, state, time and remark, and a key
	 * missing from a map gives null.
	 */
	List<Map<String,String>> processDatas;
	public ApplyProcessAdapter(Context context,List<Map<String,String>> processDatas){
		inflater = LayoutInflater.from(context);
		this.processDatas = processDatas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return processDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Holds the row's text views so findViewById runs only once per inflated row; later calls read
	 * it back through getTag.
	 */
	class ViewHolder{
		TextView nameTextView;
		TextView stateTextView;
		TextView timeTextView;
		TextView remarkTextView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_applyprocess, null);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			viewHolder.stateTextView = (TextView)convertView.findViewById(R.id.stateTextView);
			viewHolder.timeTextView = (TextView)convertView.findViewById(R.id.timeTextView);
			viewHolder.remarkTextView = (TextView)convertView.findViewById(R.id.remarkTextView);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		Map<String,String> processData = processDatas.get(position);
		try {
			viewHolder.nameTextView.setText(processData.get("name"));
			viewHolder.stateTextView.setText(processData.get("state"));
			viewHolder.timeTextView.setText(processData.get("time"));
			viewHolder.remarkTextView.setText(processData.get("remark"));
		} catch (Exception e) {
			// Any exception while binding blanks all four fields, so a recycled row never shows a
			// mix of old and new values.
			e.printStackTrace();
			viewHolder.nameTextView.setText("");
			viewHolder.stateTextView.setText("");
			viewHolder.timeTextView.setText("");
			viewHolder.remarkTextView.setText("");
		}
		
		return convertView;
	}
}
