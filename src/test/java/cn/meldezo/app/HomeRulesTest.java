/*
 * Checks the rules behind the home screen's jobs. FilterSelectDialog is built directly on a plain
 * activity with hand-made groups, and its callback records the codes it sends. The other tests
 * launch HomeActivity through Flow, with StandInServer made to fail or to offer a newer version,
 * and check paging stops, retry after a failure, and the once-a-day update prompt kept in
 * SystemPreference.
 */
package cn.meldezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.SystemPreference;
import cn.meldezo.app.control.activity.HomeActivity;
import cn.meldezo.app.control.dialog.FilterSelectDialog;
import cn.meldezo.app.control.dto.FilterCondCustom;
import cn.meldezo.app.control.dto.FilterCondDto;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** The rules the home jobs rest on: the filter dialog's choices, the last page, the daily update prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

	@Test
	public void filterDialogKeepsOneChoicePerGroupAndSendsTheChosenCodes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<FilterCondCustom> groups = new ArrayList<FilterCondCustom>();
		groups.add(group("areaCode", "a1", "a2", "a3", "a4"));
		groups.add(group("houseMode", "m1", "m2"));
		groups.add(group("priceCode", "p1", "p2"));
		Map<String, String> sent = new HashMap<String, String>();
		// The dialog's callback receives a map from group code to chosen option code, and putAll
		// records it for comparison after OK.
		FilterSelectDialog dialog = new FilterSelectDialog(activity, groups, sent::putAll);
		dialog.show();

		HomeJobsTest.box(dialog, "a1").performClick();
		// Choices within one group exclude each other, so picking a4 clears a1, while a choice in
		// another group is left alone.
		HomeJobsTest.box(dialog, "a4").performClick(); // another row of the same group: a1 goes off
		assertFalse(HomeJobsTest.box(dialog, "a1").isChecked());
		HomeJobsTest.box(dialog, "m1").performClick(); // another group: a4 stays
		assertTrue(HomeJobsTest.box(dialog, "a4").isChecked() && HomeJobsTest.box(dialog, "m1").isChecked());
		HomeJobsTest.box(dialog, "p1").performClick();
		// Tapping the chosen option again leaves the group with nothing chosen, so priceCode is
		// absent from the map sent on OK.
		HomeJobsTest.box(dialog, "p1").performClick(); // a second tap clears the group
		assertFalse(HomeJobsTest.box(dialog, "p1").isChecked());

		dialog.findViewById(R.id.btn_ok).performClick();
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("areaCode", "a4");
		expected.put("houseMode", "m1");
		assertEquals(expected, sent);
		assertFalse(dialog.isShowing());
		// After OK, every option's dictStatus is "0" again, so the next opening starts with
		// nothing chosen.
		for (FilterCondCustom g : groups) {
			for (FilterCondDto d : g.filterDetailList) {
				assertEquals("0", d.dictStatus); // the choice is reset for the next opening
			}
		}
	}

	@Test
	public void shortPageStopsLoadingMoreUntilPullDown() throws Exception {
		Flow.server();
		HomeActivity home = Flow.launch();
		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.lv_housing);
		assertTrue(list.pullUpToRefresh());
		// Pages here hold 6 houses: page 2 gives 12 rows, and page 3 holds only 3, giving 15. The
		// short page marks the end.
		Flow.until(() -> Flow.rows(home, R.id.lv_housing) == 12);
		assertTrue(list.pullUpToRefresh()); // page 2 was full
		Flow.until(() -> Flow.rows(home, R.id.lv_housing) == 15);
		assertFalse(list.pullUpToRefresh()); // page 3 had 3
		assertTrue(list.pullDownToRefresh());
		Flow.until(() -> Flow.rows(home, R.id.lv_housing) == 6);
		// Pull-down reloads page 1 (6 rows) and allows pull-up again, which then fetches page 2
		// instead of page 4.
		assertTrue(list.pullUpToRefresh()); // pull-down lifted the stop
		Flow.until(() -> Flow.rows(home, R.id.lv_housing) == 12);
	}

	@Test
	public void failedPageIsAskedForAgain() throws Exception {
		Flow.server();
		HomeActivity home = Flow.launch();
		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.lv_housing);
		StandInServer.setDown(true);
		assertTrue(list.pullUpToRefresh());
		// With the server down, the pull ends in the no-connection toast and adds no rows.
		Flow.toast(home.getString(R.string.msg_noconnection_error));
		StandInServer.setDown(false);
		assertTrue(list.pullUpToRefresh()); // the failure ended the refresh
		// The failure did not move the page counter on, so the retried pull still fetches page 2,
		// giving 12 rows rather than 6 + 3 = 9.
		Flow.until(() -> Flow.rows(home, R.id.lv_housing) == 12); // page 2, not page 3's 3
	}

	@Test
	public void laterKeepsTheUpdateDialogAwayForTheDay() throws Exception {
		Flow.server();
		StandInServer.setLatestVersion("99", "2.0", "新增楼盘对比");
		HomeActivity home = Flow.launch();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		// The negative button closes the dialog and stores today's date, as yyyy-MM-dd, under
		// update_time.
		first.findViewById(R.id.tv_dialog_negative).performClick();
		assertFalse(first.isShowing());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, SystemPreference.getString(home, "update_time", CommonConst.SYSTEM));

		Flow.open(HomeActivity.class, new Intent());
		// Same day: the new home screen shows no dialog, so the latest dialog is still the first
		// one.
		assertSame(first, ShadowDialog.getLatestDialog()); // not again today

		// An earlier stored date makes the next launch prompt again with a new dialog.
		SystemPreference.setString(home, "update_time", "2000-01-01", CommonConst.SYSTEM);
		Flow.open(HomeActivity.class, new Intent());
		assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Builds a filter group whose label equals its code, and whose options use the same text for
	 * code and label, so tests can find boxes by code. Every option starts unchosen with
	 * dictStatus "0".
	 */
	private static FilterCondCustom group(String code, String... options) {
		FilterCondCustom g = new FilterCondCustom();
		g.filterCode = code;
		g.filterName = code;
		for (String o : options) {
			FilterCondDto d = new FilterCondDto();
			d.dictCode = o;
			d.dictDisName = o;
			d.dictStatus = "0";
			g.filterDetailList.add(d);
		}
		return g;
	}

	@Test
	public void pickingAnAreaClosesTheAreaMenu() throws Exception {
		Flow.server();
		HomeActivity home = Flow.launch();
		Flow.click(home, R.id.ll_area);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		((RadioGroup) menu.getContentView().findViewById(R.id.rdg_area_2)).getChildAt(1).performClick();
		Flow.toast("城南");
		// A pick both toasts the area's label and closes the popup.
		assertFalse(menu.isShowing());
	}
}
