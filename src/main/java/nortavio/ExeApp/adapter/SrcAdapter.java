/*
 * Shows a grid of media cells, one for each file path in the list. The path decides the preview:
 * images are decoded as sampled bitmaps from the file, and videos show a frame taken with
 * MediaMetadataRetriever plus a play overlay. An mp3 shows a record-play overlay over a
 * placeholder, and anything else shows only the placeholder. When built with isDelete true, each
 * cell shows a delete icon that reports its position to the listener set through
 * setOnDeleteListener.
 */
package nortavio.ExeApp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.List;

import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.utils.BitmapUtils;

public class SrcAdapter extends BaseAdapter {
	private final String TAG = "SrcAdapter";
	Context context;
	LayoutInflater inflater;
	List<String> srcDatas;
	int imageWidth;
	boolean isDelete;
	OnDeleteListener onDeleteListener;
	AbsListView.LayoutParams params;
	Bitmap bitmap;
	public SrcAdapter(Context context, List<String> srcDatas, int imageWidth, boolean isDelete) {
		this.context = context;
		this.srcDatas = srcDatas;
		inflater = LayoutInflater.from(context);
		this.imageWidth = imageWidth;
		this.isDelete = isDelete;
		
		// One square LayoutParams object is shared by every cell, so each cell is imageWidth by
		// imageWidth. For example, a width of 200 gives 200 by 200 cells.
		params=new AbsListView.LayoutParams(imageWidth,imageWidth);
	}

	@Override
	public int getCount() {
		return srcDatas.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_src, null);
			viewHolder.picImageView = (ImageView) convertView
					.findViewById(R.id.picImageView);
			viewHolder.playImageView = (ImageView) convertView.findViewById(R.id.playImageView);
			viewHolder.deleteImageView = (ImageView) convertView
					.findViewById(R.id.deleteImageView);
			viewHolder.picLayout = (RelativeLayout) convertView
					.findViewById(R.id.picLayout);
			
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();
		
			// The size is applied on every bind, so recycled cells are resized as well.
			viewHolder.picLayout.setLayoutParams(params);
			
			int downDefaultImageId = R.drawable.bg_record;

			String srcData = srcDatas.get(position);
			// Matching is by substring anywhere in the path, and the branches are tried in order:
			// image, video, mp3, other. So a path containing both ".jpg" and ".mp4" is treated as
			// an image.
			if(srcData.indexOf(".jpg")>-1||srcData.indexOf(".png")>-1){
				viewHolder.playImageView.setVisibility(ImageView.GONE);
				// The placeholder is set first, so a missing file still shows bg_record and a
				// recycled cell does not keep the previous item's picture.
				viewHolder.picImageView.setImageBitmap(BitmapUtils.decodeSampledBitmapFromResource(context.getResources(),downDefaultImageId,imageWidth, imageWidth));
				
				if(new File(srcData).exists()){
				
					Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromPath(srcData, imageWidth, imageWidth);

					viewHolder.picImageView.setImageBitmap(bitmap);
				}
			}
			else if(srcData.indexOf(".mp4")>-1||srcData.indexOf(".3gp")>-1){
				viewHolder.playImageView.setVisibility(ImageView.VISIBLE);
				viewHolder.playImageView.setImageResource(R.drawable.play);
				
				// A new retriever is made for each video bind and released after the frame is
				// taken, whether or not the file exists.
				MediaMetadataRetriever media = new MediaMetadataRetriever();

				if (new File(srcData).exists())
				{
					// If setting the data source or grabbing the frame throws, the cell falls back
					// to the sampled placeholder.
					try {
						media.setDataSource(srcData);
						Bitmap bitmap = media.getFrameAtTime(); 
						viewHolder.picImageView.setImageBitmap(bitmap);
					} catch (Exception e) {
						viewHolder.picImageView.setImageBitmap(BitmapUtils.decodeSampledBitmapFromResource(context.getResources(),downDefaultImageId,imageWidth, imageWidth));
					}
									
					
				}
				else{
					viewHolder.picImageView.setImageBitmap(BitmapUtils.decodeSampledBitmapFromResource(context.getResources(),downDefaultImageId,imageWidth, imageWidth));
				}
				// The release is wrapped so a failure while freeing the retriever cannot stop the
				// cell from being returned.
				try {
					media.release();
				} catch (Exception e) {
				}
			}
			else if(srcData.indexOf(".mp3")>-1){
				viewHolder.playImageView.setVisibility(ImageView.VISIBLE);
				viewHolder.playImageView.setImageResource(R.drawable.record_play);
				viewHolder.picImageView.setImageBitmap(BitmapUtils.decodeSampledBitmapFromResource(context.getResources(),downDefaultImageId,imageWidth, imageWidth));
			}
			else{
				viewHolder.playImageView.setVisibility(ImageView.GONE);
				viewHolder.picImageView.setImageBitmap(BitmapUtils.decodeSampledBitmapFromResource(context.getResources(),downDefaultImageId,imageWidth, imageWidth));	
			}
			
			// The listener is replaced on each bind, so a recycled cell reports the position it is
			// bound to now. The onDeleteListener field is read at click time, so a listener set
			// after binding still receives clicks.
			if (isDelete) {
				viewHolder.deleteImageView
						.setVisibility(ImageView.VISIBLE);
				viewHolder.deleteImageView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (onDeleteListener != null)
									onDeleteListener.delete(position);
							}
						});
			} else
				viewHolder.deleteImageView
						.setVisibility(ImageView.GONE);
		return convertView;
	}

	class ViewHolder {
		ImageView picImageView;
		ImageView playImageView;
		ImageView deleteImageView;
		RelativeLayout picLayout;
	}

	/**
	 * Until this is called, the delete clicks do nothing because the listener is null.
	 */
	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	public interface OnDeleteListener {
		void delete(int position);
	}

}
