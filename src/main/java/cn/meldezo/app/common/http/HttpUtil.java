/*
 * Sends JSON POST requests and cancels pending ones through the shared client.
 */
package cn.meldezo.app.common.http;

import android.content.Context;

import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.model.dao.base.RequestParam;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;

public final class HttpUtil {

	/** Posts the envelope (param.toString(), built once) as a UTF-8 JSON body. */
	public static void post(Context context, String url, RequestParam param, JsonHttpResponseHandler handler) {
		try {
			// The body is the text of param.toString(), sent with the content type
			// "application/json".
			StringEntity entity = new StringEntity(param.toString(), CommonConst.ENCODING_UTF_8);
			HttpClientManager.get().getClient().post(context, url, entity, "application/json", handler);
		} catch (UnsupportedEncodingException e) {
			// A failure to encode becomes an unchecked exception, so callers need no try block.
			throw new RuntimeException(e);
		}
	}

	public static void cancelAllRequests() {
		// When the client was closed, this first makes a new one and then cancels on it.
		HttpClientManager.get().getClient().cancelAllRequests(true);
	}
}
