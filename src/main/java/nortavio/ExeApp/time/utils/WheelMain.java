/*
 * Binds number wheels found by id in a given view to a date, a time or both, and turns their
 * selected indexes back into a formatted string. initDateTimePicker must run before getTime, since
 * it finds and fills the wheels. After that, every selection change keeps the day wheel sized to
 * the chosen month and passes the new string to the listener.
 */
package nortavio.ExeApp.time.utils;

import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.Locale;

import nortavio.ExeApp.survey1.R;

/**
 * Drives the year/month/day/hour/min wheels of an inflated view. type 0 = date and time,
 * 1 = date only, 4 = time only. getTime gives "yyyy-MM-dd", "HH:mm" or "yyyy-MM-dd HH:mm".
 */
public class WheelMain {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	/** Screen height in px; when set, the wheel text is scaled to it. */
	public int screenheight;

	private final View view;
	private final boolean hasDate;
	private final boolean hasTime;
	private WheelView yearWheel, monthWheel, dayWheel, hourWheel, minWheel;
	private OnTimeChangeListener onTimeChangeListener;

	public interface OnTimeChangeListener {
		void getTime(String time);
	}

	public WheelMain(View view, int type) {
		this.view = view;
		hasDate = type != 4;
		hasTime = type == 0 || type == 4;
	}

	public void setOnTimeChangeListener(OnTimeChangeListener listener) {
		onTimeChangeListener = listener;
	}

	/** month is 0-based, as Calendar gives it. */
	public void initDateTimePicker(Context context, int year, int month, int day, int hour, int min) {
		// TEXT_SIZE is static, so this resizes every WheelView; a 1920 px screen gives 48 px text.
		if (screenheight > 0) {
			WheelView.TEXT_SIZE = screenheight / 40;
		}
		if (hasDate) {
			// The year index is the offset from 1900, so 2024 selects index 124.
			yearWheel = initWheel(R.id.year, new NumericWheelAdapter(START_YEAR, END_YEAR),
					context.getString(R.string.year), false, year - START_YEAR);
			monthWheel = initWheel(R.id.month, new NumericWheelAdapter(1, 12, "%02d"),
					context.getString(R.string.month), true, month);
			// The day range follows the starting month; the day index is day - 1.
			dayWheel = initWheel(R.id.day, new NumericWheelAdapter(1, getDays(year, month), "%02d"),
					context.getString(R.string.day), true, day - 1);
		}
		if (hasTime) {
			hourWheel = initWheel(R.id.hour, new NumericWheelAdapter(0, 23, "%02d"),
					context.getString(R.string.hour), true, hour);
			minWheel = initWheel(R.id.min, new NumericWheelAdapter(0, 59, "%02d"),
					context.getString(R.string.min), true, min);
		}
	}

	private WheelView initWheel(int id, WheelAdapter adapter, String label, boolean cyclic, int item) {
		WheelView wheel = (WheelView) view.findViewById(id);
		wheel.setAdapter(adapter);
		wheel.setCyclic(cyclic);
		wheel.setLabel(label);
		wheel.setCurrentItem(item);
		// The listener is added after setCurrentItem, so the initial selection fires no callback.
		wheel.addChangingListener(changedListener);
		return wheel;
	}

	private final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (wheel == yearWheel || wheel == monthWheel) {
				int days = getDays(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem());
				dayWheel.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
				// setAdapter keeps the index, so a day past the new month's end is pulled back:
				// moving from the 31st into February 2023 (28 days) turns index 30 into 27.
				if (dayWheel.getCurrentItem() >= days) {
					dayWheel.setCurrentItem(days - 1);
				}
			}
			if (onTimeChangeListener != null) {
				onTimeChangeListener.getTime(getTime());
			}
		}
	};

	private static int getDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		// Month is 0-based here, so getDays(2024, 1) is 29.
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public String getTime() {
		StringBuilder sb = new StringBuilder();
		if (hasDate) {
			// Indexes go back to a 1-based month and day, so indexes 124, 0, 4 give "2024-01-05";
			// Locale.US keeps the digits ASCII.
			sb.append(String.format(Locale.US, "%04d-%02d-%02d", START_YEAR + yearWheel.getCurrentItem(),
					monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1));
		}
		if (hasTime) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(String.format(Locale.US, "%02d:%02d", hourWheel.getCurrentItem(), minWheel.getCurrentItem()));
		}
		return sb.toString();
	}
}
