/*
 * Drives the registration, login and password-reset forms through one helper, check. It types a
 * value into every field, taps a button, and asserts both the toast and which field ends up
 * focused. Within each test the cases run in sequence on one activity and refill every field, so
 * earlier input never leaks into a later case. Their order follows the forms' validation order:
 * each case passes the earlier checks and fails the next one.
 */
package cn.meldezo.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import cn.meldezo.app.control.activity.LoginActivity;
import cn.meldezo.app.control.activity.RegistActivity;
import cn.meldezo.app.control.activity.ResetPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The input checks of the account forms, each case once, in the order the code makes them. */
@RunWith(RobolectricTestRunner.class)
public class AccountFormsTest {

	private static final String BAD_PW = "密码只能是6-16位的数字，字母或下划线";

	@Test
	public void registerChecks() {
		RegistActivity a = Flow.open(RegistActivity.class, new Intent());
		int[] fields = {R.id.et_phone_num, R.id.et_password, R.id.et_cfm_pwd, R.id.et_verify_code};
		check(a, R.id.tv_get_verify_code, fields, "请输入手机号码", 0, "", "", "", "");
		check(a, R.id.tv_get_verify_code, fields, "请输入正确的手机号码", 0, "2390771000", "", "", "");
		check(a, R.id.btn_regist, fields, "请输入手机号码", 0, "", "", "", "");
		check(a, R.id.btn_regist, fields, "请输入正确的手机号码", 0, "1390771000", "", "", "");
		// A password made of a single space is expected to count as missing, not as malformed.
		check(a, R.id.btn_regist, fields, "请输入密码", 1, "13907719999", " ", "", "");
		check(a, R.id.btn_regist, fields, BAD_PW, 1, "13907719999", "abc12", "", "");
		check(a, R.id.btn_regist, fields, "请输入确认密码", 2, "13907719999", "abc_123", "", "");
		check(a, R.id.btn_regist, fields, BAD_PW, 2, "13907719999", "abc_123", "abc-123", "");
		// The passwords differ here, but the code is empty, so the code check must fire before the
		// match check.
		check(a, R.id.btn_regist, fields, "请输入验证码", 3, "13907719999", "abc_123", "abc_124", "");
		check(a, R.id.btn_regist, fields, "两次密码不一致", 1, "13907719999", "abc_123", "abc_124", "123456");
		// Every field is valid, so only the unchecked agreement box remains, and that failure
		// leaves the focus where it was.
		check(a, R.id.btn_regist, fields, "请阅读并同意服务协议", -1, "13907719999", "abc_123", "abc_123", "123456");
		assertEquals(false, ((CheckBox) a.findViewById(R.id.chk_accept)).isChecked());
	}

	@Test
	public void loginChecks() {
		LoginActivity a = Flow.open(LoginActivity.class, new Intent());
		int[] fields = {R.id.et_phone_num, R.id.et_password};
		check(a, R.id.btn_login, fields, "请输入手机号码", 0, " ", "123456");
		check(a, R.id.btn_login, fields, "请输入正确的手机号码", 0, "139077100011", "123456");
		check(a, R.id.btn_login, fields, "请输入密码", 1, "13907710001", "");
	}

	@Test
	public void resetPasswordChecks() {
		ResetPwdActivity a = Flow.open(ResetPwdActivity.class, new Intent());
		int[] fields = {R.id.et_phone_num, R.id.et_verify_code, R.id.et_password, R.id.et_cfm_pwd};
		check(a, R.id.tv_get_verify_code, fields, "请输入手机号码", 0, "", "", "", "");
		check(a, R.id.tv_get_verify_code, fields, "请输入正确的手机号码", 0, "1390771000a", "", "", "");
		check(a, R.id.btn_ok, fields, "请输入手机号码", 0, "", "", "", "");
		check(a, R.id.btn_ok, fields, "请输入正确的手机号码", 0, "12345", "", "", "");
		check(a, R.id.btn_ok, fields, "请输入验证码", 1, "13907710001", "", "", "");
		check(a, R.id.btn_ok, fields, "请输入密码", 2, "13907710001", "123456", "", "");
		check(a, R.id.btn_ok, fields, BAD_PW, 2, "13907710001", "123456", "a1234567890123456", "");
		check(a, R.id.btn_ok, fields, "请输入确认密码", 3, "13907710001", "123456", "new_pw1", "");
		check(a, R.id.btn_ok, fields, BAD_PW, 3, "13907710001", "123456", "new_pw1", "new pw1");
		check(a, R.id.btn_ok, fields, "两次密码不一致", 2, "13907710001", "123456", "new_pw1", "new_pw2");
	}

	/** Fills the fields, taps the button and expects the toast, the focus on fields[focus] (-1: unchanged). */
	private static void check(Activity a, int button, int[] fields, String toast, int focus, String... values) {
		// Focus starts on the last field, so focus anywhere else afterwards proves the form moved
		// it; cases passing -1 expect it to stay on the last field.
		a.findViewById(fields[fields.length - 1]).requestFocus();
		for (int i = 0; i < fields.length; i++) {
			Flow.type(a, fields[i], values[i]);
		}
		// Clears earlier toasts so the assertion sees only a toast raised by this click.
		ShadowToast.reset();
		Flow.click(a, button);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(focus < 0 ? fields[fields.length - 1] : fields[focus], a.getWindow().getDecorView().findFocus().getId());
	}
}
