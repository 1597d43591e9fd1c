package nortavio.ExeApp.time.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size of the activity's display as currently rotated (the height twin of
 * ResolutionUtil.getScreen).
 */
public class ScreenInfo {

	private DisplayMetrics dm = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public int getHeight() {
		return dm.heightPixels;
	}
}
