package nortavio.ExeApp.utils;

import android.content.Context;

public class DisplayUtil {

	/**
	 * dp to px for the display's density, rounded: 70 dp is 210 px at density 3.
	 */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
