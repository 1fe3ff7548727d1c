/*
 * Wraps the Android Log calls at each level behind a static per-level switch, so a call at a
 * switched-off level writes nothing; all five switches start on.
 */
package mobile.alfred.com.tasks.lifxlocal.util;

import android.util.Log;

public class LFXLog {

	private static boolean verbose = true, debug = true, info = true, warning = true, error = true;
	
	public static void i(String tag, String message) {
		if(info){
			Log.i(tag,message);
		}
	}
	
	public static void e(String tag, String message) {
		if(error){
			Log.e(tag,message);
		}
	}
	
	public static void w(String tag, String message) {
		if(warning){
			Log.w(tag,message);
		}
	}

	public static void v(String tag, String message) {
		if(verbose){
			Log.v(tag,message);
		}
	}

	public static void d(String tag, String message) {
		if(debug){
			Log.d(tag,message);
		}
	}
}
