/*
 * Asks the server to add a house, given by houseCode, to the logged-in user's favourites, and
 * posts the raw response text to the caller's Handler under the caller's message code. The body
 * differs from the favourite-remove request only in the first code given to RequestParam.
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

public class FavRequest extends BaseRequest {

	private String houseCode = "";

	public FavRequest(Context context, Handler handler, int what, String houseCode) {
		super(context, handler, what);
		this.houseCode = houseCode;
	}

	@Override
	protected RequestParam appendMainBody() {
		RequestParam request = new RequestParam("19", "4", "040000101");
		JSONObject param = new JSONObject();
		try {
			param.put("houseCode", houseCode);
			// Login data comes from APController at build time, not from the constructor.
			param.put("userId", APController.getInstance().getLoginUserId());
			param.put("authToken", APController.getInstance().getAuthToken());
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
