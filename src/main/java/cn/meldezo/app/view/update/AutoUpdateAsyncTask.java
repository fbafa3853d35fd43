/*
 * Runs a download in the three AsyncTask steps. onPreExecute opens the optional non-cancelable
 * progress dialog on the UI thread, doInBackground streams the file to disk and publishes
 * percentages, and onPostExecute closes the dialog and then either shows a failure toast or starts
 * the package installer. mDialog is the only state the steps share; it stays null when no progress
 * was asked for, and the later steps check for that.
 */
package cn.meldezo.app.view.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.CommonConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's APK (params[0]) into the storage root + CommonConst.DIR_DOWNLOAD,
 * then hands it to the package installer. With showProgress, a dialog titled with the given title
 * shows the percentage while it downloads; otherwise it downloads quietly.
 */
public class AutoUpdateAsyncTask extends AsyncTask<String, Integer, File> {
	private final Activity mActivity;
	private final String mUrl;
	private final String mTitle;
	private final boolean mShowProgress;
	private ProgressDialog mDialog;

	public AutoUpdateAsyncTask(Activity activity, String url, String title, boolean showProgress) {
		mActivity = activity;
		mUrl = url;
		mTitle = title;
		mShowProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		if (mShowProgress) {
			mDialog = new ProgressDialog(mActivity);
			mDialog.setTitle(mTitle);
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialog.setCancelable(false);
			mDialog.show();
		}
	}

	/** Returns the downloaded file, or null on any failure. */
	@Override
	protected File doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), CommonConst.DIR_DOWNLOAD);
			dir.mkdirs();
			// Named after the last segment of the url, e.g. ".../app-2.0.apk" gives app-2.0.apk.
			String name = Uri.parse(mUrl).getLastPathSegment();
			File file = new File(dir, name != null ? name : "update.apk");
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			// -1 when the response carries no length; then no progress is published and the bar
			// stays at 0.
			long total = conn.getContentLength();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						// done and total are long, so done * 100 cannot overflow on large files;
						// for example, 4,200,000 of 8,400,000 bytes gives 50.
						publishProgress((int) (done * 100 / total));
					}
				}
			}
			return file;
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				// Runs on success and on failure, after try-with-resources has already closed both
				// streams.
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mDialog != null) {
			mDialog.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(File file) {
		// isShowing skips dismissing a dialog that is already gone.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (file == null) {
			AlertUtil.showToast(mActivity, "下载失败，请稍后再试");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}
}
