/*
 * Runs the user's own lists while logged in. Each list is reached by clicking its entry on
 * PersonalActivity, and the screen is then built from the intent that click queued. Data is put on
 * the server through the real screens: fav toggles a favourite on DetailActivity, and signUp
 * submits OrderActivity. StandInServer.setOrderStatus then changes a status directly. Tests wait
 * with Flow.until for rows, cell texts or titles. Rows are addressed with one leading list
 * position, so data row r is at position r + 1 in tap, cell and the long-click call.
 */
package cn.meldezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.meldezo.app.control.activity.DetailActivity;
import cn.meldezo.app.control.activity.MyActivityActivity;
import cn.meldezo.app.control.activity.MyCommentActivity;
import cn.meldezo.app.control.activity.MyFavActivity;
import cn.meldezo.app.control.activity.MyOrderActivity;
import cn.meldezo.app.control.activity.OrderActivity;
import cn.meldezo.app.control.activity.PersonalActivity;
import cn.meldezo.app.control.dto.ActivityItemDto;
import cn.meldezo.app.control.dto.HouseItemDto;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshListView;
import cn.meldezo.app.view.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The user's lists, each opened from the personal page: favourites, orders, comments, activities. */
@RunWith(RobolectricTestRunner.class)
public class MyListsJobsTest {

	@Before
	public void loggedIn() {
		// Every test here needs a logged-in user, so login runs after the server is reset.
		Flow.server();
		Flow.login();
	}

	@Test
	public void favouritesPageOpenAndDelete() {
		// Eleven favourites give a full first page of 10 and an 11th row on page 2.
		for (int i = 1; i <= 11; i++) {
			fav(String.format("H%03d", i), true);
		}
		ActivityController<MyFavActivity> c = entry(R.id.ll_fav, MyFavActivity.class);
		MyFavActivity fav = c.get();
		Flow.until(() -> Flow.rows(fav, R.id.lv_my_fav) == 10);
		assertEquals("五象新城", names(fav).get(0));
		assertEquals("青秀湾", names(fav).get(9));
		assertTrue(pull(fav, R.id.lv_my_fav).pullUpToRefresh());
		Flow.until(() -> Flow.rows(fav, R.id.lv_my_fav) == 11);
		assertEquals("凤岭壹号", names(fav).get(10));

		tap(fav, R.id.lv_my_fav, 0);
		DetailActivity detail = Flow.next(fav, DetailActivity.class);
		Flow.until(() -> "五象新城".equals(Flow.text(detail, R.id.tv_title)));

		ListView list = pull(fav, R.id.lv_my_fav).getRefreshableView();
		// The position counts the leading row, so position 4 is data row 3.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 4); // row 3
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定删除收藏的【明秀新城】吗？", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
		dialog.findViewById(R.id.tv_dialog_positive).performClick();
		Flow.until(() -> Flow.rows(fav, R.id.lv_my_fav) == 10);
		// The deleted row is dropped at once and the rows after it move up. The list now has 10
		// rows with nothing fetched again.
		assertEquals("[五象新城, 西津商业街, 安吉家园, 大学城花园]", names(fav).subList(0, 4).toString());
		// Back on the screen: reloaded from the stand-in, which no longer holds it
		c.pause().resume();
		Flow.until(() -> Flow.rows(fav, R.id.lv_my_fav) == 10 && names(fav).get(9).equals("凤岭壹号"));
		assertEquals("安吉家园", names(fav).get(2));
	}

