/*
 * Sends the logged-in user's profile fields to the server and hands the raw response text back
 * through the caller's Handler. appendMainBody builds the JSON body. It reads the user id and auth
 * token from the APController singleton at that moment, not at construction. onResponseSuccess
 * posts the unparsed string under the caller's message code.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.control.APController;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteInfoRequest extends BaseRequest {

	private String userName = "";
	private String userSex = "";
	private String userAge = "";
	private String address = "";
	private String qq = "";

	/**
	 * The five values are stored as given and later sent unchanged as JSON strings, including the
	 * age. A null argument replaces the empty-string default.
	 */
	public CompleteInfoRequest(Context context, Handler handler, int what, String userName, String userSex, String userAge, String address, String qq) {
		super(context, handler, what);
		this.userName = userName;
		this.userSex = userSex;
		this.userAge = userAge;
		this.address = address;
		this.qq = qq;
	}

	@Override
	protected RequestParam appendMainBody() {
		RequestParam request = new RequestParam("84", "4", "040000101");
		JSONObject param = new JSONObject();
		try {
			param.put("userId", APController.getInstance().getLoginUserId());
			param.put("authToken", APController.getInstance().getAuthToken());
			param.put("userName", userName);
			param.put("userSex", userSex);
			param.put("userAge", userAge);
			param.put("address", address);
			param.put("qq", qq);
		} catch (JSONException e) {
		}
		request.setParam(param);
		return request;
	}

	@Override
	public void onResponseSuccess(String responseData) {
		// msg.obj holds the raw response text, so the receiving Handler must parse it itself.
		Message msg = mHandler.obtainMessage();
		msg.what = this.mWhat;
		msg.obj = responseData;
		mHandler.sendMessage(msg);
	}
}
