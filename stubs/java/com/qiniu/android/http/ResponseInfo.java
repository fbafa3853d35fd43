package com.qiniu.android.http;

/** Stand-in for the Qiniu SDK's ResponseInfo (cloud storage, not reachable here): the upload's status and error. */
public class ResponseInfo {

	/** The HTTP status, or -1 when no reply came. */
	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}
}
