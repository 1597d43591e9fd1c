/*
 * Returns the default display's width in pixels, read from a DisplayMetrics filled through the
 * context's WindowManager service.
 */
package nortavio.ExeApp.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 获取屏幕宽度
 */
public class ResolutionUtil {

    public static int getScreen(Context mContext) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

}
