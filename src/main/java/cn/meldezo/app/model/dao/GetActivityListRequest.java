/*
 * Fetches one page of activities, parses the JSON reply into ActivityListRst with Gson and posts
 * it to the caller's Handler under the caller's message code. The body pairs a fixed gameType of
 * -1 and an empty gameTitle with the caller's paging values.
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

public class GetActivityListRequest extends BaseRequest {

	private int pageBegin = 1;
	private int pageSize = 10;

	/**
	 * pageBegin and pageSize are stored with no range check and sent as JSON numbers. The field
	 * defaults of 1 and 10 are always overwritten here.
	 */
	public GetActivityListRequest(Context context, Handler handler, int what, int pageBegin, int pageSize) {
		super(context, handler, what);
		this.pageBegin = pageBegin;
		this.pageSize = pageSize;
	}

	@Override
	protected RequestParam appendMainBody() {
		RequestParam request = new RequestParam("13", "3", "");
		JSONObject param = new JSONObject();
		try {
			param.put("gameType", -1);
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
		// The receiver must cast msg.obj to ActivityListRst.
		ActivityListRst rst = mGson.fromJson(responseData, ActivityListRst.class);
		Message msg = mHandler.obtainMessage();
		msg.what = this.mWhat;
		msg.obj = rst;
		mHandler.sendMessage(msg);
	}
}
