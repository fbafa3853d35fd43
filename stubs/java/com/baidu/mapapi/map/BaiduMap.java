package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu map SDK's BaiduMap: keeps the map status and overlays its MapView draws. */
public class BaiduMap {

	private final MapView mView;
	private final UiSettings mUiSettings = new UiSettings();
	private MapStatus mStatus;
	final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	BaiduMap(MapView view) {
		mView = view;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mStatus = update.status;
		mView.invalidate();
	}

	public void clear() {
		overlays.clear();
		mView.invalidate();
	}

	/**
	 * Returns nothing here; in the Baidu SDK addOverlay returns the Overlay it adds.
	 */
	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
		mView.invalidate();
	}
}
