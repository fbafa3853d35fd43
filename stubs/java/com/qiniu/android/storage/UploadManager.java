package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the Qiniu SDK's UploadManager (cloud storage whose hosts are not reachable here). put() POSTs
 * the file's bytes with the token to the URL in the system property stub.upload.url and calls the handler on
 * the main thread with the reply JSON, or null when the upload failed.
 */
public class UploadManager {

	/**
	 * options is ignored here, while the Qiniu SDK reads custom params, the MIME type, a progress
	 * handler and a cancellation signal from it.
	 */
	public void put(final String filePath, final String key, final String token, final UpCompletionHandler handler,
			UploadOptions options) {
		new Thread() {
			@Override
			public void run() {
				String resKey = key;
				ResponseInfo info;
				JSONObject res = null;
				try {
					// The token and key go in the query and the file as the raw body, where the
					// SDK posts a multipart form.
					String url = System.getProperty("stub.upload.url", "http://127.0.0.1:8780/upload")
							+ "?token=" + URLEncoder.encode(token, "UTF-8")
							+ (key != null ? "&key=" + URLEncoder.encode(key, "UTF-8") : "");
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/octet-stream");
					OutputStream out = conn.getOutputStream();
					copy(new FileInputStream(filePath), out);
					out.close();
					int code = conn.getResponseCode();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
					if (in != null) {
						copy(in, body);
					}
					conn.disconnect();
					String text = body.toString("UTF-8");
					if (code == 200) {
						res = new JSONObject(text);
						resKey = res.optString("key", key);
						info = new ResponseInfo(code, null);
					} else {
						info = new ResponseInfo(code, text.startsWith("{") ? new JSONObject(text).optString("error") : text);
					}
				} catch (Exception e) {
					info = new ResponseInfo(-1, e.toString());
				}
				final String k = resKey;
				final ResponseInfo i = info;
				final JSONObject r = res;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						handler.complete(k, i, r);
					}
				});
			}
		}.start();
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
	}
}
