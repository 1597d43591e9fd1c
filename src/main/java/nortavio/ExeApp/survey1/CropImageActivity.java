/*
 * Lets the user rotate a centred square crop of a picture and save it: initValue decodes a reduced
 * copy and keeps its centre square in bitmap, each rotate button replaces bitmap with a turned
 * copy, and save writes bitmap as a JPEG. Cancel returns RESULT_CANCELED.
 */
package nortavio.ExeApp.survey1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

import nortavio.ExeApp.utils.SDUtils;

/**
 * Crops the image of extra "path" to its centred square (after optional quarter turns), saves it
 * as SDUtils.getCropPic() and returns RESULT_OK with that file as "path".
 */
public class CropImageActivity extends BaseActivity {

	public static CropImageActivity instance = null;
	private static final int MAX_SIDE = 1024;

	ImageView imageView;
	Bitmap bitmap;

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gl_modify_avatar_rotate_left:
				rotate(-90);
				break;
			case R.id.gl_modify_avatar_rotate_right:
				rotate(90);
				break;
			case R.id.gl_modify_avatar_save:
				save();
				break;
			case R.id.gl_modify_avatar_cancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.gl_modify_avatar);
		instance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Cleared only when this is still the current instance, so a newer screen's reference
		// survives.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void initUI() {
		imageView = (ImageView) findViewById(R.id.gl_modify_avatar_image);
		findViewById(R.id.gl_modify_avatar_rotate_left).setOnClickListener(onClickListener);
		findViewById(R.id.gl_modify_avatar_rotate_right).setOnClickListener(onClickListener);
		findViewById(R.id.gl_modify_avatar_save).setOnClickListener(onClickListener);
		findViewById(R.id.gl_modify_avatar_cancel).setOnClickListener(onClickListener);
	}

	@Override
	public void initValue() {
		String path = getIntent().getStringExtra("path");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Doubles the sample size until the longer side fits MAX_SIDE; e.g. 4000x3000 gives 4 and
		// decodes to about 1000x750.
		int side = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		while (side / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap decoded = BitmapFactory.decodeFile(path, options);
		if (decoded == null) {
			Toast.makeText(this, R.string.photo_is_not_found, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Keeps the centred square; for 1000x750 that is 750x750 starting at x 125, y 0.
		int size = Math.min(decoded.getWidth(), decoded.getHeight());
		bitmap = Bitmap.createBitmap(decoded, (decoded.getWidth() - size) / 2,
				(decoded.getHeight() - size) / 2, size, size);
		imageView.setImageBitmap(bitmap);
	}

	private void rotate(int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Turning a square by 90 degrees keeps its size.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		imageView.setImageBitmap(bitmap);
	}

	private void save() {
		String cropPath = SDUtils.getCropPic();
		try {
			FileOutputStream fos = new FileOutputStream(cropPath);
			// compress returning false is treated like a write error: a message shows and the
			// screen stays open.
			boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			if (!written) {
				throw new IOException("JPEG compression failed");
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.savedata_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("path", cropPath));
		finish();
	}
}
