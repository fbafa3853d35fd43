/*
 * Reads and writes single strings in a private SharedPreferences file that the caller names.
 */
package cn.meldezo.app.common;

import android.content.Context;

/** Strings in the SharedPreferences file named prefsName; "" for a missing key. */
public final class SystemPreference {

	public static String getString(Context context, String key, String prefsName) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setString(Context context, String key, String value, String prefsName) {
		// commit writes the value to disk before it returns.
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
