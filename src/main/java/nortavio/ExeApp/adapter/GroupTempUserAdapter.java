/*
 * Fills item_user cells with group members plus an add cell. Each entry of TYPE 0 shows a name and
 * an avatar; any other TYPE shows an empty label and the bundled add image. Each cell's image area
 * is sized to an imageWidth square when the cell is first inflated, and the same width is passed
 * when decoding the add image.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import nortavio.ExeApp.data.GroupTempUserData;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.utils.BitmapUtils;
import nortavio.ExeApp.utils.CommonUtils;

public class GroupTempUserAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	Gson gson = new Gson();
	List<GroupTempUserData> groupTempUserDatas;
	/**
	 * Side length, in pixels, of each cell's square image area; it is set once in the constructor.
	 */
	int imageWidth;
	public GroupTempUserAdapter(Context context,List<GroupTempUserData> groupTempUserDatas, int imageWidth){
		inflater = LayoutInflater.from(context);
		this.groupTempUserDatas = groupTempUserDatas;
		this.context = context;
		this.imageWidth = imageWidth;
	}

	@Override
	public int getCount() {
		return groupTempUserDatas.size();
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
		ImageView headImageView;
		LinearLayout imageLayout;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_user, null);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			viewHolder.headImageView = (ImageView) convertView.findViewById(R.id.headImageView);
			viewHolder.imageLayout = (LinearLayout)convertView.findViewById(R.id.imageLayout);
			// Applied only when a row is inflated. Recycled rows already carry these params, which
			// stays correct because imageWidth never changes after construction.
			viewHolder.imageLayout.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth));
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		GroupTempUserData groupTempUserData = groupTempUserDatas.get(position);
		try {
			if(groupTempUserData.getTYPE()==0){
				// This name check does not trim, so a name made only of spaces is shown as it is,
				// unlike the trimmed image check below.
				if(groupTempUserData.getName()!=null && !TextUtils.isEmpty(groupTempUserData.getName())){
					viewHolder.nameTextView.setText(groupTempUserData.getName());
				}else{
					viewHolder.nameTextView.setText(groupTempUserData.getUsername());
				}
				if(groupTempUserData.getImage()!=null && !TextUtils.isEmpty(groupTempUserData.getImage().trim())){
					String path = CommonUtils.getContactsSrcPath(context, groupTempUserData.getUsername(), groupTempUserData.getImage());
					String min_path = CommonUtils.getContactsMinSrcPath(context, groupTempUserData.getUsername(), groupTempUserData.getImage());
					// Tries the small copy, then the full file, then headtemp, so every TYPE 0
					// path sets the avatar and no recycled picture survives.
					if(new File(min_path).exists()){
						Bitmap bitmap = BitmapFactory.decodeFile(min_path);
						viewHolder.headImageView.setImageBitmap(bitmap);
					}else if(new File(path).exists()){
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						viewHolder.headImageView.setImageBitmap(bitmap);
					}else{
						viewHolder.headImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.headtemp));
					}
				}
				else
				{
					viewHolder.headImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.headtemp));
				}
			}
			// 添加按钮
			else
			{
				viewHolder.nameTextView.setText("");
				// imageWidth is passed as both the requested width and height when decoding the
				// add drawable.
				viewHolder.headImageView.setImageBitmap(BitmapUtils.decodeSampledBitmapFromResource(context.getResources(),R.drawable.add,imageWidth,imageWidth));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only the name is cleared on an exception; the avatar keeps whatever it last showed.
			viewHolder.nameTextView.setText("");
		}
		
		return convertView;
	}
}
