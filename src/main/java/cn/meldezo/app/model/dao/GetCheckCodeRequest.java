/*
 * Sends a phone number and a verification type to the server and posts the raw response text to
 * the caller's Handler under the caller's message code. No user id or auth token is included, so
 * this request does not read APController login state.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCheckCodeRequest extends BaseRequest {

	private String telNum = "";
	private String verifyType = "";

	/**
	 * Both strings are stored and sent exactly as given, with no format check on the number.
	 */
	public GetCheckCodeRequest(Context context, Handler handler, int what, String telNum, String verifyType) {
		super(context, handler, what);
		this.telNum = telNum;
		this.verifyType = verifyType;
	}

	@Override
	protected RequestParam appendMainBody() {
		RequestParam request = new RequestParam("25", "4", "040000101");
		JSONObject param = new JSONObject();
		try {
			param.put("telNum", telNum);
			param.put("verifyType", verifyType);
		} catch (JSONException e) {
		}
		request.setParam(param);
		return request;
	}

	@Override
	public void onResponseSuccess(String responseData) {
		Message msg = mHandler.obtainMessage();
		msg.what = this.mWhat;
		msg.obj = responseData;
		mHandler.sendMessage(msg);
	}
}
