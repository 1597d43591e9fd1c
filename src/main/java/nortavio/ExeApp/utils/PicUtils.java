package nortavio.ExeApp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class PicUtils {

	/**
	 * @Description: 按目标宽度等比缩放图片
	 * @param mContext
	 * @param type 0：资源文件，1：图片文件
	 * @param id 资源id
	 * @param width 重新设置的宽度
	 * @param height 目标高度（未使用）
	 * @param picPath 图片文件路径
	 */
	public static Bitmap resizeBitMapImage(Context mContext,int type,int id,int width,int height,String picPath) {
		Bitmap BitmapOrg = null;
		if (type == 0) {
			BitmapOrg = BitmapFactory.decodeResource(mContext.getResources(), id);
		}else if (type == 1){
			BitmapOrg = BitmapFactory.decodeFile(picPath);
		}
		// Both axes scale by width over the source width, so the aspect ratio is kept and height
		// is ignored. A 400x300 source at width 200 scales by 0.5, giving 200x150.
		int targetWidth = width;
		int width1 = BitmapOrg.getWidth();
		float scaleWidth = ((float)targetWidth) / width1;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		Bitmap resizeBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0,
				BitmapOrg.getWidth(), BitmapOrg.getHeight(), matrix, true);
		return resizeBitmap;
	}
	
}
