/*
 * Requests one page of comments for a house and posts the Gson-parsed CommentListRst to the
 * caller's Handler under the caller's message code. houseCode and the paging values all come from
 * the constructor, and no login data is sent.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.control.dto.CommentListRst;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentListRequest extends BaseRequest {

	/**
	 * Unlike the other requests here, houseCode starts as null, but the constructor always
	 * overwrites it with the caller's value.
	 */
	private String houseCode = null;
	private int pageBegin = 1;
	private int pageSize = 10;

	public GetCommentListRequest(Context context, Handler handler, int what, String houseCode, int pageBegin, int pageSize) {
		super(context, handler, what);
		this.houseCode = houseCode;
		this.pageBegin = pageBegin;
		this.pageSize = pageSize;
	}

	@Override
	protected RequestParam appendMainBody() {
		RequestParam request = new RequestParam("7", "3", "");
		JSONObject param = new JSONObject();
		try {
			// If houseCode is null, org.json's put removes the key instead of storing it, so the
			// body then carries no houseCode at all.
			param.put("houseCode", houseCode);
			param.put("pageBegin", pageBegin);
			param.put("pageSize", pageSize);
		} catch (JSONException e) {
		}
		request.setParam(param);
		return request;
	}

	@Override
	public void onResponseSuccess(String responseData) {
		CommentListRst rst = mGson.fromJson(responseData, CommentListRst.class);
		Message msg = mHandler.obtainMessage();
		msg.what = this.mWhat;
		msg.obj = rst;
		mHandler.sendMessage(msg);
	}
}
