/*
 * Registers a new account from a phone number, password and verification code. appendMainBody adds
 * fixed steupType, userName and userSex values alongside them and hashes the password with
 * MD5.md5Encode. onResponseSuccess parses the reply into a RegistRst for the caller's Handler.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.common.security.MD5;
import cn.meldezo.app.control.dto.RegistRst;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册request
 */
public class RegistRequest extends BaseRequest{

    private String userTel = "";
    private String userPassWord = "";
    private String verifyCode = "";

    public RegistRequest(Context context, Handler handler, int what, String userTel, String userPassWord, String verifyCode) {
        super(context, handler, what);
        this.userTel = userTel;
        this.userPassWord = userPassWord;
        this.verifyCode = verifyCode;
    }

    @Override
    protected RequestParam appendMainBody() {
        RequestParam request = new RequestParam("17", "4", "040000101");
        JSONObject extdata = new JSONObject();
        try {
            // steupType and userSex are put as ints and userName as an empty string. Every
            // registration therefore carries "steupType":2, "userSex":0 and "userName":"".
            extdata.put("steupType", 2);
            extdata.put("userTel", userTel);
            // Only the encoded password is sent, while the verification code goes in exactly as
            // passed.
            extdata.put("userPassWord", MD5.md5Encode(userPassWord));
            extdata.put("verifyCode", verifyCode);
            extdata.put("userName", "");
            extdata.put("userSex", 0);
        } catch (JSONException e) {

        }

        request.setParam(extdata);
        return request;
    }

    @Override
    public void onResponseSuccess(String jsonStr) {
        RegistRst rstObj = mGson.fromJson(jsonStr, RegistRst.class);
        Message msg = mHandler.obtainMessage();
        msg.what = mWhat;
        msg.obj = rstObj;
        mHandler.sendMessage(msg);
    }
}
