package nortavio.ExeApp.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class BitmapUtils {

	/**
	 * Decodes a drawable resource, sampled down by a power of two to no less than reqW x reqH.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqW, int reqH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = sampleSize(options, reqW, reqH);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * As decodeSampledBitmapFromResource for a file; null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromPath(String path, int reqW, int reqH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, reqW, reqH);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int sampleSize(BitmapFactory.Options options, int reqW, int reqH) {
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqW && options.outHeight / (sample * 2) >= reqH) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * Scales down proportionally so the longer side is at most maxSize. A new bitmap replaces
	 * (and recycles) the source; a small enough source is returned as it is.
	 */
	public static Bitmap scaleImage(Bitmap src, int maxSize) {
		int w = src.getWidth();
		int h = src.getHeight();
		if (Math.max(w, h) <= maxSize) {
			return src;
		}
		float scale = (float) maxSize / Math.max(w, h);
		Bitmap scaled = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
		if (scaled != src) {
			src.recycle();
		}
		return scaled;
	}

	/**
	 * A mutable copy of src (which is recycled) with the optional watermark in the top left
	 * corner and the text stamped in the bottom right corner.
	 */
	public static Bitmap createBitmap(Bitmap src, Bitmap watermark, String text) {
		Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
		src.recycle();
		Canvas canvas = new Canvas(result);
		if (watermark != null) {
			canvas.drawBitmap(watermark, 0, 0, null);
		}
		if (text != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.RED);
			paint.setTextSize(Math.max(12, result.getWidth() / 25));
			paint.setTextAlign(Paint.Align.RIGHT);
			float margin = paint.getTextSize() / 2;
			canvas.drawText(text, result.getWidth() - margin, result.getHeight() - margin, paint);
		}
		return result;
	}
}
