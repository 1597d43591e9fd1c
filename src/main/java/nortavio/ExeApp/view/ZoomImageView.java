/*
 * Displays a drawable through a Matrix that fitCenter resets whenever the bitmap or the view size
 * changes, and that gestures then scale and move. Pinch and double-tap go through zoom and drags
 * through postTranslate, and both end in fixBounds, which keeps the image centred or covering the
 * view edge to edge. A pinch keeps the scale between fitScale and four times fitScale.
 */
package nortavio.ExeApp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image in the centre and lets the user pinch-zoom, drag and
 * double-tap (fit / 2x) it, through the image Matrix.
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	/**
	 * Scratch array reused by every getScale call.
	 */
	private final float[] values = new float[9];
	/**
	 * Scale at which the whole image fits the view; the zoom limits and the double-tap toggle are
	 * relative to it.
	 */
	private float fitScale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Clamps the factor so the result lands exactly on a limit: with fitScale 0.5 the
				// cap is 2.0, so at scale 1.8 a factor of 1.5 becomes 2.0 / 1.8 ≈ 1.11.
				if (scale * factor > fitScale * MAX_ZOOM) {
					factor = fitScale * MAX_ZOOM / scale;
				} else if (scale * factor < fitScale) {
					factor = fitScale / scale;
				}
				zoom(factor, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Drag steps are ignored while a pinch runs, so moving two fingers only zooms.
				if (!scaleDetector.isInProgress()) {
					matrix.postTranslate(-distanceX, -distanceY);
					fixBounds();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1% margin absorbs float error after a return to fit, so a double-tap at fit
				// zooms to 2x and any larger scale goes back to fit.
				float target = getScale() > fitScale * 1.01f ? fitScale : fitScale * 2;
				zoom(target / getScale(), e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	private void fitCenter() {
		Drawable d = getDrawable();
		int w = getWidth(), h = getHeight();
		// Before layout, or with no usable intrinsic size, there is nothing to fit and the old
		// matrix stays.
		if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// For a 1080x1920 view and a 2000x1000 image, min(0.54, 1.92) = 0.54, giving a vertical
		// offset of (1920 - 540) / 2 = 690.
		fitScale = Math.min((float) w / dw, (float) h / dh);
		matrix.reset();
		matrix.postScale(fitScale, fitScale);
		matrix.postTranslate((w - dw * fitScale) / 2, (h - dh * fitScale) / 2);
		setImageMatrix(matrix);
	}

	private float getScale() {
		matrix.getValues(values);
		// Every scale applied here is uniform, so the x scale stands for both axes.
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float x, float y) {
		matrix.postScale(factor, factor, x, y);
		fixBounds();
	}

	/** Keeps the image centred when smaller than the view and the view covered when larger. */
	private void fixBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		int w = getWidth(), h = getHeight();
		float dx = 0, dy = 0;
		// On each axis, a smaller image is centred, and a larger one is pulled back only when a
		// gap opens at one edge.
		if (r.width() <= w) {
			dx = w / 2f - r.centerX();
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < w) {
			dx = w - r.right;
		}
		if (r.height() <= h) {
			dy = h / 2f - r.centerY();
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < h) {
			dy = h - r.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Once an image is present, every touch is consumed here, so super.onTouchEvent and any
		// click handling never see it.
		return true;
	}
}
