/*
 * Turns an xUtils HttpException into a short message, shown either as a toast or logged at debug
 * level under a caller tag. Code 500 picks the internal-server-error string, 0 picks the time-out
 * string, and any other code picks the generic server-error string, each with the code appended.
 */
package nortavio.ExeApp.utils;

import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;

import nortavio.ExeApp.survey1.R;

public class ToastErrorUtils {
	
	public static void Show(Context context,HttpException error,String msg) {
		// Example: code 404 falls through to the last branch, giving the server-error text
		// followed by "404".
		if(error.getExceptionCode()==500){
			Toast.makeText(context, context.getString(R.string.internal_server_error)+error.getExceptionCode(), Toast.LENGTH_SHORT).show();
		}else if(error.getExceptionCode()==0){
			Toast.makeText(context, context.getString(R.string.time_out_error)+error.getExceptionCode(), Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(context, context.getString(R.string.server_error)+error.getExceptionCode(), Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void Show(Context context,String msg) {
			// Shows the given text as it is.
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
public static void logShow(String TAG,Context context,HttpException error,String msg) {
		
		// Same code-to-string mapping as the toast version, sent to LogUtils.logD.
		if(error.getExceptionCode()==500){
			LogUtils.logD(TAG,context.getString(R.string.internal_server_error)+error.getExceptionCode());
		}else if(error.getExceptionCode()==0){
			LogUtils.logD(TAG, context.getString(R.string.time_out_error)+error.getExceptionCode());
		}else{
			LogUtils.logD(TAG,context.getString(R.string.server_error)+error.getExceptionCode());
		}
	}
}
