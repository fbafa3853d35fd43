/*
 * Asks for the node configuration and delivers it to the caller's Handler as a NodeConfigRst. The
 * request carries no JSON parameters of its own.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.control.dto.NodeConfigRst;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

/**
 * 获取节点配置接口
 */
public class GetSupportPortalRequest extends BaseRequest{

    public GetSupportPortalRequest(Context context, Handler handler, int what) {
        super(context, handler, what);
    }

    @Override
    protected RequestParam appendMainBody() {
        // Unlike the other requests here, no setParam call is made, so the RequestParam holds only
        // its three constructor values.
        return new RequestParam("1", "2", "020000101");
    }

    @Override
    public void onResponseSuccess(String jsonStr) {
        NodeConfigRst rstObj = mGson.fromJson(jsonStr, NodeConfigRst.class);
        Message msg = mHandler.obtainMessage();
        msg.what = mWhat;
        msg.obj = rstObj;
        mHandler.sendMessage(msg);
    }
}
