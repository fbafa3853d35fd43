/*
 * Runs the account flows end to end against StandInServer. Each test reaches the personal page
 * from a freshly launched home screen, then registers, logs in, resets a password, browses or logs
 * out. Along the way it checks the toasts, the views and the session held by APController.
 * Flow.server() runs before every test, and two tests call StandInServer.reset() mid-test so that
 * the server refuses the session the app still holds. A logged-out APController reports "-1" as
 * the user id, which the assertions compare against.
 */
package cn.meldezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.meldezo.app.control.APController;
import cn.meldezo.app.control.activity.HomeActivity;
import cn.meldezo.app.control.activity.LoginActivity;
import cn.meldezo.app.control.activity.MyActivityActivity;
import cn.meldezo.app.control.activity.MyCommentActivity;
import cn.meldezo.app.control.activity.MyFavActivity;
import cn.meldezo.app.control.activity.MyOrderActivity;
import cn.meldezo.app.control.activity.PersonalActivity;
import cn.meldezo.app.control.activity.RegistActivity;
import cn.meldezo.app.control.activity.ResetPwdActivity;
import cn.meldezo.app.control.activity.SettingActivity;
import cn.meldezo.app.control.dto.UserInfoRst;
import cn.meldezo.app.view.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The account jobs, each from the side menu → personal, through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * An account the server already knows: it is refused as a new registration, and it logs in
	 * with 123456 as user U001.
	 */
	private static final String DEMO = "13907710001";

	@Before
	public void setUp() {
		Flow.server();
	}

	@Test
	public void registerWithCodeLogsTheNewUserIn() throws Exception {
		PersonalActivity personal = personal();
		Flow.click(personal, R.id.btn_regist);
		RegistActivity regist = Flow.next(personal, RegistActivity.class);

		Flow.click(regist, R.id.tv_accept);
		WebViewActivity page = Flow.next(regist, WebViewActivity.class);
		// Only the ending is fixed, so any prefix before the agreement name passes.
		assertTrue(Flow.text(page, R.id.tv_title).endsWith("服务协议"));
		assertEquals(regist.getString(R.string.service_proxy_url),
				shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());

		// A phone already registered gets no code
		Flow.type(regist, R.id.et_phone_num, DEMO);
		Flow.click(regist, R.id.tv_get_verify_code);
		Flow.toast("该手机号码已注册，请直接登录");

		String tel = "13907719999";
		Flow.type(regist, R.id.et_phone_num, tel);
		Flow.click(regist, R.id.tv_get_verify_code);
		Flow.toast("短信验证已发送，请注意查收");
		// One second after sending, the button shows 59 seconds left and is disabled.
		Flow.elapse(1000);
		assertEquals("重新发送(59)", Flow.text(regist, R.id.tv_get_verify_code));
		assertFalse(regist.findViewById(R.id.tv_get_verify_code).isEnabled());
		// Past the 60-second countdown, the button is back to its idle text and enabled.
		Flow.elapse(61000);
		assertEquals("验证码", Flow.text(regist, R.id.tv_get_verify_code));
		assertTrue(regist.findViewById(R.id.tv_get_verify_code).isEnabled());

		String code = StandInServer.sentCode(tel, "0");
		Flow.type(regist, R.id.et_password, "abc_123");
		Flow.type(regist, R.id.et_cfm_pwd, "abc_123");
		// A leading 0 makes the code wrong, so the server must refuse it before the right code is
		// tried.
		Flow.type(regist, R.id.et_verify_code, "0" + code);
		((CheckBox) regist.findViewById(R.id.chk_accept)).setChecked(true);
		Flow.click(regist, R.id.btn_regist);
		Flow.toast("验证码错误或已失效");

		Flow.type(regist, R.id.et_verify_code, code);
		Flow.click(regist, R.id.btn_regist);
		// A successful registration closes the form; the session and profile are checked only
		// after that.
		Flow.until(regist::isFinishing);
		APController app = APController.getInstance();
		assertFalse("-1".equals(app.getLoginUserId()));
		assertFalse(app.getAuthToken().isEmpty());
		assertEquals(tel, app.getUserInfo().telenetNum);
		// The personal page must pick up the new login without being reopened.
		Flow.until(() -> tel.equals(Flow.text(personal, R.id.tv_user_name)));
		assertEquals(View.GONE, personal.findViewById(R.id.ll_no_login).getVisibility());
	}

	@Test
	public void loginWithRightPasswordOnly() throws Exception {
		PersonalActivity personal = personal();
		assertEquals(View.VISIBLE, personal.findViewById(R.id.ll_no_login).getVisibility());
		Flow.click(personal, R.id.btn_login);
		LoginActivity login = Flow.next(personal, LoginActivity.class);
		Flow.type(login, R.id.et_phone_num, DEMO);
		// One digit too many; the right password is 123456.
		Flow.type(login, R.id.et_password, "1234567");
		Flow.click(login, R.id.btn_login);
		Flow.toast("密码错误");
		// A refused login must leave the session logged out.
		assertEquals("-1", APController.getInstance().getLoginUserId());

		Flow.type(login, R.id.et_password, "123456");
		Flow.click(login, R.id.btn_login);
		Flow.until(login::isFinishing);
		assertEquals("U001", APController.getInstance().getLoginUserId());
		assertEquals("李先生", APController.getInstance().getUserInfo().userName);
		Flow.until(() -> "李先生".equals(Flow.text(personal, R.id.tv_user_name)));
		assertEquals("我的", Flow.text(personal, R.id.tv_title));
	}

	@Test
	public void resetPasswordReplacesTheOldOne() throws Exception {
		PersonalActivity personal = personal();
		Flow.click(personal, R.id.btn_login);
		LoginActivity login = Flow.next(personal, LoginActivity.class);
		Flow.click(login, R.id.tv_reset_pwd);
		ResetPwdActivity reset = Flow.next(login, ResetPwdActivity.class);
		Flow.type(reset, R.id.et_phone_num, DEMO);
		Flow.click(reset, R.id.tv_get_verify_code);
		Flow.toast("短信验证已发送，请注意查收");
		Flow.type(reset, R.id.et_verify_code, StandInServer.sentCode(DEMO, "2"));
		Flow.type(reset, R.id.et_password, "new_pw1");
		Flow.type(reset, R.id.et_cfm_pwd, "new_pw1");
		Flow.click(reset, R.id.btn_ok);
		Flow.toast("密码重置成功");
		// A successful reset closes the reset form and returns to the login form, which is still
		// open underneath.
		Flow.until(reset::isFinishing);

		Flow.type(login, R.id.et_phone_num, DEMO);
		Flow.type(login, R.id.et_password, "123456");
		Flow.click(login, R.id.btn_login);
		// After the reset, the old password no longer works.
		Flow.toast("密码错误");
		Flow.type(login, R.id.et_password, "new_pw1");
		Flow.click(login, R.id.btn_login);
		Flow.until(login::isFinishing);
		assertEquals("U001", APController.getInstance().getLoginUserId());
	}

	@Test
	public void personalPageShowsRefreshesAndFollowsTheSession() throws Exception {
		Flow.login();
		UserInfoRst stale = APController.getInstance().getUserInfo();
		// Stores a changed name locally so the test can tell a refreshed profile from the cached
		// one.
		stale.userName = "旧名";
		APController.getInstance().setUserInfo(stale);
		PersonalActivity personal = personal();
		// The page must replace the local name with the one the server returns.
		Flow.until(() -> "李先生".equals(Flow.text(personal, R.id.tv_user_name)));
		assertEquals("李先生", APController.getInstance().getUserInfo().userName);
		ImageView avatar = (ImageView) personal.findViewById(R.id.img_avatar);
		// The served 40 x 40 picture, drawn into a new bitmap through the round mask
		Flow.until(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 40);
		Bitmap round = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		assertTrue(shadowOf(round).getDescription().contains("taken from Rect(0, 0 - 40, 40)"));

		int[] entries = {R.id.ll_order, R.id.ll_activity, R.id.ll_fav, R.id.ll_comment, R.id.ll_setting};
		Class<?>[] screens = {MyOrderActivity.class, MyActivityActivity.class, MyFavActivity.class, MyCommentActivity.class, SettingActivity.class};
		for (int i = 0; i < entries.length; i++) {
			personal.findViewById(entries[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// screen its own tap started.
			assertEquals(screens[i].getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
		}

		// Log out in the settings
		personal.findViewById(R.id.ll_setting).performClick();
		SettingActivity setting = Flow.next(personal, SettingActivity.class);
		Flow.click(setting, R.id.btn_logout);
		// Logging out in the settings must switch the still-open personal page to its logged-out
		// layout.
		Flow.until(() -> personal.findViewById(R.id.ll_no_login).getVisibility() == View.VISIBLE);
		assertEquals("登录", Flow.text(personal, R.id.tv_title));
		assertEquals(View.GONE, personal.findViewById(R.id.ll_personal_info_2).getVisibility());
	}

	@Test
	public void refreshRefusedLogsOutOnThePage() throws Exception {
		Flow.login();
		StandInServer.reset();
		PersonalActivity personal = personal();
		// Right after opening, the page shows the cached name; the refused refresh arrives later.
		assertEquals("李先生", Flow.text(personal, R.id.tv_user_name));
		Flow.toast("登录已失效，请重新登录");
		Flow.until(() -> personal.findViewById(R.id.ll_no_login).getVisibility() == View.VISIBLE);
		assertEquals("-1", APController.getInstance().getLoginUserId());
		// The refusal clears both the user id and the cached profile.
		assertNull(APController.getInstance().getUserInfo());
	}

	@Test
	public void expiredSessionOpensLogin() throws Exception {
		Flow.login();
		PersonalActivity personal = personal();
		Flow.until(() -> "李先生".equals(Flow.text(personal, R.id.tv_user_name)));
		// The reset comes after the page has loaded, so only the favorites request meets the
		// refused session.
		StandInServer.reset();
		personal.findViewById(R.id.ll_fav).performClick();
		MyFavActivity fav = Flow.next(personal, MyFavActivity.class);
		// peekNextStartedActivity leaves the intent queued, so Flow.next can still read it as the
		// login screen.
		Flow.until(() -> shadowOf(fav).peekNextStartedActivity() != null);
		Flow.next(fav, LoginActivity.class);
	}

	/**
	 * Opens the side menu on a newly launched home screen and taps its personal entry.
	 */
	private static PersonalActivity personal() throws Exception {
		HomeActivity home = Flow.launch();
		Flow.click(home, R.id.ll_menu);
		Flow.click(home, R.id.ll_personal);
		return Flow.next(home, PersonalActivity.class);
	}
}
