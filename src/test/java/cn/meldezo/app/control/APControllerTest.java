/*
 * Checks that the APController singleton keeps the user id and user info across a write and a
 * read, with defaults when nothing is stored.
 */
package cn.meldezo.app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.meldezo.app.control.dto.UserInfoRst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APControllerTest {

	private final APController app = APController.getInstance();

	@Test
	public void userIdIsMinusOneUnlessStored() {
		assertEquals("-1", app.getLoginUserId());
		app.setUserId("42");
		assertEquals("42", app.getLoginUserId());
		// An empty id counts as no login and reads back as -1.
		app.setUserId("");
		assertEquals("-1", app.getLoginUserId());
	}

	@Test
	public void userInfoRoundTripsThroughPreferences() {
		UserInfoRst info = new UserInfoRst();
		info.userName = "张三";
		info.headPic = "http://127.0.0.1:8780/pics/a.jpg";
		app.setUserInfo(info);
		UserInfoRst read = app.getUserInfo();
		assertEquals("张三", read.userName);
		assertEquals(info.headPic, read.headPic);
		// Storing null removes the info, so the getter then returns null.
		app.setUserInfo(null);
		assertNull(app.getUserInfo());
	}
}
