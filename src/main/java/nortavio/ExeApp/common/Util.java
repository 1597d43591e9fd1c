package nortavio.ExeApp.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

	// The current time in fmt; "" means "HHmm".
	public static String GetNowDate(String fmt) {
		return new SimpleDateFormat(fmt.equals("") ? "HHmm" : fmt).format(new Date());
	}
}
