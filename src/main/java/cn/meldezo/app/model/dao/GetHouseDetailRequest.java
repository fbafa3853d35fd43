/*
 * Requests the detail of one house and posts the Gson-parsed HouseDetailRst to the caller's
 * Handler under the caller's message code. The body works without a login, because the user id
 * falls back to a shared default when no logged-in id is set.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.control.APController;
import cn.meldezo.app.control.dto.HouseDetailRst;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHouseDetailRequest extends BaseRequest {

	private String houseCode = "";

	public GetHouseDetailRequest(Context context, Handler handler, int what, String houseCode) {
		super(context, handler, what);
		this.houseCode = houseCode;
	}

	@Override
	protected RequestParam appendMainBody() {
		RequestParam request = new RequestParam("5", "3", "");
		JSONObject param = new JSONObject();
		try {
			// Start from CommonConst.DEFAULT_USER_ID and switch to the logged-in id only when
			// StringUtil.isNotEmpty accepts it. For example, a stored id of "" keeps the default.
			String userId = CommonConst.DEFAULT_USER_ID;
			if (StringUtil.isNotEmpty(APController.getInstance().getLoginUserId())) {
				userId = APController.getInstance().getLoginUserId();
			}
			param.put("userId", userId);
			param.put("houseCode", houseCode);
			// A fixed lbsInfo string is always sent; the caller cannot pass location data into
			// this request.
			param.put("lbsInfo", "|");
		} catch (JSONException e) {
		}
		request.setParam(param);
		return request;
	}

	@Override
	public void onResponseSuccess(String responseData) {
		HouseDetailRst rst = mGson.fromJson(responseData, HouseDetailRst.class);
		Message msg = mHandler.obtainMessage();
		msg.what = mWhat;
		msg.obj = rst;
		mHandler.sendMessage(msg);
	}
}
