/*
 * Lists flow templates in item_flow rows as a name plus an icon. getView reuses or inflates the
 * row, then blanks it when the entry has no templateID. Otherwise it shows templateName with an
 * icon loaded from the template's local file, and falls back to the bundled flowdemo drawable when
 * no icon name is set or the file does not exist.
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

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import nortavio.ExeApp.data.FlowSqlData;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.LogUtils;

public class FlowAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	Gson gson = new Gson();

	/**
	 * Log tag for the icon-path message written in getView.
	 */
	private final static String TAG = "FlowAdapter";

	List<FlowSqlData> flowDatas;
	public FlowAdapter(Context context,List<FlowSqlData> flowDatas){
		inflater = LayoutInflater.from(context);
		this.flowDatas = flowDatas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return flowDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	class ViewHolder{
		ImageView flowItemImageView;
		TextView flowItemTextView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_flow, null);
			viewHolder.flowItemTextView = (TextView) convertView.findViewById(R.id.flowItemTextView);
			viewHolder.flowItemImageView = (ImageView)convertView.findViewById(R.id.flowItemImageView);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		FlowSqlData flowSqlData = flowDatas.get(position);
		try {
			// A null templateID renders an empty cell with no text and a null bitmap, which clears
			// any icon left by a recycled row.
			if(flowSqlData.getTemplateID()==null){
				viewHolder.flowItemTextView.setText("");
				viewHolder.flowItemImageView.setImageBitmap(null);
			}else{
				viewHolder.flowItemTextView.setText(flowSqlData.getTemplateName());
				if(TextUtils.isEmpty(flowSqlData.getIcon())){
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.flowdemo);
					viewHolder.flowItemImageView.setImageBitmap(bitmap);
				}else{
					// The path is built from the templateID and the icon name with an empty middle
					// argument; it is logged at warn level before the existence check.
					String path = CommonUtils.getFlowQCSrcPath(context, flowSqlData.getTemplateID(), "", flowSqlData.getIcon());
					LogUtils.logW(TAG, "流程图标路径:"+path);
					if(!new File(path).exists()){
						Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.flowdemo);
						viewHolder.flowItemImageView.setImageBitmap(bitmap);
					}else{
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						viewHolder.flowItemImageView.setImageBitmap(bitmap);
					}
				}
			}
		} catch (Exception e) {
			// On an exception only the text is cleared; the icon keeps its last value.
			e.printStackTrace();
			viewHolder.flowItemTextView.setText("");
		}
		return convertView;
	}
}