	@Test
	public void ordersShowStatusConsultantAndReloadOnPull() {
		signUp("H004");
		MyOrderActivity orders = entry(R.id.ll_order, MyOrderActivity.class).get();
		Flow.until(() -> Flow.rows(orders, R.id.lv_my_order) == 1);
		assertEquals("南湖名苑", cell(orders, R.id.lv_my_order, 0, R.id.tv_house_name));
		assertEquals("已报备", cell(orders, R.id.lv_my_order, 0, R.id.tv_status));
		// The managers cell shows the consultant's phone and name separated by one space.
		assertEquals("13978100088 黄晓敏", cell(orders, R.id.lv_my_order, 0, R.id.tv_managers));

		StandInServer.setOrderStatus("13907710001", "H004", "3");
		assertTrue(pull(orders, R.id.lv_my_order).pullDownToRefresh());
		// Status code "3" is shown as the reserved text, and only after a pull-down reloads the
		// list.
		Flow.until(() -> "已下定".equals(cell(orders, R.id.lv_my_order, 0, R.id.tv_status)));

		tap(orders, R.id.lv_my_order, 0);
		DetailActivity detail = Flow.next(orders, DetailActivity.class);
		// The detail screen sets img_fav's tag once its favourite state has loaded; the title is
		// read after that.
		Flow.until(() -> detail.findViewById(R.id.img_fav).getTag() != null);
		assertEquals("南湖名苑", Flow.text(detail, R.id.tv_title));
	}

	@Test
	public void commentsOpenRefreshAndClose() {
		MyCommentActivity comments = entry(R.id.ll_comment, MyCommentActivity.class).get();
		PullToRefreshListView list = pull(comments, R.id.lv_my_comment);
		// A pull is taken only once the previous refresh has stopped
		Flow.until(list::pullDownToRefresh);
		Flow.until(list::pullUpToRefresh);
		Flow.until(list::pullDownToRefresh);
		assertEquals(0, Flow.rows(comments, R.id.lv_my_comment));
		assertNull(ShadowToast.getTextOfLatestToast());
		// An empty list raises no toast and starts no screen, not even a login screen.
		assertNull(shadowOf(comments).getNextStartedActivity()); // no login prompt
		Flow.click(comments, R.id.ll_back);
		assertTrue(comments.isFinishing());
	}

	@Test
	public void activitiesPageAndOpenHouseOrPage() {
		MyActivityActivity acts = entry(R.id.ll_activity, MyActivityActivity.class).get();
		Flow.until(() -> Flow.rows(acts, R.id.lv_activity) == 10);
		assertTrue(pull(acts, R.id.lv_activity).pullUpToRefresh());
		Flow.until(() -> Flow.rows(acts, R.id.lv_activity) == 11);
		assertEquals("南湖名苑清盘特惠", Flow.<ActivityItemDto>item(acts, R.id.lv_activity, 10).gameTitle);

		tap(acts, R.id.lv_activity, 1); // 楼盘 activity of 五象新城
		DetailActivity detail = Flow.next(acts, DetailActivity.class);
		Flow.until(() -> "五象新城".equals(Flow.text(detail, R.id.tv_title)));

		// Row 0 is a news item, so it opens WebViewActivity with its own title and page url
		// instead of a house.
		tap(acts, R.id.lv_activity, 0); // 资讯
		WebViewActivity page = Flow.next(acts, WebViewActivity.class);
		assertEquals("五象新区楼市周报：新盘集中入市", Flow.text(page, R.id.tv_title));
		assertEquals("http://127.0.0.1:8780/pages/activity/G011.html", page.getIntent().getStringExtra("url"));
	}

	// Rules: the favourites list after adds and removes (newest first), the order status texts

	@Test
	public void favouritesListAfterAddAndRemove() {
		fav("H001", true);
		fav("H002", true);
		fav("H003", true);
		ActivityController<MyFavActivity> c = entry(R.id.ll_fav, MyFavActivity.class);
		MyFavActivity fav = c.get();
		// Newest first: H003, H002 and H001 were added in that order, so the list shows them in
		// reverse.
		Flow.until(() -> names(fav).toString().equals("[东盟商务中心, 青秀湾, 凤岭壹号]"));
		fav("H002", false);
		c.pause().resume();
		Flow.until(() -> names(fav).toString().equals("[东盟商务中心, 凤岭壹号]"));
		fav("H002", true);
		c.pause().resume();
		// Removing H002 and adding it again makes it the newest, so it moves from the middle to
		// the front.
		Flow.until(() -> names(fav).toString().equals("[青秀湾, 东盟商务中心, 凤岭壹号]"));
	}

