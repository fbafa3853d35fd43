/*
 * Runs the settings jobs of a logged-in user: avatar from album or camera through crop and upload,
 * profile editing, password change and its form checks, cache size and clearing, the about page
 * and logout. Before each test the media lookup, the test server and a login are prepared and the
 * personal page is opened, and settings() reaches the settings screen from it. Results the app
 * expects from other activities are handed back with receiveResult, since Robolectric only records
 * started intents. Native graphics mode lets the tests draw, encode, decode and read real pixels.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.control.APController;
import cn.meldezo.app.control.activity.CompleteInfoActivity;
import cn.meldezo.app.control.activity.LoginActivity;
import cn.meldezo.app.control.activity.MyFavActivity;
import cn.meldezo.app.control.activity.PersonalActivity;
import cn.meldezo.app.control.activity.SetPwdActivity;
import cn.meldezo.app.control.activity.SettingActivity;
import cn.meldezo.app.control.dto.UserInfoRst;
import cn.meldezo.app.model.dao.GetPersonalInfoRequest;
import cn.meldezo.app.view.crop.CropImageActivity;
import cn.meldezo.app.view.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/** The settings jobs, from the personal page of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingJobsTest {

	private PersonalActivity personal;

	/**
	 * The personal page is opened last, after login, and stays open so tests can check how it
	 * changes after settings act.
	 */
	@Before
	public void logIn() {
		Flow.media();
		Flow.server();
		Flow.login();
		personal = Flow.open(PersonalActivity.class, new Intent());
	}

	private SettingActivity settings() {
		Flow.click(personal, R.id.ll_setting);
		return Flow.next(personal, SettingActivity.class);
	}

	@Test
	public void avatarFromAlbumOrCameraIsCroppedUploadedAndShown() throws Exception {
		SettingActivity setting = settings();
		// Album
		Flow.Media.picked = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/a.png"), 60, 40).getPath();
		album(setting);
		Intent toCrop = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(Flow.Media.picked, toCrop.getStringExtra("path"));
		// The first crop is cancelled, so nothing is uploaded and the camera path can run next
		// from the same screen.
		shadowOf(setting).receiveResult(toCrop, Activity.RESULT_CANCELED, null);

		// Camera: it writes where the app told it to
		Flow.click(setting, R.id.ll_avatar);
		pick(0);
		Intent camera = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// No camera runs here, so the photo is written at the output URI the app put in the intent
		// before the result is sent.
		File shot = photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 60, 40);
		shadowOf(setting).receiveResult(camera, Activity.RESULT_OK, null);
		toCrop = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(shot.getPath(), toCrop.getStringExtra("path"));
		// The crop screen is built from the intent settings asked for, run to the end, and its
		// result is passed back by hand, which starts the upload.
		CropImageActivity crop = Flow.open(CropImageActivity.class, toCrop);
		Flow.click(crop, R.id.ll_ok);
		Flow.until(crop::isFinishing);
		shadowOf(setting).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// After the success toast the latest dialog is no longer showing and the camera file has
		// been deleted.
		Flow.toast("头像更新成功");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(shot.exists());

		// The stored head picture URL lies under pic_url_prefix and equals what the server now
		// returns, so the app and the server agree on the new avatar.
		String url = APController.getInstance().getUserInfo().headPic;
		assertTrue(url.startsWith(setting.getString(R.string.pic_url_prefix)));
		assertEquals(url, profile().headPic);
		roundRed(setting);
		roundRed(personal);
	}

	@Test
	public void albumPictureGoneOrUploadFailedIsSaid() throws Exception {
		SettingActivity setting = settings();
		// With no file for the URI the album step ends in a toast and starts no crop, so the next
		// album call begins afresh.
		Flow.Media.picked = null; // the album no longer has it
		album(setting);
		assertEquals("图片没找到", ShadowToast.getTextOfLatestToast());

		Flow.Media.picked = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/b.png"), 60, 40).getPath();
		album(setting);
		Intent toCrop = shadowOf(setting).getNextStartedActivityForResult().intent;
		CropImageActivity crop = Flow.open(CropImageActivity.class, toCrop);
		Flow.click(crop, R.id.ll_ok);
		Flow.until(crop::isFinishing);
		// The upload address is changed only around the result delivery so this upload fails;
		// finally restores it because the property is JVM-wide.
		System.setProperty("stub.upload.url", "http://127.0.0.1:9/upload");
		try {
			shadowOf(setting).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
			Flow.toast("头像上传失败");
		} finally {
			System.clearProperty("stub.upload.url");
		}
		// The dialog is dismissed on failure as well as on success.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Album: the gallery answers with a media URI, which the app looks up for the file. */
	private static void album(SettingActivity setting) {
		// Item 1 of the sheet is the album and item 0 the camera.
		Flow.click(setting, R.id.ll_avatar);
		pick(1);
		Intent album = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// Every album test sends the same URI; which file it resolves to is set through picked.
		shadowOf(setting).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	/** Waits for the avatar to show the uploaded 40x40 red square, cut round. */
	private static void roundRed(Activity activity) {
		Flow.until(() -> {
			// (3,20) lies just inside the circle's left edge on the middle row and (20,20) at its
			// centre; both red also shows the blue bands of the 60x40 photo were cut away.
			Bitmap b = avatar(activity);
			return b != null && red(b.getPixel(3, 20)) && red(b.getPixel(20, 20));
		});
	}

	/** The avatar shown when it is a loaded 40x40 picture cut round (the default one is 48x48), else null. */
	private static Bitmap avatar(Activity activity) {
		Drawable d = ((ImageView) activity.findViewById(R.id.img_avatar)).getDrawable();
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		// Three checks pick out the uploaded picture: 40x40, which the 48x48 default is not, and a
		// transparent corner at (0,0), which the round cut leaves.
		return b != null && b.getWidth() == 40 && b.getHeight() == 40 && Color.alpha(b.getPixel(0, 0)) == 0 ? b : null;
	}

	@Test
	public void cropKeepsTheCentredSquare() throws Exception {
		// A 30x50 photo: side 30, red on rows 10 to 39, blue bands 10 high above and below; the
		// crop must keep the centred 30x30, so its rows 0 and 29 are red, while a crop taken from
		// the top would start in blue.
		File src = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/b.png"), 30, 50);
		CropImageActivity crop = Flow.open(CropImageActivity.class, new Intent().putExtra("path", src.getPath()));
		Flow.click(crop, R.id.ll_ok);
		Flow.until(crop::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		File out = new File(shadowOf(crop).getResultIntent().getStringExtra("path"));
		// The cropped file is written into CommonConst.FILE_PIC_SCREENSHOT, not beside the source.
		assertEquals(CommonConst.FILE_PIC_SCREENSHOT, out.getParentFile());
		Bitmap b = BitmapFactory.decodeFile(out.getPath());
		assertEquals(30, b.getWidth());
		assertEquals(30, b.getHeight());
		assertTrue(red(b.getPixel(15, 0)) && red(b.getPixel(15, 29)));
	}

	/** Writes a w x h PNG: a red centred square, blue bands beside it. */
	private static File photo(File f, int w, int h) throws Exception {
		// side is the shorter edge and the loops fill [(w-side)/2, (w+side)/2) on each axis; for
		// 60x40, side 40, x runs 10 to 49 and y 0 to 39, leaving blue bands 10 wide on the left
		// and right.
		int side = Math.min(w, h);
		Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		for (int x = (w - side) / 2; x < (w + side) / 2; x++) {
			for (int y = (h - side) / 2; y < (h + side) / 2; y++) {
				photo.setPixel(x, y, Color.RED);
			}
		}
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// PNG is lossless, so the colours read back after decoding are the ones written.
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	private static boolean red(int c) {
		// Loose bounds let pixels blended by scaling still count as red, while pure blue (red 0,
		// blue 255) never does.
		return Color.red(c) > 200 && Color.blue(c) < 60;
	}

	@Test
	public void profileIsEditedAndShown() {
		SettingActivity setting = settings();
		Flow.click(setting, R.id.ll_complete_info);
		CompleteInfoActivity info = Flow.next(setting, CompleteInfoActivity.class);
		assertEquals("李先生", Flow.text(info, R.id.et_nick_name));
		assertEquals("13907710001", Flow.text(info, R.id.tv_phone_num));
		Flow.click(info, R.id.ll_sex);
		// Item 1 of the sex sheet is 女, which the server stores as "1".
		pick(1);
		assertEquals("女", Flow.text(info, R.id.tv_sex));
		// A nickname of a single space is refused like an empty one.
		Flow.type(info, R.id.et_nick_name, " ");
		Flow.click(info, R.id.ll_ok);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

		Flow.type(info, R.id.et_nick_name, "李女士");
		Flow.type(info, R.id.et_age, "30");
		Flow.click(info, R.id.ll_ok);
		Flow.toast("完善资料提交成功");
		// The values are read back from the server rather than the form, and the personal page
		// shows the new name.
		UserInfoRst saved = profile();
		assertEquals("李女士", saved.userName);
		assertEquals("1", saved.userSex);
		assertEquals("30", saved.userAge);
		assertEquals("李女士", Flow.text(personal, R.id.tv_user_name));
	}

	@Test
	public void passwordIsChangedAndLogsIn() {
		SettingActivity setting = settings();
		Flow.click(setting, R.id.ll_set_pwd);
		SetPwdActivity pwd = Flow.next(setting, SetPwdActivity.class);
		// A wrong old password passes every form check, so the refusal comes from the server as a
		// toast.
		password(pwd, "654321", "abc_123", "abc_123");
		Flow.toast("原密码错误");

		password(pwd, "123456", "abc_123", "abc_123");
		// Success shows a dialog rather than a toast and empties all three fields; concatenating
		// them lets one assert cover all three.
		Flow.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("密码修改成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
		assertEquals("", Flow.text(pwd, R.id.et_old_pwd) + Flow.text(pwd, R.id.et_new_pwd) + Flow.text(pwd, R.id.et_cfm_pwd));

		// Logging in with the new password must succeed, which shows the server stored it; the
		// login screen finishes on success.
		LoginActivity login = Flow.open(LoginActivity.class, new Intent());
		Flow.type(login, R.id.et_phone_num, "13907710001");
		Flow.type(login, R.id.et_password, "abc_123");
		Flow.click(login, R.id.btn_login);
		Flow.until(login::isFinishing);
	}

	@Test
	public void passwordFormChecksInOrder() {
		// Each row breaks one rule and expects the toast of the first failing check, in order: old
		// present, new present, new format, confirmation present, confirmation format, then
		// equality; row 5 ("abc") shows the confirmation's format is checked before the mismatch.
		// All three fields are retyped every time, so no earlier value carries over.
		SetPwdActivity pwd = Flow.open(SetPwdActivity.class, new Intent());
		String[][] cases = {
				{ "", "abc_123", "abc_123", "请输入原密码" },
				{ "123456", "", "abc_123", "请输入新密码" },
				{ "123456", "abc-123", "abc-123", "密码只能是6-16位的数字，字母或下划线" },
				{ "123456", "abc_123", "", "请输入确认密码" },
				{ "123456", "abc_123", "abc", "密码只能是6-16位的数字，字母或下划线" },
				{ "123456", "abc_123", "abc_124", "两次密码不一致" } };
		for (String[] c : cases) {
			password(pwd, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
	}

	private static void password(SetPwdActivity pwd, String old, String pw, String cfm) {
		Flow.type(pwd, R.id.et_old_pwd, old);
		Flow.type(pwd, R.id.et_new_pwd, pw);
		Flow.type(pwd, R.id.et_cfm_pwd, cfm);
		Flow.click(pwd, R.id.ll_ok);
	}

	@Test
	public void cacheSizeIsShownAndCleared() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// The avatar is waited for first, so its load has finished before the files below are
		// added and counted.
		Flow.until(() -> avatar(personal) != null);
		// 1 MiB in cache plus 0.5 MiB in screenshot: 1048576 + 524288 = 1572864 bytes, shown with
		// two decimals as 1.50.
		write(new File(root, "yourfsd/cache/a"), 1024 * 1024);
		write(new File(root, "yourfsd/screenshot/b"), 512 * 1024);
		SettingActivity setting = settings();
		assertEquals("1.50", Flow.text(setting, R.id.tv_cache));
		Flow.click(setting, R.id.ll_clean_cache);
		// Item 0 of the sheet confirms the clearing; both folders are removed, not just emptied.
		pick(0);
		assertEquals("0", Flow.text(setting, R.id.tv_cache));
		assertFalse(new File(root, "yourfsd/cache").exists());
		assertFalse(new File(root, "yourfsd/screenshot").exists());
		// Pictures still load afterwards, and the cleared folder is filled again
		PersonalActivity again = Flow.open(PersonalActivity.class, new Intent());
		Flow.until(() -> avatar(again) != null);
		assertTrue(new File(root, "yourfsd/cache").list().length > 0);
	}

	@Test
	public void cacheSizeIsReadInACommaLocale() throws Exception {
		Locale before = Locale.getDefault();
		// The size text follows the default locale's decimal separator, so Germany gives 1,00 for
		// 1 MiB; the default is restored in finally because it is JVM-wide.
		Locale.setDefault(Locale.GERMANY);
		try {
			write(new File(Environment.getExternalStorageDirectory(), "yourfsd/screenshot/a"), 1024 * 1024);
			assertEquals("1,00", Flow.text(settings(), R.id.tv_cache));
		} finally {
			Locale.setDefault(before);
		}
	}

	private static void write(File f, int size) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// Only the length counts toward the cache size, so zeroed bytes are enough.
		out.write(new byte[size]);
		out.close();
	}

	@Test
	public void aboutOpensTheAboutPage() {
		SettingActivity setting = settings();
		Flow.click(setting, R.id.ll_about);
		WebViewActivity web = Flow.next(setting, WebViewActivity.class);
		assertTrue(Flow.text(web, R.id.tv_title).startsWith("关于"));
		assertEquals(setting.getString(R.string.about_us_url),
				shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl());
	}

	@Test
	public void logoutClearsTheSession() {
		SettingActivity setting = settings();
		Flow.click(setting, R.id.btn_logout);
		assertTrue(setting.isFinishing());
		// Logout resets the stored session: user id back to -1, an empty token and no user info.
		assertEquals("-1", APController.getInstance().getLoginUserId());
		assertEquals("", APController.getInstance().getAuthToken());
		assertNull(APController.getInstance().getUserInfo());
		// The personal page, still open beneath settings, switches to its logged-out layout.
		assertEquals("登录", Flow.text(personal, R.id.tv_title));
		assertEquals(View.VISIBLE, personal.findViewById(R.id.ll_no_login).getVisibility());
		assertEquals(View.GONE, personal.findViewById(R.id.ll_personal_info_1).getVisibility());
		Flow.click(personal, R.id.ll_fav);
		MyFavActivity fav = Flow.next(personal, MyFavActivity.class);
		// Favourites needs a login, so it starts LoginActivity; the check waits, as that start may
		// come after the screen is built.
		Flow.until(() -> {
			Intent next = shadowOf(fav).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
		});
	}

	/** Taps an item of the sheet the screen shows. */
	private static void pick(int item) {
		// The sheet is the latest dialog shown; the click goes to its list at the given position
		// with that position as id.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.content_list);
		list.performItemClick(list.getChildAt(item), item, item);
		// Idling the main looper runs what the click posted, so callers can check the outcome at
		// once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user's profile as the server now gives it (dataType 16). */
	private static UserInfoRst profile() {
		// A one-element array lets the handler's callback store the reply; the callback runs on
		// the main looper, and until polls got[0] until it is set.
		UserInfoRst[] got = new UserInfoRst[1];
		Handler handler = new Handler(Looper.getMainLooper(), msg -> {
			got[0] = (UserInfoRst) msg.obj;
			return true;
		});
		new GetPersonalInfoRequest(APController.getInstance(), handler, 1)
				.post(APController.getInstance().getString(R.string.uics_url));
		Flow.until(() -> got[0] != null);
		return got[0];
	}
}
