/*
 * Base for API calls whose body a subclass builds in appendMainBody. post sends that body through
 * HttpUtil and parses the JSON reply: resultCode 0 passes the responseData object as text to
 * onResponseSuccess, which does nothing here. A nonzero code, an unreadable reply or a transport
 * failure becomes a RequestException for onResponseFail. That method closes the host activity's
 * progress dialog and posts to mHandler, with what -1 for an expired auth token and what 1 with an
 * errorMsg string otherwise, the codes CommonHandler handles.
 */
package cn.meldezo.app.model.dao.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.R;
import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.LogUtil;
import cn.meldezo.app.common.http.HttpUtil;
import cn.meldezo.app.common.http.RequestException;
import cn.meldezo.app.common.http.ResponseListener;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.activity.base.BaseSlidingMenuActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest implements ResponseListener {
	public static final String TAG = "aitiaoRequest";
	protected Context mContext = null;
	protected Handler mHandler = null;
	protected int mWhat;
	protected Gson mGson = null;

	public BaseRequest(Context context, Handler handler, int what) {
		mContext = context;
		mHandler = handler;
		mWhat = what;
		mGson = new GsonBuilder().create();
	}

	/**
	 * 设置公共请求参数
	 * 
	 * @return
	 */
	protected abstract RequestParam appendMainBody();

	@Override
	public void onResponseSuccess(String responseData) {
	}

	@Override
	public void onResponseFail(Exception e) {
		if (mContext instanceof BaseSlidingMenuActivity) {
			((BaseSlidingMenuActivity) mContext).closeProgressDialog();
		} else if (mContext instanceof BaseActivity) {
			((BaseActivity) mContext).closeProgressDialog();
		}
		// Every call in this class passes a RequestException; this cast requires that of any other
		// caller too.
		int errorCode = ((RequestException) e).getCode();
		Message msg = mHandler.obtainMessage();
		Bundle data = new Bundle();
		// The auth-token case sends an empty bundle; CommonHandler opens the login screen for what
		// -1.
		if (errorCode == CommonConst.RESULT_CODE_AUTHTOKEN_ERROR) {
			// 会话超时
			msg.what = -1;
			msg.setData(data);
		} else {
			String errorMsg = ((RequestException) e).getMsg();
			data.putString("errorMsg", errorMsg);
			// CommonHandler shows errorMsg as a toast for what 1, so a request's own message codes
			// must not be 1 or -1.
			msg.what = 1;
			msg.setData(data);
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * 通过Post方式请求
	 */
	public void post() {
		post(mContext.getString(R.string.portal_url));
	}

	/**
	 * 通过Post方式请求
	 */
	public void post(String url) {
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					if (response.getInt("resultCode") == 0) {
						// 回参成功处理
						onResponseSuccess(response.getJSONObject("responseData").toString());
					} else {
						// 回参失败处理
						RequestException re = new RequestException(response.getInt("resultCode"), response.getString("resultMsg"));
						onResponseFail(re);
					}
					// The body is rebuilt only for this log line, after the result has already
					// been dispatched.
					RequestParam param = appendMainBody();
					LogUtil.d(String.format("【入参】【dataType=%s】：%s，【回参】:%s", param.getDataType(), param.toString(), response.toString()));
				} catch (JSONException e) {
					LogUtil.d("【onResponse】【入参】：" + appendMainBody() + "，【返回值转换异常】:" + response);
					// Missing or mistyped reply fields land here with code 7 and the parse-error
					// text.
					RequestException re = new RequestException(7, mContext.getString(R.string.msg_parse_error));
					onResponseFail(re);
				}
			}

			// Transport failures and non-success statuses reach onResponseFail with the
			// no-connection text, as a failed reply does.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				onResponseFail(new RequestException(statusCode, mContext.getString(R.string.msg_noconnection_error)));
			}

			// Overload the library calls when the failed body is not a JSON object.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				onResponseFail(new RequestException(statusCode, mContext.getString(R.string.msg_noconnection_error)));
			}
		};

		// Sends the body from appendMainBody; the reply reaches the handler above asynchronously.
		HttpUtil.post(mContext, url, appendMainBody(), jsonHttpResponseHandler);
	}
}
