/*
 * Installs one shared handler as the process-wide default for uncaught exceptions and keeps the
 * handler it replaces. On a crash it writes a timestamped log to the crash folder: a header line
 * with device, Android release and thread name, then the stack trace. It then passes the same
 * exception to the earlier handler. Until init has run, no crash is routed here.
 */
package nortavio.ExeApp.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes the stack trace of an uncaught exception to <SDUtils base dir>/crash, then hands it on
 * to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// Read the old default before installing this object. In the other order defaultHandler
		// would be this object, and uncaughtException would call itself without end.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String dir = SDUtils.getBaseDiskDir(context) + File.separator + "crash";
			SDUtils.createFile(dir);
			PrintWriter pw = new PrintWriter(new FileWriter(dir + File.separator + "crash-"
					+ TimeUtils.date2String(new Date(), "yyyyMMddHHmmss") + ".log"));
			pw.println(TimeUtils.getNowTime() + " " + Build.MANUFACTURER + " " + Build.MODEL
					+ " Android " + Build.VERSION.RELEASE + " thread " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			LogUtils.logE(TAG, "crash log not written: " + e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
