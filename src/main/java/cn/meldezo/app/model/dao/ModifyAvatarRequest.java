/*
 * Sends a new avatar picture URL and posts the raw reply string, unparsed, to the caller's
 * Handler. It uses the same RequestParam values as UpdateAvatarRequest, but writes userId and
 * authToken as empty strings instead of reading them from APController.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改头像接口
 */
public class ModifyAvatarRequest extends BaseRequest{

    private String userHeadPicUrl = "";

    public ModifyAvatarRequest(Context context, Handler handler, int what, String userHeadPicUrl) {
        super(context, handler, what);
        this.userHeadPicUrl = userHeadPicUrl;
    }

    @Override
    protected RequestParam appendMainBody() {
        RequestParam request = new RequestParam("24", "4", "040000101");
        JSONObject extdata = new JSONObject();
        try {
            extdata.put("userId", "");
            extdata.put("authToken", "");
            extdata.put("userHeadPicUrl", userHeadPicUrl);
        } catch (JSONException e) {

        }

        request.setParam(extdata);
        return request;
    }

    @Override
    public void onResponseSuccess(String jsonStr) {
        Message msg = mHandler.obtainMessage();
        msg.what = mWhat;
        // msg.obj is the raw JSON String, not a DTO, so the receiving Handler must parse or
        // inspect it itself.
        msg.obj = jsonStr;
        mHandler.sendMessage(msg);
    }
}
