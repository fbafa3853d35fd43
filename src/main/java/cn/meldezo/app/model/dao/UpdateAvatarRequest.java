/*
 * Updates the logged-in user's avatar. The body carries the new picture URL together with the user
 * id and auth token read from the APController singleton, and the raw reply string is posted to
 * the caller's Handler.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.control.APController;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改头像
 */
public class UpdateAvatarRequest extends BaseRequest{

    private String userHeadPicUrl = "";

    public UpdateAvatarRequest(Context context, Handler handler, int what, String userHeadPicUrl) {
        super(context, handler, what);
        this.userHeadPicUrl = userHeadPicUrl;
    }

    @Override
    protected RequestParam appendMainBody() {
        // Uses the same three RequestParam values as ModifyAvatarRequest. The two differ only in
        // where userId and authToken come from.
        RequestParam request = new RequestParam("24", "4", "040000101");
        JSONObject extdata = new JSONObject();
        try {
            // Session values are read each time appendMainBody runs, not when the object is
            // created.
            extdata.put("userId", APController.getInstance().getLoginUserId());
            extdata.put("authToken", APController.getInstance().getAuthToken());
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
        msg.obj = jsonStr;
        // The receiver gets the reply String unparsed and must inspect it itself.
        mHandler.sendMessage(msg);
    }
}
