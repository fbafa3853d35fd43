/*
 * Pins down the behaviour the detail tests rely on. Main floor plans are split two per page, the
 * three info tabs follow both taps and swipes, and the favourite flag moves between the detail and
 * picture screens but stays off when the detail never loaded. Floor-plan objects without figures
 * must survive parcelling and serialization, and a picture page must not be filled twice. The
 * tests reuse DetailJobsTest's detail, drag, tap and favIcon helpers, and Flow for navigation and
 * waiting.
 */
package cn.meldezo.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meldezo.app.control.activity.DetailActivity;
import cn.meldezo.app.control.activity.HomeActivity;
import cn.meldezo.app.control.activity.HousingTypeDetailActivity;
import cn.meldezo.app.control.dto.HouseDetailRst;
import cn.meldezo.app.control.dto.HouseShapeDto;
import cn.meldezo.app.view.DetailTopPicsDispActivity;
import cn.meldezo.app.view.adapter.DetailTopPicsDispAdapter;
import cn.meldezo.app.view.adapter.HousingTypeAdapter;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import standin.StandInServer;

/** The rules the detail jobs rest on: main-type paging, tab switching, the favourite flag. */
@RunWith(RobolectricTestRunner.class)
public class DetailRulesTest {

	private static int dot(DetailActivity d, int i) {
		ImageView dot = (ImageView) ((ViewGroup) d.findViewById(R.id.ll_page_indicator)).getChildAt(i);
		// The drawable resource id tells an on dot from an off one.
		return shadowOf(dot.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void mainTypesPageTwoByTwoWithAHalfLastPage() throws Exception {
		Flow.server();
		DetailActivity d = DetailJobsTest.detail();
		// 凤岭壹号: main A1, B1, C1 and D1 not main → pages [A1 B1] [C1 -]
		ViewPager types = (ViewPager) d.findViewById(R.id.vp_housing_type);
		// Three main types at two per page make 2 pages.
		assertEquals(2, types.getAdapter().getCount());
		DetailJobsTest.drag(types, 300, 50, -250, 0);
		// After the swipe the dots follow the pager: index 0 is off and index 1 is on.
		assertEquals(R.drawable.page_indicator_off, dot(d, 0));
		assertEquals(R.drawable.page_indicator_on, dot(d, 1));
		View last = ((HousingTypeAdapter) types.getAdapter()).getViewPosition(1);
		assertEquals("C1户型", ((TextView) last.findViewById(R.id.tv_shape_name_left)).getText().toString());
		// The half-filled last page hides its right slot but keeps its space.
		assertEquals(View.INVISIBLE, last.findViewById(R.id.ll_right).getVisibility());
		last.findViewById(R.id.ll_left).performClick();
		// C1 is the third of all four types, D1 included, so the title reads 3/4.
		assertEquals("3/4", Flow.text(Flow.next(d, HousingTypeDetailActivity.class), R.id.tv_title));
	}

	private static void assertTab(DetailActivity d, int tab) {
		int[] texts = {R.id.tv_housing_detail, R.id.tv_housing_location, R.id.tv_housing_comment};
		int[] lines = {R.id.view_housing_detail, R.id.view_housing_location, R.id.view_housing_comment};
		// The pager's current item has to agree with the highlighted tab.
		assertEquals(tab, ((ViewPager) d.findViewById(R.id.vp_housing_info)).getCurrentItem());
		for (int i = 0; i < 3; i++) {
			// Only the selected tab's text uses the on colour and shows its underline.
			int colour = d.getResources().getColor(i == tab ? R.color.tab_text_on : R.color.tab_text_off);
			assertEquals(colour, ((TextView) d.findViewById(texts[i])).getCurrentTextColor());
			assertEquals(i == tab ? View.VISIBLE : View.INVISIBLE, d.findViewById(lines[i]).getVisibility());
		}
	}

	@Test
	public void tabsSwitchByTapAndSwipe() throws Exception {
		Flow.server();
		DetailActivity d = DetailJobsTest.detail();
		assertTab(d, 0);
		Flow.click(d, R.id.ll_housing_location);
		assertTab(d, 1);
		// The comment tab loads the newest three; the count shows the total
		Flow.click(d, R.id.ll_housing_comment);
		assertTab(d, 2);
		// Only three of the four comments become rows on the tab.
		Flow.until(() -> ((ViewGroup) d.findViewById(R.id.lv_comment)).getChildCount() == 3);
		assertEquals("4", Flow.text(d, R.id.tv_housing_comment_cnt));
		// A rightward swipe moves from the comment tab back to the location tab.
		DetailJobsTest.drag(d.findViewById(R.id.vp_housing_info), 100, 100, 250, 0);
		assertTab(d, 1);
	}

	@Test
	public void beforeTheDetailArrivesFavouriteAndPicturesKeepNoFlag() throws Exception {
		Flow.server();
		HomeActivity home = Flow.launch();
		// The server stops answering before the house is tapped, so the detail never receives its
		// data.
		StandInServer.setDown(true);
		((PullToRefreshListView) home.findViewById(R.id.lv_housing)).getRefreshableView().performItemClick(null, 2, 2);
		DetailActivity d = Flow.next(home, DetailActivity.class);
		// The failed request raises the no-connection toast.
		Flow.toast(d.getString(R.string.msg_noconnection_error));
		// Tapping favourite before the detail has arrived must not set the flag.
		Flow.click(d, R.id.ll_fav);
		DetailJobsTest.tap(d.findViewById(R.id.gallery));
		// The viewer is given no favourite flag and shows the off icon.
		assertEquals(R.drawable.title_fav, DetailJobsTest.favIcon(Flow.next(d, DetailTopPicsDispActivity.class)));
	}

	@Test
	public void favouriteFlagFollowsBetweenDetailAndPictures() throws Exception {
		Flow.server();
		Flow.login();
		HomeActivity home = Flow.launch();
		DetailActivity d = Flow.house(home, 0);
		Flow.click(d, R.id.ll_fav);
		Flow.toast("成功收藏");
		DetailJobsTest.tap(d.findViewById(R.id.gallery));
		DetailTopPicsDispActivity p = Flow.next(d, DetailTopPicsDispActivity.class);
		// The viewer opens with the flag the detail holds.
		assertEquals(R.drawable.title_fav_on, DetailJobsTest.favIcon(p));
		Flow.click(p, R.id.ll_fav);
		Flow.toast("取消收藏");
		// Removing the favourite in the viewer switches the detail's icon off.
		assertEquals(R.drawable.title_fav, DetailJobsTest.favIcon(d));
		// The detail acts on the flag the pictures sent: its next tap adds again
		Flow.click(d, R.id.ll_fav);
		Flow.toast("成功收藏");
		// The server keeps the re-added favourite, so a fresh detail reads "1".
		assertEquals("1", Flow.house(home, 0).findViewById(R.id.img_fav).getTag());
	}

	@Test
	public void floorPlansWithoutFiguresTravelBetweenScreens() throws Exception {
		HouseShapeDto shape = new HouseShapeDto(); // no area, price or first payment
		Parcel parcel = Parcel.obtain();
		shape.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// After the parcel round trip, a shape without an area reads back as 0.
		assertEquals(0, HouseShapeDto.CREATOR.createFromParcel(parcel).shapeArea, 0);
		HouseDetailRst detail = new HouseDetailRst();
		detail.houseShapeInfos = new ArrayList<HouseShapeDto>();
		detail.houseShapeInfos.add(shape);
		// writeObject throws if anything it reaches cannot be serialized, so the test passes
		// simply by not throwing.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(detail);
	}

	@Test
	public void pictureHoldsOneImageAfterPagingAwayAndBack() throws Exception {
		Flow.server();
		DetailActivity d = DetailJobsTest.detail();
		DetailJobsTest.tap(d.findViewById(R.id.gallery));
		ViewPager pics = (ViewPager) Flow.next(d, DetailTopPicsDispActivity.class).findViewById(R.id.vp_pics);
		// ViewPager's default keeps one page on each side, so jumping to page 2 takes page 0 out
		// of that range.
		pics.setCurrentItem(2, false); // page 0 leaves the offscreen range
		pics.setCurrentItem(0, false);
		Flow.elapse(100);
		View page = ((DetailTopPicsDispAdapter) pics.getAdapter()).getView(0);
		// The rebuilt page must hold exactly one image, with none left over from its first build.
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.ll_pic)).getChildCount());
	}
}
