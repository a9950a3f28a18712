/*
 * Thin wrapper over android.util.Log that drops every call unless isDebug is true, with a default
 * tag for the one-argument overloads.
 */
package com.qx.qgbox.utils;

import android.util.Log;

import com.qx.qgbox.BuildConfig;

public class MyLog {

	/**
	 * Starts from the build-time BuildConfig.logConfig flag; it is public and not final, so code
	 * can switch logging at runtime.
	 */
	public static boolean isDebug = BuildConfig.logConfig;;

	private static String tag = "my_tag";

	public static void saveLog(String text) {
		i(MyLog.tag, text);
	}

	public static void i(String tag, String text) {
		if (isDebug) {
			Log.i(tag, text);
		}
	}

	public static void i(String text) {
		if (isDebug) {
			Log.i(MyLog.tag, text);
		}
	}

	public static void d(String tag, String text) {
		if (isDebug) {
			Log.d(tag, text);
		}
	}

	public static void d(String text) {
		if (isDebug) {
			Log.d(MyLog.tag, text);
		}
	}

	public static void w(String tag, String text) {
		if (isDebug) {
			Log.w(tag, text);
		}
	}

	public static void e(String tag, String text) {
		if (isDebug) {
			Log.e(tag, text);
		}
	}

	public static void e(String text) {
		if (isDebug) {
			Log.e(MyLog.tag, text);
		}
	}
}
