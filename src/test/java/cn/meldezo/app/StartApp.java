/*
 * Launches the app against the test server, prints the carousel titles and the house rows of the
 * home screen, and renders that screen into a PNG.
 */
package cn.meldezo.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.meldezo.app.control.activity.HomeActivity;
import cn.meldezo.app.control.dto.ActivityItemDto;
import cn.meldezo.app.control.dto.HouseItemDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The start (not a test; run it with `mvn -q test -Dtest=StartApp`): the app runs as Android would,
 * under Robolectric, while the stand-in server serves the URLs of strings.xml. It opens the
 * launcher activity named by the manifest, follows the splash to the home screen, prints what the
 * home screen shows and draws it into target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Flow.server();
		HomeActivity home = Flow.launch();
		// 500 is let pass after launch so the home screen's loads can finish before anything is
		// read.
		Flow.elapse(500);

		// The carousel list is a private field read by reflection, so renaming it in HomeActivity
		// breaks this at run time, not at compile time.
		Field field = HomeActivity.class.getDeclaredField("mListTopRec");
		field.setAccessible(true);
		System.out.println("Carousel:");
		for (Object item : (List<?>) field.get(home)) {
			System.out.println("  " + ((ActivityItemDto) item).gameTitle);
		}
		System.out.println("Houses:");
		for (int row = 0; row < Flow.rows(home, R.id.lv_housing); row++) {
			HouseItemDto house = Flow.item(home, R.id.lv_housing, row);
			System.out.println("  " + house.houseName + "  " + house.averagePrice + "元/㎡");
		}

		View root = home.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480x800 so what it draws matches the
		// bitmap's size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the file lands in target only when run
		// from the project root.
		FileOutputStream out = new FileOutputStream("target/home.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Drawn into target/home.png");
	}
}
