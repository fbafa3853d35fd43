/*
 * Obtains an upload token and posts it to the caller's Handler as an UploadTokenRst. The
 * constructor takes no values, so every instance builds the identical body with a fixed bucket
 * name.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.control.dto.UploadTokenRst;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取上传token
 */
public class GetUploadTokenRequest extends BaseRequest {
    public GetUploadTokenRequest(Context context, Handler handler, int what) {
        super(context, handler, what);
    }

    @Override
    protected RequestParam appendMainBody() {
        RequestParam request = new RequestParam("60", "4", "040000101");
        JSONObject extdata = new JSONObject();
        try {
            // The bucket value is a constant, so every instance asks for a token for the same
            // bucket.
            extdata.put("bucket", "js3cm");
        } catch (JSONException ex) {

        }
        request.setParam(extdata);
        return request;
    }

    @Override
    public void onResponseSuccess(String jsonStr) {
        // The parsed token object becomes msg.obj. It is null if Gson was handed an empty reply.
        UploadTokenRst rstObj = mGson.fromJson(jsonStr, UploadTokenRst.class);
        Message msg = mHandler.obtainMessage();
        msg.what = mWhat;
        msg.obj = rstObj;
        mHandler.sendMessage(msg);
    }
}
