/*
 * Resets a password using a phone number and verification code, and reads nothing from
 * APController. The new password is encoded by MD5.md5Encode before it is put in the body, and the
 * unparsed reply string goes to the caller's Handler.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.common.security.MD5;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重设密码request
 */
public class ResetPwdRequest extends BaseRequest{

    private String telNum = "";
    private String verifyCode = "";
    private String passWord = "";

    public ResetPwdRequest(Context context, Handler handler, int what, String telNum, String verifyCode, String passWord) {
        super(context, handler, what);
        this.telNum = telNum;
        this.verifyCode = verifyCode;
        this.passWord = passWord;
    }

    @Override
    protected RequestParam appendMainBody() {
        RequestParam request = new RequestParam("89", "4", "040000101");
        JSONObject extdata = new JSONObject();
        try {
            extdata.put("telNum", telNum);
            extdata.put("verifyCode", verifyCode);
            // The key is passWord here, while RegistRequest uses userPassWord. Each request keeps
            // its own key names, so copy them exactly when adding fields.
            extdata.put("passWord", MD5.md5Encode(passWord));
        } catch (JSONException e) {

        }

        request.setParam(extdata);
        return request;
    }

    @Override
    public void onResponseSuccess(String jsonStr) {
        Message msg = mHandler.obtainMessage();
        msg.what = mWhat;
        // The reply is posted as the raw String for the Handler to parse.
        msg.obj = jsonStr;
        mHandler.sendMessage(msg);
    }
}
