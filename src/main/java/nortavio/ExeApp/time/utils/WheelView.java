/*
 * Draws a few items of its adapter stacked around a shaded centre band and moves them by a pixel
 * offset as the user drags or flings. The gesture listener feeds drags straight into doScroll and
 * starts the Scroller on flings. computeScroll then feeds each frame's delta into doScroll, and
 * when a fling ends, justify starts a short scroll that snaps the nearest item to the centre.
 * doScroll turns whole item heights of offset into index steps, so currentItem changes and
 * listeners are told while the finger is still moving.
 */
package nortavio.ExeApp.time.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: draws the visible items of its WheelAdapter around a centre band,
 * scrolls with drag and fling, snaps to the nearest item and reports changes to its listeners.
 */
public class WheelView extends View {

	/** Item text size in px; WheelMain scales it to the screen. */
	public static int TEXT_SIZE = 24;

	private static final int VALUE_COLOR = 0xFF111111;
	private static final int ITEM_COLOR = 0xFF999999;
	private static final int BAND_COLOR = 0x22000000;

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private String label;

	/** Pixel offset of the items from their rest position; positive moves them down. */
	private int scrollingOffset;
	private boolean isScrolling;
	/**
	 * Set while the snap scroll runs, so computeScroll finishes scrolling instead of snapping
	 * again.
	 */
	private boolean justifying;
	/**
	 * Scroller positions start at 0 for each run; this holds the last one so each frame yields
	 * only its own change.
	 */
	private int lastScrollY;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		textPaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(BAND_COLOR);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// currentItem is kept and may now lie past the new range; callers clamp it.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Selects an item at once; out-of-range indexes wrap when cyclic and are ignored otherwise. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps both ways: with 12 items, -1 becomes 11 and 13 becomes 1.
			index = (index % count + count) % count;
		}
		scrollingOffset = 0;
		changeItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void changeItem(int index) {
		// Listeners fire only on a real change of index.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemHeight() {
		// With the default 24 px text, an item is 48 px tall.
		return TEXT_SIZE * 2;
	}

	private String getItemText(int index) {
		if (adapter == null) {
			return null;
		}
		int count = adapter.getItemsCount();
		if (count == 0) {
			return null;
		}
		if (cyclic) {
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	private float getLabelWidth() {
		return label == null ? 0 : textPaint.measureText(label) + TEXT_SIZE / 4;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(TEXT_SIZE);
		int length = adapter == null ? 2 : adapter.getMaximumLength();
		// Leaves room for the longest value plus two digit widths, and for the label.
		int width = (int) (textPaint.measureText("0") * (length + 2) + getLabelWidth())
				+ getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		int width = getWidth();
		int center = getHeight() / 2;
		canvas.drawRect(0, center - itemHeight / 2, width, center + itemHeight / 2, bandPaint);
		if (adapter == null) {
			return;
		}
		textPaint.setTextSize(TEXT_SIZE);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// ascent is negative, so this puts the vertical midpoint of the glyphs on the view's
		// centre.
		float baseline = center - (fm.ascent + fm.descent) / 2;
		float labelWidth = getLabelWidth();
		float x = (width - labelWidth) / 2;
		// One extra item past each edge is drawn so items sliding in during a scroll are already
		// there; 5 visible items draw offsets -3..3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = baseline + i * itemHeight + scrollingOffset;
			// The centre item takes the value colour only while it is less than half an item off
			// centre.
			textPaint.setColor(i == 0 && Math.abs(scrollingOffset) < itemHeight / 2 ? VALUE_COLOR : ITEM_COLOR);
			canvas.drawText(text, x, y, textPaint);
		}
		if (label != null) {
			textPaint.setColor(VALUE_COLOR);
			float valueWidth = textPaint.measureText("0") * (adapter.getMaximumLength() + 1);
			// The label sits to the right of the value column, on the centre baseline.
			canvas.drawText(label, x + valueWidth / 2 + labelWidth / 2, baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// After a fling the detector returns true and the Scroller snaps when it ends; a plain
		// drag returns false here, so lifting the finger snaps at once.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops any fling or snap in progress.
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the old position minus the new one, so negating it makes a downward
			// drag positive.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// A vertical fling from 0 with bounds wide enough never to stop it early; lastScrollY
			// restarts to match.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			postInvalidateOnAnimation();
			return true;
		}
	};

	private void startScrolling() {
		justifying = false;
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** Moves the items by delta px, stepping currentItem by whole items. */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Division truncates toward zero, so only whole items step the index. With 48 px items and
		// a drag of +100 from rest, steps is 2, the index drops by 2 and 4 px stay in the offset.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (cyclic && count > 0) {
			pos = (pos % count + count) % count;
			scrollingOffset -= steps * itemHeight;
		} else if (pos < 0 || pos >= count) {
			pos = pos < 0 ? 0 : count - 1;
			scrollingOffset = 0;
		} else {
			scrollingOffset -= steps * itemHeight;
			// On the first or last item, the offset cannot pull past the end.
			if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
				scrollingOffset = 0;
			}
		}
		// Guards an empty adapter, where pos would be -1.
		if (count > 0) {
			changeItem(pos);
		}
		invalidate();
	}

	/** Scrolls to the nearest item so that it rests in the centre band. */
	private void justify() {
		int itemHeight = getItemHeight();
		int offset = scrollingOffset;
		// Picks the nearest item. With 48 px items, an offset of 30 becomes -18, so the snap
		// scrolls 18 px more and lands on index - 1; an offset of 10 scrolls back 10 px to the
		// same item.
		if (offset > itemHeight / 2) {
			offset -= itemHeight;
		} else if (offset < -itemHeight / 2) {
			offset += itemHeight;
		}
		if (scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		justifying = true;
		lastScrollY = 0;
		// Scrolls by -offset over 300 ms; computeScroll feeds the steps to doScroll.
		scroller.startScroll(0, 0, 0, -offset, 300);
		postInvalidateOnAnimation();
	}

	private void finishScrolling() {
		justifying = false;
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (adapter == null || !scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		int delta = y - lastScrollY;
		lastScrollY = y;
		if (delta != 0) {
			doScroll(delta);
		}
		// Frames keep coming until the Scroller ends; an ended snap finishes scrolling, and an
		// ended fling starts the snap.
		if (!scroller.isFinished()) {
			postInvalidateOnAnimation();
		} else if (justifying) {
			finishScrolling();
		} else {
			justify();
		}
	}
}
