package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (a device, not available here). start() reports one
 * fix on the main thread at the position in the system property stub.location ("lat,lng"), by default in
 * Nanning; a value that does not parse reports null, as a failed fix.
 */
public class LocationClient {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			BDLocation location;
			try {
				String[] p = System.getProperty("stub.location", "22.817,108.366").split(",");
				location = p.length == 2 ? new BDLocation(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())) : null;
			} catch (NumberFormatException e) {
				location = null;
			}
			for (BDLocationListener l : mListeners) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		// One report per start whatever setLocOption asked, unlike Baidu's client, which repeats
		// fixes when its option sets a scan span of 1000 ms or more.
		mHandler.post(mReport);
	}

	public void stop() {
		mHandler.removeCallbacks(mReport);
	}
}
