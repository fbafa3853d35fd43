/*
 * Runs the house-comment features end to end under Robolectric: the detail screen's comment tab,
 * the full paged list, writing a comment with and without login, attaching camera and album
 * pictures, and the checks on text and picture count. Tests that need replies start from
 * Flow.server(). They reach each screen through Flow's clicks and next(), and wait for replies
 * with Flow.until. The private helpers at the end open the picture sheet, feed album results, hand
 * a finished child's result back to its starter, and post raw requests to the server to add or
 * read comments without going through the app's screens.
 */
package cn.meldezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.meldezo.app.common.cache.FileCache;
import cn.meldezo.app.control.APController;
import cn.meldezo.app.control.activity.CommentActivity;
import cn.meldezo.app.control.activity.CommentListActivity;
import cn.meldezo.app.control.activity.DetailActivity;
import cn.meldezo.app.control.activity.LoginActivity;
import cn.meldezo.app.control.dto.CommentItemDto;
import cn.meldezo.app.view.DispPicsActivity;
import cn.meldezo.app.view.ViewPhotoActivity;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

/** The comment jobs: top comments, all comments, writing, pictures; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

	@Test
	public void commentTabShowsTopThree() throws Exception {
		// The counts below expect the seed's four comments, so the server is reset to its seed
		// first.
		Flow.server();
		DetailActivity detail = Flow.house(Flow.launch(), 0);
		// openTab returns the tab's row container only once the first reply has filled it.
		LinearLayout rows = openTab(detail);
		// Only three of the four seeded comments are shown on the tab; the count label checked
		// below holds the total of four.
		assertEquals(3, rows.getChildCount());
		View row = rows.getChildAt(0);
		assertEquals("陈女士", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("样板房看过了，户型方正，采光很好，就是周边还在施工。", ((TextView) row.findViewById(R.id.tv_user_comment)).getText().toString());
		// The picture strip has one thumbnail per image the comment carries: two for the first row
		// and none for the second.
		assertEquals(2, ((LinearLayout) row.findViewById(R.id.attr_pic)).getChildCount());
		assertEquals(0, ((LinearLayout) rows.getChildAt(1).findViewById(R.id.attr_pic)).getChildCount());
		assertEquals("4", Flow.text(detail, R.id.tv_housing_comment_cnt));
		ImageView avatar = (ImageView) row.findViewById(R.id.img_user_avatar);
		// The avatar is loaded off the main thread, so the wait ends only when the image view
		// holds a decoded bitmap.
		Flow.until(() -> avatar.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void allCommentsPageAndThumbnailOpensViewer() throws Exception {
		Flow.server();
		DetailActivity detail = Flow.house(Flow.launch(), 0);
		openTab(detail);
		Flow.click(detail, R.id.ll_all_list);
		// Flow.next consumes the intent the detail started and builds CommentListActivity from it,
		// extras included.
		CommentListActivity list = Flow.next(detail, CommentListActivity.class);
		// rows() leaves the list's header rows out, so 4 matches the seed's comment count.
		Flow.until(() -> Flow.rows(list, R.id.lv_comment) == 4);
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_comment)).getRefreshableView();
		LinearLayout pics = (LinearLayout) lv.getChildAt(1).findViewById(R.id.attr_pic);
		// The thumbnail's tag is filled with the cached file's path once the download is done;
		// tapping before then would not test the cached path.
		Flow.until(() -> !"".equals(pics.getChildAt(1).getTag()));
		pics.getChildAt(1).performClick();
		DispPicsActivity disp = Flow.next(list, DispPicsActivity.class);
		// The viewer opens on the page of the tapped thumbnail, here index 1.
		assertEquals(1, ((ViewPager) disp.findViewById(R.id.vp_pics)).getCurrentItem());
		// Opened from the comment list, the viewer hides its operation bar; the edit mode used by
		// the writing screen is tested separately.
		assertEquals(View.GONE, disp.findViewById(R.id.rl_operation).getVisibility());
		String path = (String) pics.getChildAt(1).getTag();
		// The tag path must lie under FileCache's directory and name an existing file, so the
		// viewer is shown a file on disk.
		assertTrue(path.startsWith(FileCache.getCacheDir()) && new File(path).isFile());

		// 11 more comments make 15: a full page of 10, then a short one of 5
		Flow.login();
		for (int i = 1; i <= 11; i++) {
			// Posting straight to the server numbers the contents 1 to 11, so number 11 is the
			// newest and should head the list.
			post("8", "{\"userId\":\"" + APController.getInstance().getLoginUserId() + "\",\"authToken\":\""
					+ APController.getInstance().getAuthToken() + "\",\"houseCode\":\"H001\",\"assertContent\":\"第" + i + "条新评价内容\"}");
		}
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.lv_comment);
		// A pull-down reloads from the first page; at a page size of 10 only 10 of the 15 comments
		// come back.
		assertTrue(ptr.pullDownToRefresh());
		Flow.until(() -> Flow.rows(list, R.id.lv_comment) == 10);
		assertEquals("第11条新评价内容", Flow.<CommentItemDto>item(list, R.id.lv_comment, 0).assertContent);
		// A pull-up appends the next page: 15 − 10 = 5 more rows.
		assertTrue(ptr.pullUpToRefresh());
		Flow.until(() -> Flow.rows(list, R.id.lv_comment) == 15);
		// Index 14 is the last of 15 and holds the oldest seeded comment.
		assertEquals("期待精装交付，希望物业靠谱。", Flow.<CommentItemDto>item(list, R.id.lv_comment, 14).assertContent);
		// A page shorter than 10 ends the paging, so a further pull-up is refused.
		assertFalse(ptr.pullUpToRefresh());
	}

	@Test
	public void writeNeedsLoginThenSubmitsAndBothListsReload() throws Exception {
		Flow.server();
		DetailActivity detail = Flow.house(Flow.launch(), 0);
		LinearLayout rows = openTab(detail);
		// Without a login the tap starts LoginActivity instead of the writing screen.
		Flow.click(detail, R.id.ll_comment);
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The login runs through a separate LoginActivity; the one started just above is never
		// built.
		Flow.login();
		Flow.click(detail, R.id.ll_all_list);
		CommentListActivity list = Flow.next(detail, CommentListActivity.class);
		Flow.until(() -> Flow.rows(list, R.id.lv_comment) == 4);

		Flow.click(list, R.id.ll_comment);
		CommentActivity write = Flow.next(list, CommentActivity.class);
		// The text is padded with spaces, and the stored comment is expected without them.
		Flow.type(write, R.id.et_content, "  交通方便，值得一看  ");
		Flow.click(write, R.id.ll_release);
		// The writing screen finishes only after the server has accepted the comment.
		Flow.until(write::isFinishing);
		// The list reloads by itself after the write: 4 seeded comments plus the new one make 5.
		Flow.until(() -> Flow.rows(list, R.id.lv_comment) == 5);
		CommentItemDto first = Flow.item(list, R.id.lv_comment, 0);
		// The author name comes from the logged-in account, not from anything typed on this
		// screen.
		assertEquals("李先生", first.assertUserName);
		assertEquals("交通方便，值得一看", first.assertContent);
		// The detail screen refreshes as well. Its count becomes 5, and the container captured
		// before writing is refilled, so its row 0 now holds the new comment.
		Flow.until(() -> "5".equals(Flow.text(detail, R.id.tv_housing_comment_cnt)));
		assertEquals("交通方便，值得一看", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_user_comment)).getText().toString());
	}

	@Test
	public void picturesFromCameraAndAlbumUploadWithTheComment() throws Exception {
		Flow.server();
		DetailActivity detail = Flow.house(Flow.launch(), 0);
		LinearLayout rows = openTab(detail);
		Flow.login();
		Flow.click(detail, R.id.ll_comment);
		CommentActivity write = Flow.next(detail, CommentActivity.class);
		// The camera and album need mounted storage and a provider under MediaStore's authority,
		// so media() must run before the sheet is used.
		Flow.media();
		LinearLayout attr = (LinearLayout) write.findViewById(R.id.attr_pic);

		// Camera: the app names the file; the camera writes it; the photo is confirmed
		Intent camera = choose(write, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes a picture to the EXTRA_OUTPUT path, taking the camera's part.
		Files.copy(Paths.get("stubs/server/pics/comment.png"), Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
		// The result carries no data intent, so the app has to read the file it named itself.
		shadowOf(write).receiveResult(camera, Activity.RESULT_OK, null);
		// A photo from the camera is shown for confirmation before it is attached.
		ViewPhotoActivity photo = Flow.next(write, ViewPhotoActivity.class);
		Flow.click(photo, R.id.ll_ok);
		// The confirmation screen's result reaches the writing screen only when answer forwards
		// it.
		answer(write, photo);
		assertEquals(1, attr.getChildCount());
		// Once the photo is attached, the test expects the camera's output file to have been
		// deleted.
		assertFalse(new File(out.getPath()).exists());
		// Album: a gallery hands back a content URI, a file manager a file URI
		album(write, true);
		album(write, false);
		// One camera picture and two album pictures make 3.
		assertEquals(3, attr.getChildCount());

		// Edit mode at the last picture: delete it, the dot moves to the new last one
		attr.getChildAt(2).performClick();
		DispPicsActivity disp = Flow.next(write, DispPicsActivity.class);
		Flow.click(disp, R.id.img_delete);
		// Deletion asks for confirmation first, and the dialog's positive button confirms it.
		Dialog question = ShadowDialog.getLatestDialog();
		question.findViewById(R.id.tv_dialog_positive).performClick();
		LinearLayout dots = (LinearLayout) disp.findViewById(R.id.ll_page_indicator);
		// Two pictures remain, and the on dot moves to index 1, the new last page.
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.page_indicator_on, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		Flow.click(disp, R.id.img_return);
		// Returning hands the shortened list back, and the writing screen drops the deleted
		// thumbnail.
		answer(write, disp);
		assertEquals(2, attr.getChildCount());

		Flow.type(write, R.id.et_content, "实拍样板房两张照片");
		Flow.click(write, R.id.ll_release);
		Flow.until(write::isFinishing);
		// Page size 1 from page 1 reads back only the newest comment, the one just released.
		JSONObject c = new JSONObject(post("7", "{\"houseCode\":\"H001\",\"pageBegin\":1,\"pageSize\":1}"))
				.getJSONObject("responseData").getJSONArray("houseAssertInfos").getJSONObject(0);
		String prefix = write.getString(R.string.pic_url_prefix);
		// Each uploaded picture is stored as a URL under the app's prefix; only two pictures
		// remained, so the third slot is empty.
		assertTrue(c.getString("assertImage1").startsWith(prefix) && c.getString("assertImage2").startsWith(prefix));
		assertEquals("", c.getString("assertImage3"));
		// The detail tab reloads on its own after the release.
		Flow.until(() -> "实拍样板房两张照片".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_user_comment)).getText().toString()));
		LinearLayout thumbs = (LinearLayout) rows.getChildAt(0).findViewById(R.id.attr_pic);
		assertEquals(2, thumbs.getChildCount());
		Flow.until(() -> !"".equals(thumbs.getChildAt(1).getTag()));
	}

	@Test
	public void releaseChecksTheTrimmedText() {
		Flow.server();
		// The writing screen is opened directly with the house_code extra that the detail would
		// pass.
		CommentActivity write = Flow.open(CommentActivity.class, new Intent().putExtra("house_code", "H001"));
		// Each pair holds the typed text and the toast it should raise. The text is trimmed before
		// its length is checked, so "   " counts as empty, and " 一二三四五 " is five characters, one
		// short of six.
		String[][] cases = {{"", "说点什么吧"}, {"   ", "说点什么吧"}, {"一二三四五", "请至少输入6个汉字"}, {" 一二三四五 ", "请至少输入6个汉字"}};
		for (String[] c : cases) {
			Flow.type(write, R.id.et_content, c[0]);
			Flow.click(write, R.id.ll_release);
			// The typed text is the assertion message, so a failure names its case.
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			// No progress dialog means nothing was sent.
			assertNull(ShadowDialog.getLatestDialog());
		}
		Flow.type(write, R.id.et_content, "一二三四五六");
		Flow.click(write, R.id.ll_release);
		// Six characters pass the check, and the progress dialog opens.
		assertNotNull(ShadowDialog.getLatestDialog()); // "评论提交中...", closed again by the reply
	}

	@Test
	public void albumPictureGoneOrUploadFailedIsSaid() throws Exception {
		Flow.server();
		Flow.login();
		CommentActivity write = Flow.open(CommentActivity.class, new Intent().putExtra("house_code", "H001"));
		Flow.media();
		Intent pick = choose(write, 1);
		// With picked null, the provider's query returns no row, so the content URI resolves to
		// nothing.
		Flow.Media.picked = null; // the album no longer has it
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// The missing picture raises this toast, and nothing is attached.
		assertEquals("图片没找到", ShadowToast.getTextOfLatestToast());
		// A file-URI picture is attached so the release has something to upload.
		album(write, false);
		Flow.type(write, R.id.et_content, "一二三四五六");
		// The upload is pointed at a local port that is not expected to answer, so it fails.
		System.setProperty("stub.upload.url", "http://127.0.0.1:9/upload");
		try {
			Flow.click(write, R.id.ll_release);
			Flow.toast("图片上传失败");
		} finally {
			// Clearing the property in finally keeps later tests on the normal upload address.
			System.clearProperty("stub.upload.url");
		}
		// After the failure the progress dialog is closed and the writing screen stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(write.isFinishing());
	}

	@Test
	public void atMostFourPictures() throws Exception {
		CommentActivity write = Flow.open(CommentActivity.class, new Intent().putExtra("house_code", "H001"));
		// Four album picks fill the limit.
		for (int i = 0; i < 4; i++) {
			album(write, false);
		}
		assertEquals(4, ((LinearLayout) write.findViewById(R.id.attr_pic)).getChildCount());
		// A fifth tap on "add picture" is refused with a toast.
		Flow.click(write, R.id.ll_take_photo);
		assertEquals("暂最多支持上传4张图片", ShadowToast.getTextOfLatestToast());
		// The latest dialog is still the sheet from the fourth pick, already closed, so no new
		// sheet was opened.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static LinearLayout openTab(DetailActivity detail) {
		Flow.click(detail, R.id.ll_housing_comment);
		LinearLayout rows = (LinearLayout) detail.findViewById(R.id.lv_comment);
		// The tab's comments arrive through a request, so the rows are read only after the
		// container has children.
		Flow.until(() -> rows.getChildCount() > 0);
		return rows;
	}

	/** Taps "add picture" and the sheet's item; returns the intent started for the outside app. */
	private static Intent choose(CommentActivity write, int item) {
		Flow.click(write, R.id.ll_take_photo);
		// The sheet must be showing before its item is tapped.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ListView sheet = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
		// The position selects the source: 0 is the camera and 1 is the album.
		sheet.performItemClick(null, item, 0);
		// getNextStartedActivity also removes the intent, so each choice is read exactly once.
		return shadowOf(write).getNextStartedActivity();
	}

	/** The album hands back a picked picture. */
	private static void album(CommentActivity write, boolean content) throws Exception {
		Intent pick = choose(write, 1);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A new temporary copy per call keeps each pick a distinct file.
		File f = File.createTempFile("pick", ".png");
		Files.copy(Paths.get("stubs/server/pics/comment.png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// For a content URI the app resolves the path through the provider's query, which returns
		// picked.
		Flow.Media.picked = f.getPath();
		// The content flag picks between a gallery-style content URI and a file-manager-style file
		// URI.
		Uri uri = content ? Uri.parse("content://media/external/images/media/1") : Uri.fromFile(f);
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Hands the result a finished child set back to the activity that started it. */
	private static void answer(Activity from, Activity child) {
		// Only a finished child has set its final result code and data.
		assertTrue(child.isFinishing());
		// receiveResult looks up the request by its intent, and Flow.next built the child from
		// exactly the intent that was started, so child.getIntent() matches it.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Posts one request to the stand-in server as the app's envelope carries it. */
	private static String post(String dataType, String requestData) throws Exception {
		// The request goes straight to the server's endpoint, bypassing the app's HTTP client.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:8780/portal").openConnection();
		conn.setDoOutput(true);
		try (OutputStream o = conn.getOutputStream()) {
			// The envelope wraps requestData as raw JSON under a dataType code; UTF-8 carries the
			// Chinese content intact.
			o.write(("{\"dataType\":\"" + dataType + "\",\"requestData\":" + requestData + "}").getBytes("UTF-8"));
		}
		try (Scanner s = new Scanner(conn.getInputStream(), "UTF-8")) {
			// The "\A" delimiter makes the whole response body a single token.
			return s.useDelimiter("\\A").next();
		}
	}
}
