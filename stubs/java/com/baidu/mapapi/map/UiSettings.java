package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's UiSettings; the placeholder map has no gestures to switch. */
public class UiSettings {

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
