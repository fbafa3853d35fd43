/*
 * Shows one house on a map. initView sets the layout and keeps the map view. initData reads the
 * passed house, puts its name in the title, and then centres the map on its coordinates with one
 * marker. The activity's resume, pause and destroy steps are passed on to the map view, which
 * needs them. Any click on the back area closes the page.
 */
package cn.meldezo.app.control.activity;

import android.view.View;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.HouseDetailRst;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * The house on the full map: its name as the title, the map centred on it with one marker.
 * DetailActivity hands over "hosue_info" with houseCode, houseName, lbsx and lbsy.
 */
public class LocationActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in initView and then used by initData and by every lifecycle method that follows.
	 */
	private MapView mMapView = null;

	@Override
	public void initView() {
		setContentView(R.layout.layout_location);
		findViewById(R.id.ll_back).setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.bmap_view);
	}

	@Override
	public void initData() {
		HouseDetailRst dto = (HouseDetailRst) getIntent().getSerializableExtra("hosue_info");
		if (dto == null) {
			// Without the house the title stays blank and the map keeps its default view.
			return;
		}
		((TextView) findViewById(R.id.tv_title)).setText(dto.houseName);
		if (dto.lbsx == null || dto.lbsy == null) {
			// A house without coordinates still shows its name, but no marker is added.
			return;
		}
		// As on the detail page, lbsx is the latitude and lbsy the longitude.
		LatLng point = new LatLng(dto.lbsx, dto.lbsy);
		BaiduMap map = mMapView.getMap();
		// Zoom level 17 is a street-level view.
		map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(17).build()));
		map.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_mark)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before the activity's own teardown runs.
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the back area has this listener, so every click here closes the page.
		finishActivity();
	}
}
