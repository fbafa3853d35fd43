/*
 * Provides the steps the tests share to drive the app under Robolectric. server() resets
 * process-wide state and the server before each test. launch, login, house, open and next build
 * activities the way the app starts them; next consumes the intent the previous screen started.
 * until, toast and elapse run the main looper so that posted replies and timers take effect, and
 * rows, item and text read back what the screens show. Media is the content provider that media()
 * registers for the camera scan and album lookup, steered through its static picked field.
 */
package cn.meldezo.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.meldezo.app.common.cache.ImageLoader;
import cn.meldezo.app.common.http.HttpClientManager;
import cn.meldezo.app.control.activity.DetailActivity;
import cn.meldezo.app.control.activity.HomeActivity;
import cn.meldezo.app.control.activity.LoginActivity;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Drives the app as a user would, under Robolectric: starts the stand-in server, follows the
 * activities the app starts, and waits (bounded) for replies that loopj hands to the main looper.
 */
public final class Flow {

	private Flow() {
	}

	/**
	 * The stand-in server, back at its seed state; the image loader's memory empty and the HTTP
	 * client without connections to an earlier server, as in a new process.
	 */
	public static void server() {
		// Both singletons outlive a single test in the same JVM, so their state is dropped before
		// each one.
		ImageLoader.getInstance().clearCache();
		HttpClientManager.get().close();
		// Native graphics set up their JNI classes on first use; several image-loader threads doing
		// that at once can abort the JVM, so the test thread does it first.
		BitmapFactory.decodeFile("stubs/server/pics/cover.png");
		StandInServer.start();
		// Starting and then resetting puts the data back to its seed, even if the server was
		// already running.
		StandInServer.reset();
	}

	/**
	 * Starts the app from its launcher, as Android would, and follows the splash to the home
	 * screen; the looper's clock runs with real time, so the update check can answer first.
	 */
	public static HomeActivity launch() throws Exception {
		// The launcher intent names the first activity, so the splash screen is not hard-coded.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final Activity welcome = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		until(() -> {
			// Each pass moves the clock forward 20 ms so the splash screen's delayed start comes
			// due.
			elapse(20);
			return shadowOf(welcome).peekNextStartedActivity() != null;
		});
		final HomeActivity home = next(welcome, HomeActivity.class);
		// The home list fills from a reply, so it counts as ready only once it has rows.
		until(() -> rows(home, R.id.lv_housing) > 0);
		return home;
	}

	/** Logs the seed's demo user in through LoginActivity, as a user would. */
	public static void login() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		// The seed account's phone number and password are typed as a user would enter them.
		type(login, R.id.et_phone_num, "13907710001");
		type(login, R.id.et_password, "123456");
		click(login, R.id.btn_login);
		// A finished login screen is taken as a successful login.
		until(login::isFinishing);
	}

	/** Taps home row {@code row} and waits for that house's detail to load. */
	public static DetailActivity house(HomeActivity home, int row) {
		((PullToRefreshListView) home.findViewById(R.id.lv_housing)).getRefreshableView()
				.performItemClick(null, row + 2, row + 2);
		DetailActivity detail = next(home, DetailActivity.class);
		// The average price is filled only once the detail reply has arrived.
		until(() -> text(detail, R.id.tv_average_price).length() > 0);
		return detail;
	}

	/** Mounts external storage and puts the media provider stand-in in place, as the camera and album need. */
	public static void media() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The provider is registered under MediaStore's authority, so the app's media queries
		// reach Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/**
	 * The device's media provider: it scans the camera's file:// output (Android asks it to below
	 * targetSdk 30) and hands the file back, and resolves a picked picture to the file {@code picked}
	 * (to no row while it is null).
	 */
	public static class Media extends ContentProvider {
		/**
		 * Static so a test can set it before delivering a pick result; it stays set across tests
		 * until changed.
		 */
		public static String picked;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			// Whatever method is called, the reply carries a file URI for the path passed in arg.
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(columns);
			// Selection and arguments are ignored: one row holding picked when it is set, and an
			// empty cursor otherwise.
			if (picked != null) {
				c.addRow(new Object[] {picked});
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** The rows a pull-to-refresh list shows, its own header and the callers' headers left out. */
	public static int rows(Activity activity, int id) {
		ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		// getCount includes header views, so they are subtracted to count only data rows.
		return list.getCount() - list.getHeaderViewsCount();
	}

	/** The data item behind a row of a pull-to-refresh list. */
	@SuppressWarnings("unchecked")
	public static <T> T item(Activity activity, int id, int row) {
		ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		// The row index is shifted past the headers to reach the data item.
		return (T) list.getItemAtPosition(row + list.getHeaderViewsCount());
	}

	/** Creates, starts and resumes an activity of the app with the given intent. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Tests pass bare intents, so the class is set here.
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the activity that {@code from} started last, with the intent it started it with. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent, so each started screen can be followed only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
		}
		// Building from the same intent keeps its extras and lets receiveResult match it later.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	public static void until(Callable<Boolean> condition) {
		// The deadline runs on wall-clock time, because replies come from real background threads.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// Idling runs everything already posted to the main looper, replies included,
				// before the condition is checked.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				// Sleeping gives background threads time to post their replies.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the latest toast reads {@code text}. */
	public static void toast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Advances the main looper's clock, running what falls due. */
	public static void elapse(long millis) {
		// Unlike idle, idleFor moves the looper's clock, so delayed posts come due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// A missing id fails with the id in the message instead of a NullPointerException.
		assertNotNull("no view " + id, view);
		view.performClick();
		// Idling afterwards runs work the click posted before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
