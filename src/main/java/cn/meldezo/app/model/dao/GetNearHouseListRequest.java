/*
 * Requests one page of houses near a location and posts the Gson-parsed NearHouseListRst to the
 * caller's Handler under the caller's message code. The caller supplies the location string and
 * paging values, while the search string is always empty. No login data is sent.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.control.dto.NearHouseListRst;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNearHouseListRequest extends BaseRequest {

	private String lbsInfo = "";
	private int pageBegin = 1;
	private int pageSize = 10;

	/**
	 * lbsInfo is stored and sent exactly as given, so the caller must already have it in the form
	 * the server expects. The paging values have no range check.
	 */
	public GetNearHouseListRequest(Context context, Handler handler, int what, String lbsInfo, int pageBegin, int pageSize) {
		super(context, handler, what);
		this.lbsInfo = lbsInfo;
		this.pageBegin = pageBegin;
		this.pageSize = pageSize;
	}

	@Override
	protected RequestParam appendMainBody() {
		RequestParam request = new RequestParam("12", "3", "");
		JSONObject param = new JSONObject();
		try {
			param.put("lbsInfo", lbsInfo);
			// searchStr is always sent empty, so this request cannot filter by text.
			param.put("searchStr", "");
			param.put("pageBegin", pageBegin);
			param.put("pageSize", pageSize);
		} catch (JSONException e) {
		}
		request.setParam(param);
		return request;
	}

	@Override
	public void onResponseSuccess(String responseData) {
		NearHouseListRst rst = mGson.fromJson(responseData, NearHouseListRst.class);
		Message msg = mHandler.obtainMessage();
		msg.what = this.mWhat;
		msg.obj = rst;
		mHandler.sendMessage(msg);
	}
}
