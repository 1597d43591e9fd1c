/*
 * Lists submitted flow applications in item_flowapply rows with a title, a status, a date and an
 * icon. For each bound row, getView resolves the submitter's display name through a LitePal query
 * on the local contacts table. It builds the title from that name, a marker string and the
 * template name, derives the status from the upload and processing fields, and picks the icon from
 * the template's local file, falling back to flowdemo.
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

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.ApplySqlData;
import nortavio.ExeApp.data.ContactsSqlData;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.utils.CommonUtils;

public class FlowApplyAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	Gson gson = new Gson();
	List<ApplySqlData> applySqlDatas;
	public FlowApplyAdapter(Context context,List<ApplySqlData> applySqlDatas){
		inflater = LayoutInflater.from(context);
		this.applySqlDatas = applySqlDatas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return applySqlDatas.size();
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
		ImageView iconImageView;
		TextView nameTextView;
		TextView timeTextView;
		TextView stateTextView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_flowapply, null);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			viewHolder.stateTextView = (TextView)convertView.findViewById(R.id.stateTextView);
			viewHolder.timeTextView = (TextView)convertView.findViewById(R.id.timeTextView);
			viewHolder.iconImageView = (ImageView)convertView.findViewById(R.id.iconImageView);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		ApplySqlData applySqlData = applySqlDatas.get(position);
		try {
			String addUser = applySqlData.getAddUser();
			if(addUser!=null){
				// Finds contacts whose USER matches this application's USER and whose userName
				// equals addUser. The first match's name replaces the login name only when it is
				// non-blank; otherwise addUser is shown as it is.
				List<ContactsSqlData> contactsSqlDatas = DataSupport.where("USER=? and userName=?"
						, applySqlData.getUSER(),addUser).find(ContactsSqlData.class);
				if(contactsSqlDatas.size()>0){
					if(contactsSqlDatas.get(0).getName()!=null && !TextUtils.isEmpty(contactsSqlDatas.get(0).getName().trim()))
					addUser = contactsSqlDatas.get(0).getName();
				}
			}		
			viewHolder.nameTextView.setText(addUser+convertView.getResources().getString(R.string.work_apply_mark)+applySqlData.getTemplateName());
			// An uploadStatus other than "2" gives state_1. With uploadStatus "2", a status of "2"
			// gives state_3. Any other status gives state_2 when isfirstme is set or type is not
			// "1", and state_4 only for type "1" without isfirstme. A null field that gets
			// compared throws and lands in the catch.
			String state = "";
			// 申请流程当前状态处理
			if(!applySqlData.getUploadStatus().equals("2")){
				state = convertView.getResources().getString(R.string.work_apply_state_1);
			}
			else
			{
				if(!applySqlData.getStatus().equals("2"))
				{
					if(applySqlData.isIsfirstme() || !applySqlData.getType().equals("1"))
					{
						state = convertView.getResources().getString(R.string.work_apply_state_2);
					}else{
						state = convertView.getResources().getString(R.string.work_apply_state_4);
					}
				}
				else
				{
					state = convertView.getResources().getString(R.string.work_apply_state_3);
				}
			}
			viewHolder.stateTextView.setText(state);
			String time = "";
			// Prefers processtime over addtime and keeps only the part before the first space,
			// e.g. "D T" becomes "D"; a value with no space is kept whole.
			if(applySqlData.getProcesstime()!=null && !applySqlData.getProcesstime().equals("")){
				time = applySqlData.getProcesstime().split(" ")[0];
			}
			else
			{
				time = applySqlData.getAddtime().split(" ")[0];
			}
			viewHolder.timeTextView.setText(time);
			if(TextUtils.isEmpty(applySqlData.getIcon())){
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.flowdemo);
				viewHolder.iconImageView.setImageBitmap(bitmap);
			}else{
				String path = CommonUtils.getFlowQCSrcPath(context, applySqlData.getTemplateID(), "", applySqlData.getIcon());
				if(!new File(path).exists()){
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.flowdemo);
					viewHolder.iconImageView.setImageBitmap(bitmap);
				}else{
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					viewHolder.iconImageView.setImageBitmap(bitmap);
				}
			}
		} catch (Exception e) {
			// The catch clears the three texts but leaves the icon as it was.
			e.printStackTrace();
			viewHolder.nameTextView.setText("");
			viewHolder.stateTextView.setText("");
			viewHolder.timeTextView.setText("");
		}
		
		return convertView;
	}
}