	@Test
	public void orderStatusTexts() {
		for (int i = 1; i <= 6; i++) {
			signUp("H00" + i);
			// Status codes 0 to 5 are set for houses H001 to H006. Listed newest first, status 5
			// shows the refunded text, 4 the completed text, 3 the reserved text, and 2, 1 and 0
			// all show the reported text.
			StandInServer.setOrderStatus("13907710001", "H00" + i, String.valueOf(i - 1));
		}
		// Opened directly rather than through entry, since only the status texts are checked.
		MyOrderActivity orders = Flow.open(MyOrderActivity.class, new Intent());
		Flow.until(() -> Flow.rows(orders, R.id.lv_my_order) == 6);
		String[] texts = {"已退款", "已成交", "已下定", "已报备", "已报备", "已报备"}; // newest (status 5) first
		for (int i = 0; i < 6; i++) {
			assertEquals(texts[i], cell(orders, R.id.lv_my_order, i, R.id.tv_status));
		}
	}

	/** Personal page → the entry; the list screen it opens. */
	static <T extends Activity> ActivityController<T> entry(int id, Class<T> cls) {
		PersonalActivity personal = Flow.open(PersonalActivity.class, new Intent());
		Flow.click(personal, id);
		Intent intent = shadowOf(personal).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup runs the screen through create, start and resume with the same intent the personal
		// page queued.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Adds or removes a favourite with the detail page's ll_fav. */
	static void fav(String code, boolean add) {
		DetailActivity d = Flow.open(DetailActivity.class, house(code));
		View img = d.findViewById(R.id.img_fav);
		// The tag is "1" when the house is a favourite and "0" when it is not. Waiting for the
		// starting state first keeps the click from toggling before the current state has loaded.
		Flow.until(() -> (add ? "0" : "1").equals(img.getTag()));
		Flow.click(d, R.id.ll_fav);
		Flow.until(() -> (add ? "1" : "0").equals(img.getTag()));
	}

	/** Signs up for a house through OrderActivity as the logged-in user. */
	static void signUp(String code) {
		OrderActivity o = Flow.open(OrderActivity.class, house(code));
		Flow.click(o, R.id.btn_submit);
		// Step 2 becoming visible marks the sign-up as accepted.
		Flow.until(() -> o.findViewById(R.id.ll_step_2).getVisibility() == View.VISIBLE);
	}

	static Intent house(String code) {
		HouseItemDto h = new HouseItemDto();
		h.houseCode = code;
		// Only the house code is set, so the screen must load everything else about the house
		// itself.
		return new Intent().putExtra("house_info", h);
	}

	static PullToRefreshListView pull(Activity a, int id) {
		return (PullToRefreshListView) a.findViewById(id);
	}

	static void tap(Activity a, int id, int row) {
		pull(a, id).getRefreshableView().performItemClick(null, row + 1, row + 1);
	}

	static List<String> names(Activity a) {
		List<String> l = new ArrayList<>();
		// Always reads lv_my_fav, so it only works on the favourites screen.
		for (int i = 0; i < Flow.rows(a, R.id.lv_my_fav); i++) {
			l.add(Flow.<HouseItemDto>item(a, R.id.lv_my_fav, i).houseName);
		}
		return l;
	}

	/** A text of a row as the list's adapter draws it. */
	static String cell(Activity a, int id, int row, int textId) {
		ListView list = pull(a, id).getRefreshableView();
		// The list's own adapter also counts the leading row, so row r is fetched at r + 1. A
		// fresh row view is built instead of reading one on screen, so rows that are not laid out
		// can be read too.
		View v = list.getAdapter().getView(row + 1, null, list);
		return ((TextView) v.findViewById(textId)).getText().toString();
	}
}
