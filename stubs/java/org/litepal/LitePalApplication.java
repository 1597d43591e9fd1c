// Stand-in for LitePal's LitePalApplication: keeps the application context that the small ORM in
// org.litepal.crud and org.litepal.tablemanager opens its database with.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

	private static Context context;

	public LitePalApplication() {
		context = this;
	}

	public static Context getContext() {
		return context;
	}
}
