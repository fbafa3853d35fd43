/*
 * Submits a comment on a house. The body joins the logged-in user's id and auth token from
 * APController with the house code, the comment text, a fixed score and up to four picture URLs.
 * The reply is posted to the caller's Handler as the raw JSON string.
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
 * 提交点评接口request
 */
public class SubmitCommentRequest extends BaseRequest{

    private String houseCode = "";
    private String assertContent = "";
    private String assertImg1 = "";
    private String assertImg2 = "";
    private String assertImg3 = "";
    private String assertImg4 = "";

    public SubmitCommentRequest(Context context, Handler handler, int what, String houseCode, String assertContent, String assertScore, String assertImg1, String assertImg2, String assertImg3, String assertImg4) {
        super(context, handler, what);
        this.houseCode = houseCode;
        this.assertContent = assertContent;
        this.assertImg1 = assertImg1;
        this.assertImg2 = assertImg2;
        this.assertImg3 = assertImg3;
        this.assertImg4 = assertImg4;
    }

    @Override
    protected RequestParam appendMainBody() {
        // This request is built with "8", "3" and an empty third value, differing from most
        // requests here in its second value as well.
        RequestParam request = new RequestParam("8", "3", "");
        JSONObject extdata = new JSONObject();
        try {
            // The session values are fetched from the APController singleton while the body is
            // built, rather than passed in through the constructor.
            extdata.put("userId", APController.getInstance().getLoginUserId());
            extdata.put("authToken", APController.getInstance().getAuthToken());
            extdata.put("houseCode", houseCode);//楼盘Code
            extdata.put("assertContent", assertContent);//点评内容
            //评分固定为3分
            extdata.put("assertScore", 3);//评分
            // A null image argument makes JSONObject.put leave that key out of the body, while an
            // empty string is sent as an empty value. Callers with fewer than four pictures choose
            // which by what they pass.
            extdata.put("assertImg1", assertImg1);//图片地址（有几张传几张）
            extdata.put("assertImg2", assertImg2);//图片地址（有几张传几张）
            extdata.put("assertImg3", assertImg3);//图片地址（有几张传几张）
            extdata.put("assertImg4", assertImg4);//图片地址（有几张传几张）
        } catch (JSONException e) {

        }

        request.setParam(extdata);
        return request;
    }

    @Override
    public void onResponseSuccess(String jsonStr) {
        Message msg = mHandler.obtainMessage();
        msg.what = mWhat;
        // Handler code for this what value gets the unparsed reply String.
        msg.obj = jsonStr;
        mHandler.sendMessage(msg);
    }
}
