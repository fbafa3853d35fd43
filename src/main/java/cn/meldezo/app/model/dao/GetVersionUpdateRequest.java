/*
 * Checks for an app version update. It sends a fixed appType value and parses the reply into a
 * VersionParam, which is posted to the caller's Handler under the constructor's what code.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.control.dto.VersionParam;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVersionUpdateRequest extends BaseRequest {
    public GetVersionUpdateRequest(Context context, Handler handler, int what) {
        super(context, handler, what);
    }

    @Override
    protected RequestParam appendMainBody() {
        RequestParam request = new RequestParam("86", "2", "020000101");
        JSONObject object=new JSONObject();
        try {
            // appType is put as the string "0" rather than an int, so the JSON body carries
            // "appType":"0".
            object.put("appType", "0");
        } catch (JSONException e) {

        }
        request.setParam(object);
        return request;
    }

    @Override
    public void onResponseSuccess(String jsonStr) {
        // The result type is VersionParam rather than a ...Rst class, so Handler code for this
        // what value must cast msg.obj to VersionParam.
        VersionParam rstObj = mGson.fromJson(jsonStr, VersionParam.class);
        Message msg = mHandler.obtainMessage();
        msg.what = mWhat;
        msg.obj = rstObj;
        mHandler.sendMessage(msg);
    }
}
