package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer (a map renderer, not available here). The map stand-ins
 * in com.baidu.mapapi.map need no set-up, so initialize does nothing.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
