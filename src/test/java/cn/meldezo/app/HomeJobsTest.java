/*
 * Drives the home screen end to end under Robolectric: each test launches HomeActivity through
 * Flow, acts on real views, and waits with Flow.until until the lists, dialogs, toasts or started
 * intents show the replies StandInServer gives. Started screens are never run; the tests read the
 * Intent the home screen or a follow-on screen queued and check its target class and extras. The
 * private helpers at the end turn common checks into one call: reading the house an opened detail
 * screen was given, whether a list's refresh has ended, whether a carousel dot is lit, a quick
 * tap, and a depth-first view search. HomeRulesTest reuses find and box.
 */
package cn.meldezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.meldezo.app.control.activity.ActivityActivity;
import cn.meldezo.app.control.activity.DetailActivity;
import cn.meldezo.app.control.activity.FilterRstActivity;
import cn.meldezo.app.control.activity.HomeActivity;
import cn.meldezo.app.control.activity.NearActivity;
import cn.meldezo.app.control.activity.PersonalActivity;
import cn.meldezo.app.control.activity.SearchActivity;
import cn.meldezo.app.control.dialog.FilterSelectDialog;
import cn.meldezo.app.control.dto.HouseItemDto;
import cn.meldezo.app.view.GalleryViewPager;
import cn.meldezo.app.view.PopAreaSelect;
import cn.meldezo.app.view.ShortcutSidebar;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshListView;
import cn.meldezo.app.view.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/** The home screen's jobs, each run from the launcher through the real screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test starts against a fresh server state set by
		// Flow.server.
		Flow.server();
	}

	@Test
	public void houseListShowsCacheThenPagesRefreshesAndOpensDetail() throws Exception {
		HomeActivity home = Flow.launch();
		// The cached first page shows at once on a new home screen, before any reply
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).create().get();
		// No Flow.until here: the six rows must already be present right after create, so they can
		// only have come from what an earlier load stored.
		assertEquals(6, Flow.rows(again, R.id.lv_housing));

		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.lv_housing);
		// A true return means the pull was accepted. Page 2 is then appended, taking the list from
		// 6 to 12 rows, and row 7 is the second row of that page.
		assertTrue(list.pullUpToRefresh());
		Flow.until(() -> Flow.rows(home, R.id.lv_housing) == 12);
		assertEquals("明秀新城", Flow.<HouseItemDto>item(home, R.id.lv_housing, 7).houseName);

		GalleryViewPager gallery = (GalleryViewPager) home.findViewById(R.id.gallery);
		// The old adapter is kept so that a refresh can be seen by identity: pull-down must both
		// reset the list to one page and give the gallery a new adapter.
		Object carousel = gallery.getAdapter();
		assertTrue(list.pullDownToRefresh());
		Flow.until(() -> Flow.rows(home, R.id.lv_housing) == 6 && gallery.getAdapter() != carousel);

		// The list holds one leading row before the data, so data row 2 is at position 2 + 1 = 3.
		list.getRefreshableView().performItemClick(null, 2 + 1, 0);
		assertEquals("青秀湾", detail(home).houseName);
	}

	@Test
	public void carouselShowsDotsAdvancesAndOpensItsItems() throws Exception {
		HomeActivity home = Flow.launch();
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.ll_page_indicator);
		// Five dots means five carousel items; only dot 0 is lit at first.
		Flow.until(() -> dots.getChildCount() == 5);
		assertTrue(on(dots, 0) && !on(dots, 1));
		View gallery = home.findViewById(R.id.gallery);

		tap(home, gallery); // item 0: news with a page
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("五象新区楼市周报：新盘集中入市", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").endsWith("/pages/activity/G011.html"));

		// The carousel moves on by itself, lighting dot 1 and clearing dot 0, and a later tap then
		// opens item 1 instead of item 0.
		Flow.until(() -> on(dots, 1)); // advanced after 3 s
		assertFalse(on(dots, 0));
		tap(home, gallery); // item 1: a house
		assertEquals("H011", detail(home).houseCode);
	}

	@Test
	public void filterOpensResultsOrToastsWhenNothingMatches() throws Exception {
		HomeActivity home = Flow.launch();
		Flow.click(home, R.id.img_filter);
		Flow.until(() -> ShadowDialog.getLatestDialog() instanceof FilterSelectDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup groups = (ViewGroup) dialog.findViewById(R.id.lv_filter);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < groups.getChildCount(); i++) {
			names.append(((TextView) groups.getChildAt(i).findViewById(R.id.tv_filter_name)).getText()).append(' ');
		}
		// Each group name is followed by one space, so six groups give this exact string with a
		// trailing space.
		assertEquals("区域 类型 单价 面积 户型 总价 ", names.toString());
		box(dialog, "住宅").performClick();
		// Choosing one type and confirming must start FilterRstActivity with a bundle whose
		// houseMode is that type's code.
		dialog.findViewById(R.id.btn_ok).performClick();

		Flow.until(() -> shadowOf(home).peekNextStartedActivity() != null);
		FilterRstActivity rst = Flow.next(home, FilterRstActivity.class);
		assertEquals("4", rst.getIntent().getBundleExtra("condition").getString("houseMode"));
		Flow.until(() -> Flow.rows(rst, R.id.lv_my_fav) == 10);
		PullToRefreshListView list = (PullToRefreshListView) rst.findViewById(R.id.lv_my_fav);
		// Page 1 held 10 rows, a full page, so one more page is asked for. Because it is empty,
		// the next pull-up is refused, and only pull-down is accepted.
		assertTrue(list.pullUpToRefresh()); // a full page asks for one more: empty, so it stops
		Flow.until(() -> done(list));
		assertFalse(list.pullUpToRefresh());
		assertTrue(list.pullDownToRefresh());
		Flow.until(() -> done(list));
		assertEquals(10, Flow.rows(rst, R.id.lv_my_fav));
		// Data row 9, the last of the 10, is at list position 1 + 9 = 10 because of the leading
		// row.
		list.getRefreshableView().performItemClick(null, 1 + 9, 0);
		assertEquals("玉洞花园", detail(rst).houseName);

		// The conditions are kept: the dialog opens again at once
		Flow.click(home, R.id.img_filter);
		// No Flow.until before this read: the second dialog must be showing at once, because the
		// filter groups are already held from the first opening.
		Dialog second = ShadowDialog.getLatestDialog();
		assertTrue(second != dialog && second.isShowing());
		box(second, "良庆区").performClick();
		box(second, "商铺").performClick();
		second.findViewById(R.id.btn_ok).performClick();
		// An area and type with no houses must give this toast, and no results screen is started.
		Flow.toast("抱歉，没有符合已选条件的楼盘，要不更改下条件再试试吧");
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void searchListsHitsPagesAndOpensDetail() throws Exception {
		HomeActivity home = Flow.launch();
		Flow.click(home, R.id.ll_search);
		SearchActivity search = Flow.next(home, SearchActivity.class);
		Flow.click(search, R.id.ll_search);
		// Tapping search with an empty keyword only toasts; it sends no query.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

		Flow.type(search, R.id.et_keyword, "不存在的楼盘");
		Flow.click(search, R.id.ll_search);
		View none = search.findViewById(R.id.tv_search_rst_f);
		// A keyword with no hits hides the success label, shows the failure label and adds a
		// second toast, so more than one toast has been shown in all.
		Flow.until(() -> !search.findViewById(R.id.tv_search_rst_s).isShown() && none.isShown() && ShadowToast.shownToastCount() > 1);
		assertEquals(0, Flow.rows(search, R.id.lv_search_house));

		Flow.type(search, R.id.et_keyword, "区");
		Flow.click(search, R.id.ll_search);
		Flow.until(() -> Flow.rows(search, R.id.lv_search_house) == 10);
		assertTrue(search.findViewById(R.id.tv_search_rst_s).isShown() && !none.isShown());
		PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.lv_search_house);
		assertTrue(list.pullUpToRefresh());
		// Page 1 gave 10 rows and page 2 gave 5. Since 5 is short of a full page, the next pull-up
		// is refused.
		Flow.until(() -> Flow.rows(search, R.id.lv_search_house) == 15);
		assertFalse(list.pullUpToRefresh());
		list.getRefreshableView().performItemClick(null, 1 + 14, 0);
		assertEquals("那马山居", detail(search).houseName);
		// Opening a house from the results also finishes the search screen.
		assertTrue(search.isFinishing());
	}

	@Test
	public void sideMenuOpensWithCoverClosesOnBackAndOpensEachScreen() throws Exception {
		HomeActivity home = Flow.launch();
		View cover = home.findViewById(R.id.ll_cover);
		// The home entry starts nothing, so its slot is null, and the check compares it with a
		// null started intent.
		Class<?>[] screens = {null, NearActivity.class, ActivityActivity.class, PersonalActivity.class};
		int[] entries = {R.id.ll_home, R.id.ll_near, R.id.ll_activity, R.id.ll_personal};
		for (int i = 0; i < entries.length; i++) {
			Flow.click(home, R.id.ll_menu);
			assertTrue(sidebar(home).isShown() && cover.getVisibility() == View.VISIBLE);
			// Only on the first pass, back is checked while the menu is open. It must close the
			// menu and hide the cover without the exit toast and without finishing, and then the
			// menu is opened again for the entry click.
			if (i == 0) {
				home.onBackPressed(); // closes the menu only
				assertFalse(sidebar(home).isShown() || home.isFinishing() || ShadowToast.shownToastCount() > 0);
				assertEquals(View.GONE, cover.getVisibility());
				Flow.click(home, R.id.ll_menu);
			}
			Flow.click(home, entries[i]);
			Intent started = shadowOf(home).getNextStartedActivity();
			// Compares class names, or null on both sides when the entry starts no screen.
			assertEquals(screens[i] == null ? null : screens[i].getName(), started == null ? null : started.getComponent().getClassName());
			assertFalse(sidebar(home).isShown() || home.isFinishing());
		}
	}

	@Test
	public void backTwiceExitsTheProcess() throws Exception {
		HomeActivity home = Flow.launch();
		home.onBackPressed();
		// The first back only shows the confirm-exit toast. The second back finishes the screen
		// and kills the process.
		assertEquals(home.getString(R.string.msg_confirm_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing() || ShadowProcess.wasKilled(Process.myPid()));
		home.onBackPressed();
		assertTrue(home.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void updateDialogDownloadsAndHandsTheFileToTheInstaller() throws Exception {
		// Set before launch, because the version check runs while the home screen starts and must
		// find a newer version to show the dialog.
		StandInServer.setLatestVersion("99", "2.0", "新增楼盘对比");
		HomeActivity home = Flow.launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("更新至最新版本V2.0", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
		assertEquals("新增楼盘对比", ((TextView) ((ViewGroup) dialog.findViewById(R.id.llContent)).getChildAt(0)).getText().toString());
		// The positive button closes the dialog and starts the download. The installer intent is
		// only queued once the download has been written.
		dialog.findViewById(R.id.tv_dialog_positive).performClick();
		assertFalse(dialog.isShowing());

		Flow.until(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer is given a file path; the file lies in a directory named download and
		// holds exactly the bytes the server sent for version 2.0.
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getParent().endsWith("download"));
		assertEquals("stand-in package 2.0.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void areaTapOpensTheAreaPopup() throws Exception {
		HomeActivity home = Flow.launch();
		Flow.click(home, R.id.ll_area);
		// The popup is looked up through the application shadow, because a PopupWindow is not part
		// of the activity's view tree.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup instanceof PopAreaSelect && popup.isShowing());
		RadioButton south = find(popup.getContentView(), RadioButton.class, "城南");
		south.performClick();
		// Picking an area toasts its own label.
		assertEquals("城南", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Takes the next started intent off the queue, checks it opens DetailActivity and returns the
	 * house it was given under house_info. Each call uses up one queued intent.
	 */
	private static HouseItemDto detail(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		return (HouseItemDto) intent.getSerializableExtra("house_info");
	}

	/** No refresh indicator shows: the reply arrived. */
	private static boolean done(PullToRefreshListView list) {
		// Child 0 and child 2 of the pull-to-refresh view are the two indicators. Both must be
		// gone before the next pull is checked.
		return list.getChildAt(0).getVisibility() == View.GONE && list.getChildAt(2).getVisibility() == View.GONE;
	}

	private static boolean on(LinearLayout dots, int i) {
		// The drawables are compared by ConstantState, because each lookup gives a new Drawable
		// object, while images loaded from the same resource share one state.
		return ((ImageView) dots.getChildAt(i)).getDrawable().getConstantState()
				== dots.getContext().getDrawable(R.drawable.rec_pic_on).getConstantState();
	}

	/** Taps until something opens: the app counts a touch as a tap only if it is quick (under 300 ms, real time). */
	private static void tap(Activity activity, View view) {
		Flow.until(() -> {
			// Down and up carry the same time, so each touch lasts 0 ms by event time. The loop
			// still repeats, because the app's own check is measured in real time.
			long t = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
			return shadowOf(activity).peekNextStartedActivity() != null;
		});
	}

	private static View sidebar(Activity activity) {
		// Searches the whole decor view, so the sidebar is found wherever it sits. A null text
		// means any ShortcutSidebar matches.
		return find(activity.getWindow().getDecorView(), ShortcutSidebar.class, null);
	}

	static CheckBox box(Dialog dialog, String text) {
		// Package-visible so HomeRulesTest can pick filter rows by their label.
		return find(dialog.getWindow().getDecorView(), CheckBox.class, text);
	}

	/** The first view of this class (and text, if given) under root. */
	static <T extends View> T find(View root, Class<T> cls, String text) {
		// A non-null text casts root to TextView, so text may only be given with a TextView class
		// such as CheckBox or RadioButton. The search is pre-order, so a parent wins over its
		// children.
		if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls, text);
				if (found != null) {
					return found;
				}
			}
		}
		// Reached when neither root nor any of its descendants match; callers that cast or click
		// the result then fail.
		return null;
	}
}
