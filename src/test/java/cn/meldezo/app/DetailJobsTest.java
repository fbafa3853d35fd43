/*
 * Drives the house detail screen and the screens it opens: the header facts and map, favouriting,
 * the picture gallery, floor plans, the map screen, the call dialog, and the links to order, sell
 * table, activities and comments. Every test reaches a detail through Flow.launch and Flow.house
 * on home row 0 or 1. DetailRulesTest also uses its static helpers: detail() for that path, drag
 * and tap for touches the pagers react to, and marker and favIcon to read back what the map and
 * favourite icon were given.
 */
package cn.meldezo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.meldezo.app.control.activity.CommentActivity;
import cn.meldezo.app.control.activity.CommentListActivity;
import cn.meldezo.app.control.activity.DetailActivity;
import cn.meldezo.app.control.activity.HomeActivity;
import cn.meldezo.app.control.activity.HouseActivityActivity;
import cn.meldezo.app.control.activity.HousingTypeDetailActivity;
import cn.meldezo.app.control.activity.LocationActivity;
import cn.meldezo.app.control.activity.LoginActivity;
import cn.meldezo.app.control.activity.MyFavActivity;
import cn.meldezo.app.control.activity.OrderActivity;
import cn.meldezo.app.control.activity.SellTableActivity;
import cn.meldezo.app.control.dto.HouseItemDto;
import cn.meldezo.app.view.DetailTopPicsDispActivity;
import cn.meldezo.app.view.adapter.DetailTopPicsDispAdapter;
import cn.meldezo.app.view.adapter.HousingTypeAdapter;
import cn.meldezo.app.view.adapter.HousingTypeDetailAdapter;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** The house detail jobs, each from the home list → a house, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

	static DetailActivity detail() throws Exception {
		// Home row 0 is the house with code H001 that the assertions expect.
		return Flow.house(Flow.launch(), 0);
	}

	/** A finger drag from (x, y) by (dx, dy). */
	static void drag(View v, float x, float y, float dx, float dy) {
		// All events share one down time and carry later event times, so the views can compute a
		// speed from them.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Each step adds a tenth of the distance; with dx = −250, every move lies 25 px
			// further left and 10 ms later than the one before.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		// The up comes 10 ms after the last move, at the full offset.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Advancing the clock lets scrolling posted on the release run before the caller reads the
		// page.
		Flow.elapse(100);
	}

	/** The gallery counts a tap in real time (under 300 ms): a cancelled touch warms the path first. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The up lands 50 ms after the second down.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Flow.elapse(100);
	}

	static String at(LatLng p) {
		// Both coordinates become one string, so a single assertEquals checks latitude and
		// longitude exactly as printed.
		return p.latitude + "," + p.longitude;
	}

	/** The one marker of a map stand-in. */
	static MarkerOptions marker(View mapView) throws Exception {
		// The private overlays field holds what was added to the map, read here by reflection.
		Field f = BaiduMap.class.getDeclaredField("overlays");
		f.setAccessible(true);
		List<?> overlays = (List<?>) f.get(((MapView) mapView).getMap());
		// Exactly one overlay is expected, so a second marker fails the test.
		assertEquals(1, overlays.size());
		return (MarkerOptions) overlays.get(0);
	}

	@Test
	public void detailShowsTheHouse() throws Exception {
		Flow.server();
		HomeActivity home = Flow.launch();
		DetailActivity d = Flow.house(home, 0);
		assertEquals("凤岭壹号", Flow.text(d, R.id.tv_title));
		// The gallery starts on its first of three pictures.
		assertEquals("1/3", Flow.text(d, R.id.tv_page_indicator));
		assertEquals("15800", Flow.text(d, R.id.tv_average_price));
		assertTrue(Flow.text(d, R.id.tv_house_favorable).endsWith("：认筹享9.8折"));
		assertEquals("0", Flow.text(d, R.id.tv_per_order_num));
		assertEquals("49", Flow.text(d, R.id.tv_over_num));
		// The two dots belong to the main-type pager's two pages, not to the gallery.
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.ll_page_indicator)).getChildCount());
		assertEquals("4", Flow.text(d, R.id.tv_housing_comment_cnt));
		assertEquals("2015-10-18", Flow.text(d, R.id.tv_house_open_time));
		assertEquals("南宁锦华物业服务有限公司", Flow.text(d, R.id.tv_us_company));
		View loc = d.findViewById(R.id.ll_location_view);
		assertEquals("青秀区凤岭南路18号", Flow.text(d, R.id.tv_house_address));
		// The address appears both in the header and in the location tab's view.
		assertEquals("青秀区凤岭南路18号", ((TextView) loc.findViewById(R.id.tv_house_address)).getText().toString());
		MapView map = (MapView) d.findViewById(R.id.bmap_view);
		// The map is centred on the house, and its marker stands on the same point.
		assertEquals("22.8186,108.4139", at(map.getMap().getMapStatus().target));
		assertEquals("22.8186,108.4139", at(marker(map).getPosition()));
		// Scrolled down, the second operation bar shows
		assertEquals(View.GONE, d.findViewById(R.id.ll_operation_02).getVisibility());
		View sv = d.findViewById(R.id.sv_detail);
		// Dragging up 250 px scrolls the detail content.
		drag(sv, 100, 300, 0, -250);
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_operation_02).getVisibility());
		// Once scrolled, the up arrow is hidden.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.img_up_arrow).getVisibility());
		// A house without an offer has no offer strip
		d.finish();
		DetailActivity d2 = Flow.house(home, 1);
		assertEquals("青秀湾", Flow.text(d2, R.id.tv_title));
		// The second house has no offer, so the whole offer strip is gone, not just left empty.
		assertEquals(View.GONE, d2.findViewById(R.id.ll_house_favorable).getVisibility());
	}

	/** The drawable resource behind the favourite icon. */
	static int favIcon(Activity a) {
		// The background's resource id tells the on and off favourite icons apart.
		return shadowOf(a.findViewById(R.id.img_fav).getBackground()).getCreatedFromResId();
	}

	@Test
	public void favouriteAddsAndRemoves() throws Exception {
		Flow.server();
		HomeActivity home = Flow.launch();
		DetailActivity d = Flow.house(home, 0);
		// Not logged in: the server's 99998 opens the login screen
		Flow.click(d, R.id.ll_fav);
		// The login screen opens only after the server's reply, so the wait polls without
		// consuming the intent.
		Flow.until(() -> shadowOf(d).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// The login goes through a separate screen; the tap is then repeated on the same detail.
		Flow.login();
		Flow.click(d, R.id.ll_fav);
		Flow.toast("成功收藏");
		assertEquals(R.drawable.title_fav_on, favIcon(d));
		// My favourites lists the house, which shows the server stored it.
		MyFavActivity fav = Flow.open(MyFavActivity.class, new Intent());
		Flow.until(() -> Flow.rows(fav, R.id.lv_my_fav) == 1);
		assertEquals("H001", Flow.<HouseItemDto>item(fav, R.id.lv_my_fav, 0).houseCode);
		DetailActivity again = Flow.house(home, 0);
		// A freshly opened detail takes its flag from the server: the tag is "1" when favoured.
		assertEquals("1", again.findViewById(R.id.img_fav).getTag());
		// A second tap on a favoured house removes it.
		Flow.click(again, R.id.ll_fav);
		Flow.toast("取消收藏");
		assertEquals(R.drawable.title_fav, favIcon(again));
		// Another new detail reads "0" after the removal.
		assertEquals("0", Flow.house(home, 0).findViewById(R.id.img_fav).getTag());
	}

	@Test
	public void picturesOpenAtTheTappedOne() throws Exception {
		Flow.server();
		Flow.login();
		DetailActivity d = detail();
		ViewPager gallery = (ViewPager) d.findViewById(R.id.gallery);
		drag(gallery, 300, 100, -250, 0);
		drag(gallery, 300, 100, -250, 0);
		// Two left swipes reach the last of three pictures.
		assertEquals("3/3", Flow.text(d, R.id.tv_page_indicator));
		// The tap opens the viewer on the current picture, so it shows 3/3 as well.
		tap(gallery);
		DetailTopPicsDispActivity p = Flow.next(d, DetailTopPicsDispActivity.class);
		assertEquals("凤岭壹号", Flow.text(p, R.id.tv_title));
		assertEquals("3/3", Flow.text(p, R.id.tv_page_indicator));
		ViewPager pics = (ViewPager) p.findViewById(R.id.vp_pics);
		// A rightward swipe goes back one picture.
		drag(pics, 100, 300, 250, 0);
		assertEquals("2/3", Flow.text(p, R.id.tv_page_indicator));
		// A tap on the picture hides the title bar, a second shows it
		View pic = ((ViewGroup) ((DetailTopPicsDispAdapter) pics.getAdapter()).getView(1).findViewById(R.id.ll_pic)).getChildAt(0);
		pic.performClick();
		assertEquals(View.GONE, p.findViewById(R.id.rl_title).getVisibility());
		pic.performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.rl_title).getVisibility());
		Flow.click(p, R.id.ll_fav);
		Flow.toast("成功收藏");
		assertEquals(R.drawable.title_fav_on, favIcon(p));
		// Favouriting in the viewer is reflected in the detail's tag and icon, checked without
		// reopening it.
		assertEquals("1", d.findViewById(R.id.img_fav).getTag());
		assertEquals(R.drawable.title_fav_on, favIcon(d));
	}

	@Test
	public void houseTypesOpenAtTheTappedType() throws Exception {
		Flow.server();
		DetailActivity d = detail();
		ViewPager types = (ViewPager) d.findViewById(R.id.vp_housing_type);
		((HousingTypeAdapter) types.getAdapter()).getViewPosition(0).findViewById(R.id.ll_right).performClick();
		HousingTypeDetailActivity t = Flow.next(d, HousingTypeDetailActivity.class);
		// The title counts among all four types, so the second is 2/4.
		assertEquals("2/4", Flow.text(t, R.id.tv_title));
		ViewPager vp = (ViewPager) t.findViewById(R.id.vp_housing_type);
		View page = ((HousingTypeDetailAdapter) vp.getAdapter()).getViewPosition(vp.getCurrentItem());
		String[] shown = new String[6];
		int[] ids = {R.id.tv_shape_name, R.id.tv_shape_type, R.id.tv_shape_area, R.id.tv_shape_aspect, R.id.tv_total_price, R.id.tv_pre_first_pay};
		for (int i = 0; i < ids.length; i++) {
			// The six fields are read from the page that is currently showing.
			shown[i] = ((TextView) page.findViewById(ids[i])).getText().toString();
		}
		// 15800 元/㎡ × 89 ㎡ = 140.62 万 → 141; first payment 421860 → 43 万
		assertArrayEquals(new String[] {"B1户型", "2室2厅1卫", "89", "南", "141", "43"}, shown);
		// A left swipe advances to the next type.
		drag(vp, 300, 300, -250, 0);
		assertEquals("3/4", Flow.text(t, R.id.tv_title));
		Flow.click(d, R.id.ll_all_type);
		// The all-types link always opens at the first type.
		assertEquals("1/4", Flow.text(Flow.next(d, HousingTypeDetailActivity.class), R.id.tv_title));
	}

	@Test
	public void mapShowsTheHouse() throws Exception {
		Flow.server();
		DetailActivity d = detail();
		// The location tab holds the view that links to the map screen.
		Flow.click(d, R.id.ll_housing_location);
		Flow.click(d, R.id.ll_location_view);
		LocationActivity m = Flow.next(d, LocationActivity.class);
		assertEquals("凤岭壹号", Flow.text(m, R.id.tv_title));
		MapView map = (MapView) m.findViewById(R.id.bmap_view);
		assertEquals("22.8186,108.4139", at(map.getMap().getMapStatus().target));
		MarkerOptions marker = marker(map);
		assertEquals("22.8186,108.4139", at(marker.getPosition()));
		// The icon's resource id sits in a private resId field, read by reflection.
		Field res = marker.getIcon().getClass().getDeclaredField("resId");
		res.setAccessible(true);
		assertEquals(R.drawable.icon_mark, res.get(marker.getIcon()));
	}

	@Test
	public void callDialsTheServiceLine() throws Exception {
		Flow.server();
		DetailActivity d = detail();
		Flow.click(d, R.id.ll_contact);
		// The call goes out only after the dialog's positive button is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		// The dial intent uses ACTION_CALL with a tel: URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008008780", call.getDataString());
	}

	@Test
	public void linksOpenTheirScreensWithTheHouse() throws Exception {
		Flow.server();
		DetailActivity d = detail();
		Flow.click(d, R.id.ll_sign_up);
		// The order screen receives the whole house object under house_info, not just its code.
		assertEquals("H001", ((HouseItemDto) Flow.next(d, OrderActivity.class).getIntent().getSerializableExtra("house_info")).houseCode);
		// The scroll matches the one in detailShowsTheHouse, which brings up the second operation
		// bar.
		drag(d.findViewById(R.id.sv_detail), 100, 300, 0, -250);
		Flow.click(d, R.id.ll_sell_table);
		SellTableActivity sell = Flow.next(d, SellTableActivity.class);
		assertEquals("凤岭壹号", Flow.text(sell, R.id.tv_title));
		// The sell table's grid fills only after its reply arrives.
		Flow.until(() -> ((ViewGroup) sell.findViewById(R.id.gl_sell_table)).getChildCount() > 0);
		Flow.click(d, R.id.ll_activity);
		HouseActivityActivity act = Flow.next(d, HouseActivityActivity.class);
		assertEquals("凤岭壹号", Flow.text(act, R.id.tv_title));
		Flow.until(() -> Flow.rows(act, R.id.lv_activity) > 0);
		// The comment tab must be open for its all-comments link to be used.
		Flow.click(d, R.id.ll_housing_comment);
		Flow.click(d, R.id.ll_all_list);
		CommentListActivity all = Flow.next(d, CommentListActivity.class);
		Flow.until(() -> Flow.rows(all, R.id.lv_comment) == 4);
		// Writing a comment asks for a login first
		Flow.click(d, R.id.ll_comment);
		// Writing while logged out opens the login screen first.
		Flow.next(d, LoginActivity.class);
		Flow.login();
		Flow.click(d, R.id.ll_comment);
		// Once logged in, the writing screen gets the house code under house_code.
		assertEquals("H001", Flow.next(d, CommentActivity.class).getIntent().getStringExtra("house_code"));
	}
}
