/*
 * Requests the activity list of a single house, sending only its houseCode, and posts the
 * Gson-parsed HouseActivityListRst to the caller's Handler under the caller's message code. No
 * paging values or login data are sent.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.control.dto.HouseActivityListRst;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHouseActivityListRequest extends BaseRequest {
	private String houseCode = "";

	public GetHouseActivityListRequest(Context context, Handler handler, int what, String houseCode) {
		super(context, handler, what);
		this.houseCode = houseCode;
	}

	@Override
	protected RequestParam appendMainBody() {
		RequestParam request = new RequestParam("11", "3", "");
		JSONObject param = new JSONObject();
		try {
			// houseCode is sent as given; a null value would leave the key out of the body.
			param.put("houseCode", houseCode);
		} catch (JSONException e) {
		}
		request.setParam(param);
		return request;
	}

	@Override
	public void onResponseSuccess(String responseData) {
		HouseActivityListRst rst = mGson.fromJson(responseData, HouseActivityListRst.class);
		Message msg = mHandler.obtainMessage();
		msg.what = mWhat;
		msg.obj = rst;
		mHandler.sendMessage(msg);
	}
}
