/*
 * Requests the detail record for one houseCode and lhName pair. appendMainBody packs both
 * constructor values into a JSON object and attaches it to a RequestParam. onResponseSuccess turns
 * the reply into a SellTableDetailRst and posts it to the caller's Handler, tagged with the what
 * code given at construction.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.control.dto.SellTableDetailRst;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取楼盘详情request
 */
public class GetSellTableDetailRequest extends BaseRequest{

    private String houseCode = "";
    private String lhName = "";

    public GetSellTableDetailRequest(Context context, Handler handler, int what, String houseCode, String lhName) {
        super(context, handler, what);
        this.houseCode = houseCode;
        this.lhName = lhName;
    }

    @Override
    protected RequestParam appendMainBody() {
        RequestParam request = new RequestParam("83", "4", "040000101");
        JSONObject extdata = new JSONObject();
        try {
            extdata.put("houseCode", houseCode);
            extdata.put("lhName", lhName);
        } catch (JSONException e) {

        }

        request.setParam(extdata);
        return request;
    }

    @Override
    public void onResponseSuccess(String jsonStr) {
        // Gson returns null for an empty reply, so Handler code must allow msg.obj to be null.
        // Malformed JSON throws here and never reaches the Handler.
        SellTableDetailRst rstObj = mGson.fromJson(jsonStr, SellTableDetailRst.class);
        Message msg = mHandler.obtainMessage();
        msg.what = mWhat;
        msg.obj = rstObj;
        mHandler.sendMessage(msg);
    }
}
