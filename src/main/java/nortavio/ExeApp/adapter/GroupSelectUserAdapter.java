/*
 * Shows users for a selection list in item_selectuser rows, each with a select marker, a display
 * name, the login name and an avatar. The marker comes from the entry's type code, and the display
 * name falls back to the username when the name is blank. The avatar starts as headtemp and is
 * replaced by a stored picture when the small or the full-size file exists.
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

import nortavio.ExeApp.data.GroupSelectUserData;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.utils.CommonUtils;

public class GroupSelectUserAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	Gson gson = new Gson();
	/**
	 * The type codes 0, 1 and 2 in these entries choose the marker drawable in getView.
	 */
	List<GroupSelectUserData> groupUserDatas;
	public GroupSelectUserAdapter(Context context,List<GroupSelectUserData> groupUserDatas){
		inflater = LayoutInflater.from(context);
		this.groupUserDatas = groupUserDatas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return groupUserDatas.size();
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
		TextView nameTextView;
		TextView userNameTextView;
		ImageView headImageView;
		ImageView selectImageView;
		TextView signTextView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_selectuser, null);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			viewHolder.userNameTextView = (TextView) convertView.findViewById(R.id.userNameTextView);
			viewHolder.headImageView = (ImageView) convertView.findViewById(R.id.headImageView);
			viewHolder.selectImageView = (ImageView) convertView.findViewById(R.id.selectImageView);
			viewHolder.signTextView = (TextView)convertView.findViewById(R.id.signTextView);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		GroupSelectUserData groupUserData = groupUserDatas.get(position);
		// A type other than 0, 1 or 2 sets no marker, so a recycled row keeps the marker it had.
		try {
			// 未选中
			if(groupUserData.getType()==0){
				viewHolder.selectImageView.setImageDrawable(convertView.getResources().getDrawable(R.drawable.unselect));
			}
			// 选中
			else if(groupUserData.getType()==1){
				viewHolder.selectImageView.setImageDrawable(convertView.getResources().getDrawable(R.drawable.select));
			}
			// 不可选
			else if(groupUserData.getType()==2){
				viewHolder.selectImageView.setImageDrawable(convertView.getResources().getDrawable(R.drawable.select_gray));
			}
			// The blank check trims, so a name of only spaces shows the username instead; the
			// username also appears in its own field either way.
			if(groupUserData.getName()!=null && !TextUtils.isEmpty(groupUserData.getName().trim())){
				viewHolder.nameTextView.setText(groupUserData.getName());
			}else{
				viewHolder.nameTextView.setText(groupUserData.getUsername());
			}
			viewHolder.userNameTextView.setText(groupUserData.getUsername());
			
			// Reset before the file checks, so a recycled row without a stored picture shows the
			// placeholder.
			viewHolder.headImageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.headtemp));
			
			if(groupUserData.getImage()!=null && !groupUserData.getImage().trim().equals("")){
				// Unlike the contact list, the image value first goes through
				// CommonUtils.getSrcName, and the small and full paths are built from its result;
				// the small copy is tried first.
				String min_path = CommonUtils.getContactsMinSrcPath(context, groupUserData.getUsername(), 
						CommonUtils.getSrcName(groupUserData.getImage()));
				String path = CommonUtils.getContactsSrcPath(context, groupUserData.getUsername(),  
						CommonUtils.getSrcName(groupUserData.getImage()));
				if(new File(min_path).exists()){
					Bitmap bitmap = BitmapFactory.decodeFile(min_path);
					viewHolder.headImageView.setImageBitmap(bitmap);
				}else if(new File(path).exists()){
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					viewHolder.headImageView.setImageBitmap(bitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On an exception both names are blanked; the marker and the avatar keep their last
			// state.
			viewHolder.nameTextView.setText("");
			viewHolder.userNameTextView.setText("");
		}
		
		return convertView;
	}
}
