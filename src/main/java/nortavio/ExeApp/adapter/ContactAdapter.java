/*
 * Shows contacts in item_contacts rows with a display name, an optional organisation label and an
 * avatar. For each position getView reuses or inflates the row and resets the avatar to the
 * bundled headtemp drawable. It then picks the name and replaces the avatar with a locally stored
 * picture when one exists, trying the small copy before the full-size one.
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

import nortavio.ExeApp.data.ContactsSqlData;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.utils.CommonUtils;

public class ContactAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	Gson gson = new Gson();
	List<ContactsSqlData> contactsSqlDatas;
	public ContactAdapter(Context context,List<ContactsSqlData> contactsSqlDatas){
		inflater = LayoutInflater.from(context);
		this.contactsSqlDatas = contactsSqlDatas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return contactsSqlDatas.size();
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
		ImageView headImageView;
		TextView nameTextView;
		TextView roleNameTextView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_contacts, null);
			viewHolder.roleNameTextView = (TextView)convertView.findViewById(R.id.roleNameTextView);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			viewHolder.headImageView = (ImageView) convertView.findViewById(R.id.headImageView);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		ContactsSqlData contactsSqlData = contactsSqlDatas.get(position);
		try {
			// Reset first because the row may be recycled; if no image file is found, the
			// placeholder stays instead of the previous contact's picture.
			viewHolder.headImageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.headtemp));
			// Name precedence is a non-blank getName(), then a non-blank getNickName(), else
			// getUserName(); e.g. name "  ", nickName "Ann", userName "u1" shows "Ann", because
			// the blank name fails the trim check.
			String name = contactsSqlData.getUserName();
			if(contactsSqlData.getName()!=null && !contactsSqlData.getName().trim().equals("")){
				// 名称不为空，使用名称
				name = contactsSqlData.getName();
			}else if(contactsSqlData.getNickName()!=null && !contactsSqlData.getNickName().trim().equals("")){
				// 昵称不为空，使用昵称
				name = contactsSqlData.getNickName();
			}
			viewHolder.nameTextView.setText(name);
			// Only rows flagged isFirst show the organisation label; every other row sets it to
			// GONE, which also hides a label left by a recycled view.
			if(contactsSqlData.isFirst()){
				viewHolder.roleNameTextView.setText(contactsSqlData.getOrgName());
				viewHolder.roleNameTextView.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.roleNameTextView.setVisibility(View.GONE);
			}
			if(contactsSqlData.getImage()!=null && !TextUtils.isEmpty(contactsSqlData.getImage().trim())){
				// Both paths are built from the userName and the image value, and each file's
				// existence is checked before decoding, so a missing file keeps the placeholder.
				String min_path = CommonUtils.getContactsMinSrcPath(context, contactsSqlData.getUserName(), contactsSqlData.getImage());
				String path = CommonUtils.getContactsSrcPath(context, contactsSqlData.getUserName(), contactsSqlData.getImage());
				if(new File(min_path).exists()){
					Bitmap bitmap = BitmapFactory.decodeFile(min_path);
					viewHolder.headImageView.setImageBitmap(bitmap);
				}else if(new File(path).exists()){
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					viewHolder.headImageView.setImageBitmap(bitmap);
				}
			}
		} catch (Exception e) {
			// An exception blanks only the name; the avatar and the label keep whatever was
			// already set.
			e.printStackTrace();
			viewHolder.nameTextView.setText("");
		}
		
		return convertView;
	}
}
