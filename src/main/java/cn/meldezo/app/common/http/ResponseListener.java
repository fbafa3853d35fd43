/*
 * Receives either the response text or the failure of one request.
 */
package cn.meldezo.app.common.http;

public interface ResponseListener {

	void onResponseSuccess(String responseData);

	void onResponseFail(Exception e);
}
