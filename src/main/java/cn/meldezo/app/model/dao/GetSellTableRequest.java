/*
 * Fetches the SellTableRst data for a single house code. The code given to the constructor is the
 * only value placed in the JSON parameters, and the parsed reply is handed back through the
 * caller's Handler.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.control.dto.SellTableRst;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取房展商接口request
 */
public class GetSellTableRequest extends BaseRequest{

    private String houseCode = "";

    public GetSellTableRequest(Context context, Handler handler, int what, String houseCode) {
        super(context, handler, what);
        this.houseCode = houseCode;
    }

    @Override
    protected RequestParam appendMainBody() {
        RequestParam request = new RequestParam("82", "4", "040000101");
        JSONObject extdata = new JSONObject();
        try {
            extdata.put("houseCode", houseCode);
        } catch (JSONException e) {

        }

        request.setParam(extdata);
        return request;
    }

    @Override
    public void onResponseSuccess(String jsonStr) {
        SellTableRst rstObj = mGson.fromJson(jsonStr, SellTableRst.class);
        Message msg = mHandler.obtainMessage();
        // The what value set at construction lets one Handler that serves several requests tell
        // this reply apart from the others.
        msg.what = mWhat;
        msg.obj = rstObj;
        mHandler.sendMessage(msg);
    }
}
