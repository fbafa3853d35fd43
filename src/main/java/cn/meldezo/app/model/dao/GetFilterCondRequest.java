/*
 * Fetches the filter conditions and posts the Gson-parsed FilterCondRst to the caller's Handler
 * under the caller's message code. appendMainBody returns a RequestParam built from the fixed
 * codes alone, with no setParam call, so no body parameters are sent.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.control.dto.FilterCondRst;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

public class GetFilterCondRequest extends BaseRequest {

	public GetFilterCondRequest(Context context, Handler handler, int what) {
		super(context, handler, what);
	}

	@Override
	protected RequestParam appendMainBody() {
		return new RequestParam("3", "3", "");
	}

	@Override
	public void onResponseSuccess(String responseData) {
		FilterCondRst rst = mGson.fromJson(responseData, FilterCondRst.class);
		Message msg = mHandler.obtainMessage();
		msg.what = mWhat;
		msg.obj = rst;
		mHandler.sendMessage(msg);
	}

}
