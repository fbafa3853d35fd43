/*
 * Shows pictures by URL through a single shared loader. showImage first records which URL each
 * view now wants, then returns a memory hit at once or queues a background load. The load reads
 * the cache file, downloading it first when absent, decodes it and fills the memory cache. The
 * result is then posted to the main thread. There the callback runs only if the view still wants
 * the same URL.
 */
package cn.meldezo.app.common.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures by URL: memory cache, then the file FileCache.getCacheDir() + url.hashCode()
 * (downloaded when missing). Views and callbacks are only touched on the main thread.
 */
public class ImageLoader {

	/**
	 * Called on the main thread with the loaded bitmap and the view it was asked for.
	 */
	public static interface ImageLoaderCallback {
		void callback(Bitmap bitmap, View imageView);
	}

	private static ImageLoader instance;

	/**
	 * The limit is an eighth of the maximum heap in bytes, and sizeOf counts each bitmap in bytes,
	 * so the two match.
	 */
	private final LruCache<String, Bitmap> mMemCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	// The URL each view was last bound to, so a late result does not land on a recycled view
	private final Map<View, String> mViewUrls = new WeakHashMap<View, String>();

	/**
	 * At most three loads run at once, and any more wait in the queue.
	 */
	private final ExecutorService mPool = Executors.newFixedThreadPool(3);

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Lazily made once, and synchronized so two threads cannot make two loaders.
	 */
	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public Bitmap showImage(String url, View view, ImageLoaderCallback callback) {
		return showImage(url, view, callback, false, 0);
	}

	/**
	 * Returns the bitmap when it is in memory and its file still in the cache folder; otherwise null,
	 * and the callback later gets the bitmap (null on failure) with the same view. The last two
	 * arguments are unused: every caller passes (false, 0).
	 */
	public Bitmap showImage(final String url, final View view, final ImageLoaderCallback callback, boolean flag, int value) {
		// Recorded first, so only the newest request for a view wins the check in the posted
		// callback.
		mViewUrls.put(view, url);
		Bitmap bitmap = url == null ? null : mMemCache.get(url);
		// A hit counts only while its file is still there (callers hand that file on), so a cleared
		// cache folder is filled again.
		if (bitmap != null && new File(FileCache.getCacheDir() + url.hashCode()).exists()) {
			return bitmap;
		}
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				// A null url makes url.hashCode() throw inside load, which is caught, so the
				// callback gets null.
				final Bitmap result = load(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A result for a view rebound since then is dropped here, though load has
						// already put it in memory.
						if (TextUtils.equals(url, mViewUrls.get(view))) {
							// The callback runs only when load finished and the view still wants
							// this URL.
							callback.callback(result, view);
						}
					}
				});
			}
		});
		return null;
	}

	public void clearCache() {
		// Only memory is cleared, and the cache files stay, so later loads decode them without
		// downloading.
		mMemCache.evictAll();
	}

	private Bitmap load(String url) {
		try {
			// The file name is the URL's hash code, which may be negative, for example "-12345".
			File file = new File(FileCache.getCacheDir() + url.hashCode());
			if (!file.exists()) {
				download(url, file);
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap == null) {
				// A file that will not decode is removed so the next request downloads it again.
				file.delete();
			} else {
				mMemCache.put(url, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	// The original bytes go to a temporary file that is renamed when complete
	private void download(String url, File file) throws Exception {
		File tmp = File.createTempFile("img", null, file.getParentFile());
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			// The loop stops at end of stream, when read returns -1.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			// The cache file appears only once all bytes are written, so a broken download never
			// leaves a partial file under that name.
			tmp.renameTo(file);
		} finally {
			conn.disconnect();
			// After a successful rename tmp no longer exists, and after a failure this removes the
			// partial bytes.
			tmp.delete();
		}
	}
}
