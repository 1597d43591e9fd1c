/*
 * Shows a bottom popup of date or time wheels built by WheelMain and started at the current
 * moment; OK dismisses it and passes WheelMain.getTime() to one listener. Both showPop forms go
 * through show, where a non-null target view selects OnDateClickListener and otherwise
 * OnTimeClickListener receives the cell id and positions. The listeners are read when OK is
 * clicked, so a listener set after showPop still takes effect, and with the matching listener
 * unset, OK only closes the popup.
 */
package nortavio.ExeApp.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.Calendar;

import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.time.utils.WheelMain;

/**
 * Bottom popup with date (type 1, "yyyy-MM-dd") or time (type 4, "HH:mm") wheels. OK hands the
 * value to the listener that matches the showPop form used.
 */
public class DatePop {

	public interface OnTimeClickListener {
		void onTime(String Time, String id, int positionBlock, int positionCell);
	}

	public interface OnDateClickListener {
		void onTime(String Time, View view);
	}

	private OnTimeClickListener onTimeClickListener;
	private OnDateClickListener onDateClickListener;

	public void setOnTimeClickListener(OnTimeClickListener listener) {
		onTimeClickListener = listener;
	}

	public void setOnDateClickListener(OnDateClickListener listener) {
		onDateClickListener = listener;
	}

	/** For questionnaire cells: OK calls OnTimeClickListener with the cell's id and positions. */
	public void showPop(Activity context, View anchor, String id, int positionBlock, int positionCell, int type) {
		show(context, anchor, type, id, positionBlock, positionCell, null);
	}

	/** For form fields: OK calls OnDateClickListener with the target view. */
	public void showPop(Activity context, View anchor, View target, int type) {
		show(context, anchor, type, null, 0, 0, target);
	}

	private void show(Activity context, View anchor, int type, final String id, final int positionBlock,
			final int positionCell, final View target) {
		// Type 4 gets the hour layout; every other type, not only 1, gets the general one.
		View view = LayoutInflater.from(context).inflate(
				type == 4 ? R.layout.choose_dialog_booktable_hour : R.layout.choose_dialog, null);
		final WheelMain wheelMain = new WheelMain(view, type);
		wheelMain.screenheight = context.getResources().getDisplayMetrics().heightPixels;
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is passed unchanged, counting from 0.
		wheelMain.initDateTimePicker(context, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

		// The last argument makes the popup focusable, so it takes focus and key events while it
		// is shown.
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background is set together with outside-touchable, which lets a tap
		// outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

		view.findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the listener runs, so it closes even if the
				// listener throws.
				popupWindow.dismiss();
				String time = wheelMain.getTime();
				// The target passed by the second showPop form decides the route; the first form
				// passes null here.
				if (target != null) {
					if (onDateClickListener != null) {
						onDateClickListener.onTime(time, target);
					}
				} else if (onTimeClickListener != null) {
					onTimeClickListener.onTime(time, id, positionBlock, positionCell);
				}
			}
		});
		view.findViewById(R.id.cancleButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}
}
