/*
 * Drives three screens reached from the home screen's side menu against the test server: the
 * nearby-houses list, with paging and locating steered by the stub.location system property, the
 * activity list with paging and reload, and a web page opened from that list. Every test enters
 * through fromMenu, which launches home, taps a menu entry, checks which activity was asked for
 * and builds it from the same intent; tap does the same for list rows. The location property is
 * JVM-wide, so the @After method restores the default position for later tests.
 */
package cn.meldezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import cn.meldezo.app.control.activity.ActivityActivity;
import cn.meldezo.app.control.activity.DetailActivity;
import cn.meldezo.app.control.activity.HomeActivity;
import cn.meldezo.app.control.activity.NearActivity;
import cn.meldezo.app.control.dto.ActivityItemDto;
import cn.meldezo.app.control.dto.HouseItemDto;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshListView;
import cn.meldezo.app.view.webview.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Nearby houses, the activity list and web pages, each run from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class NearActivityWebJobsTest {

	/**
	 * System properties outlive a test, so the position is reset here; a test that failed midway
	 * would otherwise leave the next one with no fix or the wrong place.
	 */
	@After
	public void defaultLocation() {
		System.clearProperty("stub.location");
	}

	@Test
	public void nearListsHousesByDistanceAndLocatesAgain() throws Exception {
		ActivityController<NearActivity> c = fromMenu(R.id.ll_near, NearActivity.class);
		NearActivity near = c.get();
		// The first page holds 10 houses, nearest first; pulling up appends the next page, 5 more
		// here, for 15 rows.
		Flow.until(() -> Flow.rows(near, R.id.lv_near_house) == 10);
		HouseItemDto first = Flow.item(near, R.id.lv_near_house, 0);
		assertEquals("金湖公寓 1.4km", first.houseName + " " + first.distlenStr);
		assertTrue(list(near, R.id.lv_near_house).pullUpToRefresh());
		Flow.until(() -> Flow.rows(near, R.id.lv_near_house) == 15);
		assertEquals("那马山居", Flow.<HouseItemDto>item(near, R.id.lv_near_house, 14).houseName);
		// A failed fix
		System.setProperty("stub.location", "none");
		int toasts = ShadowToast.shownToastCount();
		assertTrue(list(near, R.id.lv_near_house).pullDownToRefresh());
		Flow.until(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("定位失败，请下拉刷新", ShadowToast.getTextOfLatestToast());
		// Elsewhere
		System.setProperty("stub.location", "22.84,108.29");
		assertTrue(list(near, R.id.lv_near_house).pullDownToRefresh());
		Flow.until(() -> Flow.rows(near, R.id.lv_near_house) == 10
				&& "123m".equals(Flow.<HouseItemDto>item(near, R.id.lv_near_house, 0).distlenStr));
		assertEquals("相思湖畔", Flow.text(tap(near, R.id.lv_near_house, 0, DetailActivity.class), R.id.tv_title));
		// Leaving stops the client: the fix asked for last never arrives.
		System.setProperty("stub.location", "none");
		assertTrue(list(near, R.id.lv_near_house).pullDownToRefresh());
		// The count is taken after a refresh that asked for a failing fix; if that report still
		// ran after destroy, it would add a toast within the 100 passed below.
		int before = ShadowToast.shownToastCount();
		c.pause().stop().destroy();
		Flow.elapse(100);
		assertEquals(before, ShadowToast.shownToastCount());
	}

	@Test
	public void activityListPagesReloadsAndOpensHouse() throws Exception {
		ActivityActivity act = fromMenu(R.id.ll_activity, ActivityActivity.class).get();
		// The activity list has 11 items: 10 on page one and 1 on page two, after which pulling up
		// is refused.
		Flow.until(() -> Flow.rows(act, R.id.lv_activity) == 10);
		assertTrue(list(act, R.id.lv_activity).pullUpToRefresh());
		Flow.until(() -> Flow.rows(act, R.id.lv_activity) == 11);
		assertFalse(list(act, R.id.lv_activity).pullUpToRefresh());
		// Pulling down reloads page one, so the list drops back to 10 rows.
		assertTrue(list(act, R.id.lv_activity).pullDownToRefresh());
		Flow.until(() -> Flow.rows(act, R.id.lv_activity) == 10);
		// Row 1 is a house entry (gameType "3"), so tapping it opens the detail page with a
		// HouseItemDto carrying the same houseCode.
		ActivityItemDto house = Flow.item(act, R.id.lv_activity, 1);
		assertEquals("3", house.gameType);
		DetailActivity detail = tap(act, R.id.lv_activity, 1, DetailActivity.class);
		assertEquals(house.houseCode, ((HouseItemDto) detail.getIntent().getSerializableExtra("house_info")).houseCode);
		Flow.until(() -> "五象新城".equals(Flow.text(detail, R.id.tv_title)));
	}

	@Test
	public void webPageShowsTitleLoadsUrlAndGoesBack() throws Exception {
		ActivityActivity act = fromMenu(R.id.ll_activity, ActivityActivity.class).get();
		Flow.until(() -> Flow.rows(act, R.id.lv_activity) == 10);
		// Row 0 opens a web page instead, titled and addressed from the row's gameTitle and
		// gameUrl.
		ActivityItemDto news = Flow.item(act, R.id.lv_activity, 0);
		WebViewActivity web = tap(act, R.id.lv_activity, 0, WebViewActivity.class);
		assertEquals(news.gameTitle, Flow.text(web, R.id.tv_title));
		String url = shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl();
		assertEquals(news.gameUrl, url);
		// Robolectric's WebView only records the URL, so the page is fetched over plain HTTP to
		// prove the server serves it and that it carries the title.
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, http.getResponseCode());
		try (InputStream in = http.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			assertTrue(new String(out.toByteArray(), StandardCharsets.UTF_8).contains(news.gameTitle));
		}
		Flow.click(web, R.id.ll_back);
		assertTrue(web.isFinishing());
	}

	/** Opens the side menu on the home screen and taps an entry. */
	private static <T extends Activity> ActivityController<T> fromMenu(int entry, Class<T> cls) throws Exception {
		// The server starts before launch so the home screen's first requests are answered.
		Flow.server();
		HomeActivity home = Flow.launch();
		Flow.click(home, R.id.ll_menu);
		Flow.click(home, entry);
		// Robolectric only records a started intent; the activity is built here from that intent
		// after checking the menu asked for the expected class.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static PullToRefreshListView list(Activity a, int id) {
		return (PullToRefreshListView) a.findViewById(id);
	}

	/** Taps a row of a pull-to-refresh list and opens what it starts. */
	private static <T extends Activity> T tap(Activity a, int id, int row, Class<T> cls) {
		ListView lv = list(a, id).getRefreshableView();
		// Rows skip the list's header views: with one header, row 0 is adapter position 1.
		int pos = row + lv.getHeaderViewsCount();
		lv.performItemClick(null, pos, lv.getItemIdAtPosition(pos));
		return Flow.next(a, cls);
	}
}
