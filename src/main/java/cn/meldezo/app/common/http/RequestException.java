/*
 * A checked exception holding a numeric server code next to its message.
 */
package cn.meldezo.app.common.http;

/** A server resultCode with its message */
public class RequestException extends Exception {

	private final int code;

	public RequestException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return getMessage();
	}
}
