/*
 * Requests one page of the logged-in user's favourite houses and posts the Gson-parsed
 * FavHouseListRst to the caller's Handler under the caller's message code. The body sends the user
 * id and auth token from APController with the paging values. The third RequestParam code is empty
 * here, unlike in the favourite add and remove requests.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.control.APController;
import cn.meldezo.app.control.dto.FavHouseListRst;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFavHouseListRequest extends BaseRequest {

	private int pageBegin = 1;
	private int pageSize = 10;

	public GetFavHouseListRequest(Context context, Handler handler, int what, int pageBegin, int pageSize) {
		super(context, handler, what);
		this.pageBegin = pageBegin;
		this.pageSize = pageSize;
	}

	@Override
	protected RequestParam appendMainBody() {
		RequestParam request = new RequestParam("20", "4", "");
		JSONObject param = new JSONObject();
		try {
			// Login data is read when the body is built, so the request must be sent after login
			// for these values to be set.
			param.put("userId", APController.getInstance().getLoginUserId());
			param.put("authToken", APController.getInstance().getAuthToken());
			param.put("pageBegin", pageBegin);
			param.put("pageSize", pageSize);
		} catch (JSONException e) {
		}
		request.setParam(param);
		return request;
	}

	@Override
	public void onResponseSuccess(String responseData) {
		// The receiver must cast msg.obj to FavHouseListRst.
		FavHouseListRst rst = mGson.fromJson(responseData, FavHouseListRst.class);
		Message msg = mHandler.obtainMessage();
		msg.what = this.mWhat;
		msg.obj = rst;
		mHandler.sendMessage(msg);
	}
}
