/*
 * Changes the logged-in user's password. The body carries the user id and auth token read from the
 * APController singleton, plus the old and new passwords, each run through MD5.md5Encode. The
 * reply string is posted to the caller's Handler unparsed.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.common.security.MD5;
import cn.meldezo.app.control.APController;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码request
 */
public class ModifyPwdRequest extends BaseRequest{

    private String oldPassWord = "";
    private String newPassWord = "";

    public ModifyPwdRequest(Context context, Handler handler, int what, String oldPassWord, String newPassWord) {
        super(context, handler, what);
        this.oldPassWord = oldPassWord;
        this.newPassWord = newPassWord;
    }

    @Override
    protected RequestParam appendMainBody() {
        // The third RequestParam value is an empty string here, unlike the requests built with
        // "040000101".
        RequestParam request = new RequestParam("90", "4", "");
        JSONObject extdata = new JSONObject();
        try {
            // userId and authToken are read when appendMainBody runs, not in the constructor. They
            // therefore reflect whatever APController holds at that moment.
            extdata.put("userId", APController.getInstance().getLoginUserId());
            extdata.put("authToken", APController.getInstance().getAuthToken());
            extdata.put("oldPassWord", MD5.md5Encode(oldPassWord));
            extdata.put("newPassWord", MD5.md5Encode(newPassWord));
        } catch (JSONException e) {

        }

        request.setParam(extdata);
        return request;
    }

    @Override
    public void onResponseSuccess(String jsonStr) {
        Message msg = mHandler.obtainMessage();
        msg.what = mWhat;
        // Callers receive a String, not a parsed object, for this what value.
        msg.obj = jsonStr;
        mHandler.sendMessage(msg);
    }
}
