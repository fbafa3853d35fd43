/*
 * Requests the logged-in user's order list and posts the Gson-parsed OrderListRst to the caller's
 * Handler under the caller's message code. The body holds only the user id and auth token, read
 * from APController when it is built. No paging values are sent.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.control.APController;
import cn.meldezo.app.control.dto.OrderListRst;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMyOrderListRequest extends BaseRequest {

	public GetMyOrderListRequest(Context context, Handler handler, int what) {
		super(context, handler, what);
	}

	@Override
	protected RequestParam appendMainBody() {
		RequestParam request = new RequestParam("22", "4", "");
		JSONObject param = new JSONObject();
		try {
			// These are the only body fields, so the request depends entirely on the current login
			// state.
			param.put("userId", APController.getInstance().getLoginUserId());
			param.put("authToken", APController.getInstance().getAuthToken());
		} catch (JSONException e) {
		}
		request.setParam(param);
		return request;
	}

	@Override
	public void onResponseSuccess(String responseData) {
		// The receiver must cast msg.obj to OrderListRst.
		OrderListRst rst = mGson.fromJson(responseData, OrderListRst.class);
		Message msg = mHandler.obtainMessage();
		msg.what = this.mWhat;
		msg.obj = rst;
		mHandler.sendMessage(msg);
	}
}
