/*
 * Uses the same RequestParam codes and the same reply type, ActivityListRst, as the activity list
 * request. It differs in sending gameType "0" and a fixed first page of six, all as JSON strings
 * rather than numbers. The parsed result is posted to the caller's Handler under the caller's
 * message code.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.control.dto.ActivityListRst;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAdInfoRequest extends BaseRequest {

	private String pageBegin = "";
	private String pageSize = "";

	/**
	 * Paging is fixed at pageBegin "1" and pageSize "6"; the constructor takes no paging
	 * arguments, so callers cannot ask for another page.
	 */
	public GetAdInfoRequest(Context context, Handler handler, int what) {
		super(context, handler, what);
		pageBegin = "1";
		pageSize = "6";
	}

	@Override
	protected RequestParam appendMainBody() {
		RequestParam request = new RequestParam("13", "3", "");
		JSONObject param = new JSONObject();
		try {
			param.put("gameType", "0");
			param.put("gameTitle", "");
			param.put("pageBegin", pageBegin);
			param.put("pageSize", pageSize);
		} catch (JSONException e) {
		}
		request.setParam(param);
		return request;
	}

	@Override
	public void onResponseSuccess(String responseData) {

		ActivityListRst rst = mGson.fromJson(responseData, ActivityListRst.class);
		Message msg = mHandler.obtainMessage();
		msg.what = mWhat;
		msg.obj = rst;
		mHandler.sendMessage(msg);
	}
}
