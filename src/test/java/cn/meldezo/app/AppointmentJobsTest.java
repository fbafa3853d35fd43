/*
 * Exercises the house sign-up form, the sales table of buildings and rooms, and a house's activity
 * list against StandInServer, mostly starting from the first house on the home screen. The first
 * four tests walk whole flows. The later ones open an activity directly with crafted extras or a
 * crafted reply to pin down the form's check order, how rooms group into floors and strips, and
 * which rooms react to taps. Small helpers read the views: cell maps an index into the
 * three-column grid, text and bg read a view's text or background resource, and signUp fills
 * whichever view holds the form, an activity window or the room sheet.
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
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.meldezo.app.control.APController;
import cn.meldezo.app.control.activity.DetailActivity;
import cn.meldezo.app.control.activity.HouseActivityActivity;
import cn.meldezo.app.control.activity.MyOrderActivity;
import cn.meldezo.app.control.activity.OrderActivity;
import cn.meldezo.app.control.activity.SellTableActivity;
import cn.meldezo.app.control.activity.SellTableDetailActivity;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.ActivityItemDto;
import cn.meldezo.app.control.dto.HouseItemDto;
import cn.meldezo.app.control.dto.OrderItemDto;
import cn.meldezo.app.control.dto.RoomInfoDto;
import cn.meldezo.app.control.dto.SellTableDetailRst;
import cn.meldezo.app.control.dto.SellTableDto;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshListView;
import cn.meldezo.app.view.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import standin.StandInServer;

/** Sign-up, sales table, rooms and a house's activities, from home → 凤岭壹号 → the link; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentJobsTest {

	private static final String TEL = "13907719999";

	@Before
	public void setUp() {
		Flow.server();
	}

	@Test
	public void signUpRecordsTheOrderAndLogsIn() throws Exception {
		DetailActivity detail = Flow.house(Flow.launch(), 0);
		Flow.click(detail, R.id.ll_sign_up);
		OrderActivity order = Flow.next(detail, OrderActivity.class);
		// The form lives in the activity's own window, so its decor view contains the fields
		// signUp looks up.
		signUp(order.getWindow().getDecorView());
		assertEquals(TEL, APController.getInstance().getUserInfo().telenetNum);
		// The code button counts 60 s down, then is usable again
		Button get = (Button) order.findViewById(R.id.btn_get_check_code);
		// Right after sending, the countdown still shows the full 60 seconds.
		assertTrue(get.getText().toString().endsWith("60"));
		Flow.elapse(61000);
		assertTrue(get.isEnabled());
		assertEquals("获取短信验证码", get.getText().toString());
		// Logged in now: the name is filled, the phone locked, no code asked
		Flow.click(detail, R.id.ll_sign_up);
		OrderActivity again = Flow.next(detail, OrderActivity.class);
		assertEquals("王先生", Flow.text(again, R.id.et_user_name));
		assertFalse(again.findViewById(R.id.et_phone_num).isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.ll_check_code).getVisibility());

		// btn_go belongs to the first form's step 2, which shows once the sign-up went through.
		Flow.click(order, R.id.btn_go);
		MyOrderActivity mine = Flow.next(order, MyOrderActivity.class);
		Flow.until(() -> Flow.rows(mine, R.id.lv_my_order) == 1);
		assertEquals("凤岭壹号", Flow.<OrderItemDto>item(mine, R.id.lv_my_order, 0).houseName);
	}

	@Test
	public void salesTableShowsTheBuildingsAndOpensOne() throws Exception {
		SellTableActivity table = salesTable();
		assertEquals("凤岭壹号", Flow.text(table, R.id.tv_title));
		// Cells are read left to right: indexes 0 and 1 are the first two buildings, with the free
		// and total room counts the server returns.
		assertEquals("1栋", text(cell(table, 0), R.id.tv_lh_name));
		assertEquals("剩余26/40套", text(cell(table, 0), R.id.tv_room_num));
		assertEquals("2栋", text(cell(table, 1), R.id.tv_lh_name));
		assertEquals("剩余23/32套", text(cell(table, 1), R.id.tv_room_num));
		cell(table, 1).performClick();
		SellTableDetailActivity rooms = Flow.next(table, SellTableDetailActivity.class);
		assertEquals("2栋", Flow.text(rooms, R.id.tv_title));
	}

	@Test
	public void availableRoomIsReservedThroughTheSheet() throws Exception {
		SellTableActivity table = salesTable();
		cell(table, 0).performClick();
		SellTableDetailActivity rooms = Flow.next(table, SellTableDetailActivity.class);
		ViewGroup floors = (ViewGroup) rooms.findViewById(R.id.lv_sell_table_detail);
		// Building 1 has ten floor rows, in floor order.
		Flow.until(() -> floors.getChildCount() == 10);
		// Floors 1-3 sold, 502 reserved, the rest available
		View sold = floors.getChildAt(0), held = floors.getChildAt(4), free = floors.getChildAt(3);
		assertEquals("101", text(sold, R.id.tv_room_no_1));
		// bg compares the drawable resource the background was built from, so each sale state is
		// identified by its icon.
		assertEquals(R.drawable.icon_yishou, bg(sold, R.id.ll_room_1));
		assertEquals(View.VISIBLE, sold.findViewById(R.id.img_room_status_1).getVisibility());
		assertEquals("502", text(held, R.id.tv_room_no_2));
		assertEquals(R.drawable.icon_xiading, bg(held, R.id.ll_room_2));
		assertEquals("401", text(free, R.id.tv_room_no_1));
		assertEquals(R.drawable.icon_kemai, bg(free, R.id.ll_room_1));
		assertEquals(View.GONE, free.findViewById(R.id.img_room_status_1).getVisibility());

		free.findViewById(R.id.ll_room_1).performClick();
		// The sheet is a dialog, so its fields are found in the dialog's window rather than the
		// activity's.
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("1栋-401室   A1户型", text(sheet, R.id.tv_room_info_1));
		assertEquals("面积118.5㎡   单价15950元/㎡   总价190万元", text(sheet, R.id.tv_room_info_2));
		// The sheet uses the same form ids as the order page, so signUp works on it unchanged.
		signUp(sheet);
		// The stand-in recorded the room in the order
		MyOrderActivity mine = Flow.open(MyOrderActivity.class, new Intent());
		Flow.until(() -> Flow.rows(mine, R.id.lv_my_order) == 1);
		OrderItemDto o = Flow.item(mine, R.id.lv_my_order, 0);
		assertEquals("1栋", o.lhName);
		assertEquals("401", o.fhName);
	}

	@Test
	public void houseActivitiesListAndOpen() throws Exception {
		DetailActivity detail = Flow.house(Flow.launch(), 0);
		scrollDownAndClick(detail, R.id.ll_activity);
		HouseActivityActivity acts = Flow.next(detail, HouseActivityActivity.class);
		assertEquals("凤岭壹号", Flow.text(acts, R.id.tv_title));
		Flow.until(() -> Flow.rows(acts, R.id.lv_activity) == 2);
		assertEquals("凤岭壹号看房抽大奖", Flow.<ActivityItemDto>item(acts, R.id.lv_activity, 0).gameTitle);
		// Taps through the inner ListView that PullToRefreshListView wraps, as a user's tap would
		// reach it.
		list(acts, R.id.lv_activity).performItemClick(null, 1, 0);
		WebViewActivity page = Flow.next(acts, WebViewActivity.class);
		assertEquals("凤岭壹号看房抽大奖", Flow.text(page, R.id.tv_title));
	}

	/** Submit checks the name, the phone, its format, then the code, in that order. */
	@Test
	public void orderFormChecksInOrder() {
		HouseItemDto house = new HouseItemDto();
		house.houseCode = "H001";
		OrderActivity order = Flow.open(OrderActivity.class, new Intent().putExtra("house_info", house));
		// No case fills the code, so the last case, with a valid name and phone, stops at the code
		// check. Each expected toast differs from the one before, so a case that raised no toast
		// would still fail.
		String[][] cases = {{"", "", "请输入联系人"}, {"王先生", "", "请输入手机号码"}, {"王先生", "1390771999", "请输入正确的手机号码"},
				{"王先生", TEL, "请输入短信验证码"}};
		for (String[] c : cases) {
			Flow.type(order, R.id.et_user_name, c[0]);
			Flow.type(order, R.id.et_phone_num, c[1]);
			Flow.click(order, R.id.btn_submit);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}

	/** Rooms form a floor while fhLevel stays the same (a room after an empty level joins it), four a strip. */
	@Test
	public void roomsGroupIntoFloorsAndStrips() throws Exception {
		SellTableDetailActivity rooms = Flow.open(SellTableDetailActivity.class, new Intent());
		// Trace: r0 to r5 share level 1, giving one floor of two strips (four rooms, then two); r6
		// and r7 make floor 2; r8 has an empty level and r9 joins it as floor 3; r10 has level 1
		// again but follows a different level, so it starts floor 4.
		String[] levels = {"1", "1", "1", "1", "1", "1", "2", "2", "", "3", "1"};
		SellTableDetailRst rst = new SellTableDetailRst();
		rst.houseSaleFhs = new ArrayList<>();
		for (int i = 0; i < levels.length; i++) {
			RoomInfoDto r = new RoomInfoDto();
			r.fhLevel = levels[i];
			r.fhName = "r" + i;
			r.saleFlag = "0";
			rst.houseSaleFhs.add(r);
		}
		// The activity's handler gets the reply as the rooms request (1001) delivers it
		Field f = BaseActivity.class.getDeclaredField("mApiHandler");
		f.setAccessible(true);
		((Handler) f.get(rooms)).obtainMessage(1001, rst).sendToTarget();
		ViewGroup floors = (ViewGroup) rooms.findViewById(R.id.lv_sell_table_detail);
		Flow.until(() -> floors.getChildCount() > 0);
		int[] strips = {2, 1, 1, 1};
		assertEquals(strips.length, floors.getChildCount());
		for (int i = 0; i < strips.length; i++) {
			// The shown floor number is the row's position, not fhLevel: the fourth row reads 4
			// even though r10 has level 1.
			assertEquals(String.valueOf(i + 1), text(floors.getChildAt(i), R.id.tv_layer_no));
			assertEquals(strips[i], ((ViewGroup) floors.getChildAt(i).findViewById(R.id.ll_layer_detail)).getChildCount());
		}
		ViewGroup first = (ViewGroup) floors.getChildAt(0).findViewById(R.id.ll_layer_detail);
		// Only strips after the first show a divider above them.
		assertEquals(View.GONE, first.getChildAt(0).findViewById(R.id.v_h_divider).getVisibility());
		assertEquals(View.VISIBLE, first.getChildAt(1).findViewById(R.id.v_h_divider).getVisibility());
		assertEquals("r4", text(first.getChildAt(1), R.id.tv_room_no_1));
		assertEquals("r5", text(first.getChildAt(1), R.id.tv_room_no_2));
		// The unused third slot of a half strip is INVISIBLE, not GONE, so r4 and r5 keep their
		// column widths.
		assertEquals(View.INVISIBLE, first.getChildAt(1).findViewById(R.id.ll_room_3).getVisibility());
		assertEquals("r8", text(floors.getChildAt(2), R.id.tv_room_no_1));
		assertEquals("r9", text(floors.getChildAt(2), R.id.tv_room_no_2));
	}

	/** A sold and a reserved room open nothing; an available one opens the sheet. */
	@Test
	public void onlyAvailableRoomsOpenTheSheet() {
		SellTableDto building = new SellTableDto();
		building.houseCode = "H001";
		building.lhName = "1栋";
		SellTableDetailActivity rooms = Flow.open(SellTableDetailActivity.class, new Intent().putExtra("floor_info", building));
		ViewGroup floors = (ViewGroup) rooms.findViewById(R.id.lv_sell_table_detail);
		Flow.until(() -> floors.getChildCount() == 10);
		floors.getChildAt(0).findViewById(R.id.ll_room_1).performClick();
		floors.getChildAt(4).findViewById(R.id.ll_room_2).performClick();
		// No dialog at all was shown for the sold room on the first row or for the reserved 502.
		assertNull(ShadowDialog.getLatestDialog());
		floors.getChildAt(4).findViewById(R.id.ll_room_1).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		// Room 1 of the fifth row is 501, which is available.
		assertEquals("1栋-501室   A1户型", ((TextView) sheet.findViewById(R.id.tv_room_info_1)).getText().toString());
	}

	/** The links of the second bar show once the page is scrolled down: do what a finger does, then tap. */
	private static void scrollDownAndClick(DetailActivity detail, int id) {
		View sv = detail.findViewById(R.id.sv_detail), bar = detail.findViewById(R.id.ll_operation_02);
		sv.scrollTo(0, 300);
		// MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState; only the
		// ACTION_UP matters here.
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Flow.until(() -> {
			// Advances the clock 10 ms per poll so that any delayed check of the scroll position
			// gets to run.
			Flow.elapse(10);
			return bar.getVisibility() == View.VISIBLE;
		});
		Flow.click(detail, id);
	}

	private static SellTableActivity salesTable() throws Exception {
		DetailActivity detail = Flow.house(Flow.launch(), 0);
		scrollDownAndClick(detail, R.id.ll_sell_table);
		SellTableActivity table = Flow.next(detail, SellTableActivity.class);
		Flow.until(() -> ((ViewGroup) table.findViewById(R.id.gl_sell_table)).getChildCount() > 0);
		return table;
	}

	/** Fills the form as 王先生 on TEL with the code the stand-in sent, submits, and waits for step 2 and the profile. */
	private static void signUp(View form) {
		((EditText) form.findViewById(R.id.et_user_name)).setText("王先生");
		((EditText) form.findViewById(R.id.et_phone_num)).setText(TEL);
		Button get = (Button) form.findViewById(R.id.btn_get_check_code);
		get.performClick();
		// The button turns disabled only once the countdown starts, so this waits for the code
		// request to finish.
		Flow.until(() -> !get.isEnabled());
		assertEquals("短信验证已发送，请注意查收", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_check_code)).setText(StandInServer.sentCode(TEL, "4"));
		form.findViewById(R.id.btn_submit).performClick();
		View step2 = form.findViewById(R.id.ll_step_2);
		// Step 2 showing is not enough on its own; the profile of the new session must also be
		// loaded.
		Flow.until(() -> step2.getVisibility() == View.VISIBLE && APController.getInstance().getUserInfo() != null);
	}

	private static ListView list(Activity a, int id) {
		// Returns the inner ListView, whose item clicks reach the activity's listener.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** A cell of the 3-column sales-table grid. */
	private static View cell(SellTableActivity table, int i) {
		ViewGroup grid = (ViewGroup) table.findViewById(R.id.gl_sell_table);
		// Row i / 3, column i % 3: index 4 is row 1, column 1.
		return ((ViewGroup) grid.getChildAt(i / 3)).getChildAt(i % 3);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int bg(View v, int id) {
		// The resource the background drawable was created from, so an icon can be matched by its
		// R.drawable id.
		return shadowOf(v.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
