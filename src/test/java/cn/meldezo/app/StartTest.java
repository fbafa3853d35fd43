/*
 * Checks the start path: with the server up, launch reaches home, whose first page shows six
 * houses and whose carousel shows five indicator dots.
 */
package cn.meldezo.app;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import cn.meldezo.app.control.activity.HomeActivity;
import cn.meldezo.app.control.dto.HouseItemDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start job: launcher → splash → home, with the carousel and the first page from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensHomeWithCarouselAndFirstPage() throws Exception {
		Flow.server();
		HomeActivity home = Flow.launch();

		assertEquals(6, Flow.rows(home, R.id.lv_housing));
		assertEquals("凤岭壹号", Flow.<HouseItemDto>item(home, R.id.lv_housing, 0).houseName);
		assertEquals("相思湖畔", Flow.<HouseItemDto>item(home, R.id.lv_housing, 5).houseName);
		// One dot per carousel item
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.ll_page_indicator);
		// The dot count is waited for, as the dots may appear after launch returns.
		Flow.until(() -> dots.getChildCount() == 5);
	}
}
