/*
 * Fetches the logged-in user's profile and posts the Gson-parsed UserInfoRst to the caller's
 * Handler under the caller's message code. It also overrides the failure path. On failure it
 * closes the hosting activity's progress dialog, shows the error text as a toast, and sends the
 * caller's Handler a message holding that text.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.http.RequestException;
import cn.meldezo.app.control.APController;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.activity.base.BaseSlidingMenuActivity;
import cn.meldezo.app.control.dto.UserInfoRst;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPersonalInfoRequest extends BaseRequest {

	public GetPersonalInfoRequest(Context context, Handler handler, int what) {
		super(context, handler, what);
	}

	@Override
	protected RequestParam appendMainBody() {
		RequestParam request = new RequestParam("16", "4", "040000101");
		JSONObject param = new JSONObject();
		try {
			param.put("userId", APController.getInstance().getLoginUserId());
			param.put("authToken", APController.getInstance().getAuthToken());
		} catch (JSONException e) {
		}
		request.setParam(param);
		return request;
	}

	@Override
	public void onResponseSuccess(String responseData) {
		UserInfoRst rst = mGson.fromJson(responseData, UserInfoRst.class);
		Message msg = mHandler.obtainMessage();
		msg.what = mWhat;
		msg.obj = rst;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onResponseFail(Exception e) {
		// The dialog is closed first so the toast is not left under a spinner. The
		// BaseSlidingMenuActivity check runs before the BaseActivity one, and a context that is
		// neither type leaves any dialog open.
		if (mContext instanceof BaseSlidingMenuActivity) {
			((BaseSlidingMenuActivity) mContext).closeProgressDialog();
		} else if (mContext instanceof BaseActivity) {
			((BaseActivity) mContext).closeProgressDialog();
		}
		// The cast requires e to be a RequestException; any other exception type makes this line
		// throw ClassCastException before the toast or message.
		String errorMsg = ((RequestException) e).getMsg();
		AlertUtil.showToast(mContext, errorMsg);
		// The error text is put under the key "errorMsg" in the Message's data Bundle rather than
		// in msg.obj, and the caller's mWhat is not used here.
		Bundle data = new Bundle();
		data.putString("errorMsg", errorMsg);
		Message msg = mHandler.obtainMessage();
		// message code reporting the failure, with the error text in the data bundle
		msg.what = 99998;
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

}
