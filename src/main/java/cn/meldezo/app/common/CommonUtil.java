/*
 * Static helpers for opening activities, reading the window size, hiding the soft keyboard,
 * checking the network and ending the app's own process. All of them work on the Context or View
 * passed in and keep no state between calls. The six-argument jumpToPage does the real work, and
 * the two shorter forms fill in defaults.
 */
package cn.meldezo.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class CommonUtil {

	public static void jumpToPage(Context context, Class<?> cls) {
		jumpToPage(context, cls, null, false, 0, false);
	}

	public static void jumpToPage(Context context, Class<?> cls, Bundle bundle, boolean finish) {
		jumpToPage(context, cls, bundle, false, 0, finish);
	}

	/**
	 * When forResult or finish is true, context must be an Activity, because it is cast to one for
	 * those calls.
	 */
	public static void jumpToPage(Context context, Class<?> cls, Bundle bundle, boolean forResult, int requestCode, boolean finish) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// requestCode is only read when forResult is true.
		if (forResult) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
		// Finishing comes after the start call, so the new page is already requested when this one
		// closes.
		if (finish) {
			((Activity) context).finish();
		}
	}

	/** {width, height} in px */
	public static int[] getWindowSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// These are the default display's metrics, read fresh on every call.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The flags argument 0 asks for no special hide behaviour.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives a null NetworkInfo, which counts as unavailable.
		return info != null && info.isConnected();
	}

	public static void killProcess() {
		// Only this app's own process id is passed, so only this process ends.
		Process.killProcess(Process.myPid());
	}
}
