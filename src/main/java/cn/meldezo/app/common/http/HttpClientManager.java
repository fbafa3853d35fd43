/*
 * Holds the one shared async HTTP client, made lazily and torn down on close.
 */
package cn.meldezo.app.common.http;

import com.loopj.android.http.AsyncHttpClient;

/** Owns the shared AsyncHttpClient; after close() the next use makes a new one. */
public class HttpClientManager {

	private static final HttpClientManager instance = new HttpClientManager();

	private AsyncHttpClient client;

	public static HttpClientManager get() {
		return instance;
	}

	/**
	 * Package-private, and synchronized with close, so a caller never gets a client that is
	 * halfway through shutdown.
	 */
	synchronized AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
		}
		return client;
	}

	public synchronized void close() {
		if (client != null) {
			client.cancelAllRequests(true);
			// Shutting down the connection manager releases its pooled connections.
			client.getHttpClient().getConnectionManager().shutdown();
			client = null;
		}
	}
}
