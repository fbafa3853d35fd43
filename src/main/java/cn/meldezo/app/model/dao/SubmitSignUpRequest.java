/*
 * Submits a sign-up form. The strings collected by the constructor go into the JSON body under
 * keys of the same names. The reply is parsed into a LoginRst and posted to the caller's Handler
 * under the constructor's what code.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.control.APController;
import cn.meldezo.app.control.dto.LoginRst;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交报名接口
 *
 */
public class SubmitSignUpRequest extends BaseRequest{

    private String userName = "";
    private String userTel = "";
    private String verifyCode = "";
    private String comptCode = "";
    private String areaCode = "";
    private String houseCode = "";
    private String shapeCode = "";
    private String wideCode = "";
    private String sumPriceCode = "";
    private String lhName = "";
    private String fhName = "";

    /**
     * All arguments are positional Strings, so swapping two of them (for example lhName and
     * fhName) still compiles but sends the values under the wrong keys. Callers must keep this
     * exact order.
     */
    public SubmitSignUpRequest(Context context, Handler handler, int what, String userName, String userTel, String verifyCode, String comptCode, String areaCode, String houseCode, String shapeCode, String wideCode, String sumPriceCode, String lhName, String fhName) {
        super(context, handler, what);
        this.userName = userName;
        this.userTel = userTel;
        this.verifyCode = verifyCode;
        this.comptCode = comptCode;
        this.areaCode = areaCode;
        this.houseCode = houseCode;
        this.shapeCode = shapeCode;
        this.wideCode = wideCode;
        this.sumPriceCode = sumPriceCode;
        this.lhName = lhName;
        this.fhName = fhName;
    }

    @Override
    protected RequestParam appendMainBody() {
        RequestParam request = new RequestParam("10", "4", "040000101");

        JSONObject extdata = new JSONObject();
        try {
            extdata.put("userName", userName);
            extdata.put("userTel", userTel);
            // No encoding is applied in this request, so every value, including the verification
            // code, goes in as passed.
            extdata.put("verifyCode", verifyCode);
            // The comptCode key is filled from APController.getInstance().getNodeCode() at the
            // time the body is built. The node held by the controller at that moment decides the
            // value sent.
            extdata.put("comptCode", APController.getInstance().getNodeCode());
            extdata.put("areaCode", areaCode);
            extdata.put("houseCode", houseCode);
            extdata.put("shapeCode", shapeCode);
            extdata.put("wideCode", wideCode);
            extdata.put("sumPriceCode", sumPriceCode);
            extdata.put("lhName", lhName);
            extdata.put("fhName", fhName);
        } catch (JSONException e) {

        }

        request.setParam(extdata);
        return request;
    }

    @Override
    public void onResponseSuccess(String jsonStr) {
        // The reply is read with the LoginRst shape, so Handler code for this what value casts
        // msg.obj to LoginRst.
        LoginRst rstObj = mGson.fromJson(jsonStr, LoginRst.class);
        Message msg = mHandler.obtainMessage();
        msg.what = mWhat;
        msg.obj = rstObj;
        mHandler.sendMessage(msg);
    }
}
