/*
 * Logs a user in. The account and password given to the constructor are placed in the JSON
 * parameters, with the password passed through MD5.md5Encode first. The reply is parsed into a
 * LoginRst and posted to the caller's Handler.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.common.security.MD5;
import cn.meldezo.app.control.dto.LoginRst;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * login request
 */
public class LoginRequest extends BaseRequest{

    private String userAccount = "";
    private String passWord = "";

    public LoginRequest(Context context, Handler handler, int what, String userAccount, String passWord) {
        super(context, handler, what);
        this.userAccount = userAccount;
        this.passWord = passWord;
    }

    @Override
    protected RequestParam appendMainBody() {
        RequestParam request = new RequestParam("18", "4", "040000101");
        JSONObject extdata = new JSONObject();
        try {
            extdata.put("userAccount", userAccount);
            // Only the md5Encode result goes into the body, while the plain password stays in the
            // field. The constructor does no checks, so a null password reaches md5Encode as is.
            extdata.put("passWord", MD5.md5Encode(passWord));
        } catch (JSONException e) {

        }

        request.setParam(extdata);
        return request;
    }

    @Override
    public void onResponseSuccess(String jsonStr) {
        // Handler code for this what value receives a LoginRst, or null if the reply was empty.
        LoginRst rstObj = mGson.fromJson(jsonStr, LoginRst.class);
        Message msg = mHandler.obtainMessage();
        msg.what = mWhat;
        msg.obj = rstObj;
        mHandler.sendMessage(msg);
    }
}
