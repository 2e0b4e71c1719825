package cn.dradaria.nbaccount;

import android.util.Log;

/** Tagged log helper of the account and OAuth SDKs; debug lines only when the tag is loggable. */
public class SDKLogUtils {

	public static void d(String tag, String msg) {
		if (Log.isLoggable(tag, Log.DEBUG)) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
