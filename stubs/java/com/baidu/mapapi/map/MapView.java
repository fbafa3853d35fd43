package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MapView (a map renderer, not available here). It draws a plain
 * placeholder: a solid background, a dot at each marker and the target's coordinates.
 */
public class MapView extends View {

	private final BaiduMap mMap = new BaiduMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No zoom buttons are drawn here. */
	public void showZoomControls(boolean show) {
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * These lifecycle calls do nothing here, while the SDK's MapView starts, pauses and frees its
	 * map rendering on them.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE9E5DC);
		MapStatus status = mMap.getMapStatus();
		if (status == null || status.target == null) {
			return;
		}
		// Pixels per degree at this zoom, as on a 256-pixel world tile.
		double scale = 256 * Math.pow(2, status.zoom) / 360;
		float density = getResources().getDisplayMetrics().density;
		mPaint.setColor(Color.RED);
		for (OverlayOptions o : mMap.overlays) {
			// Each marker's icon is ignored: it is drawn as a red dot, where the SDK draws the
			// icon's bitmap.
			LatLng p = ((MarkerOptions) o).getPosition();
			float x = (float) (getWidth() / 2 + (p.longitude - status.target.longitude) * scale);
			float y = (float) (getHeight() / 2 - (p.latitude - status.target.latitude) * scale);
			canvas.drawCircle(x, y, 6 * density, mPaint);
		}
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextSize(12 * density);
		canvas.drawText(status.target.latitude + ", " + status.target.longitude, 8 * density, getHeight() - 8 * density, mPaint);
	}
}
