/*
 * Requests one page of the house list, filtered by an optional map of condition codes and a search
 * string, and posts the Gson-parsed HouseListRst to the caller's Handler under the caller's
 * message code. appendMainBody always sends the same nine filter keys, filling any missing or
 * empty one with a default. The body therefore has a fixed shape whatever the caller supplies.
 */
package cn.meldezo.app.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.control.dto.HouseListRst;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.RequestParam;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHouseListRequest extends BaseRequest {

	/**
	 * Map from filter key to code. It may be null, and only the nine keys read in appendMainBody
	 * are used; any other entry is ignored.
	 */
	private Map<String, String> condition = null;
	private String searchStr = "";
	private int pageBegin = 1;
	private int pageSize = 10;

	public GetHouseListRequest(Context context, Handler handler, int what, Map<String, String> condition, String searchStr, int pageBegin, int pageSize) {
		super(context, handler, what);
		this.condition = condition;
		this.searchStr = searchStr;
		this.pageBegin = pageBegin;
		this.pageSize = pageSize;
	}

	@Override
	protected RequestParam appendMainBody() {
		RequestParam request = new RequestParam("4", "3", "");
		JSONObject param = new JSONObject();
		try {
			// A null map and a map with every key empty produce the same body. Each of the eight
			// code keys is sent as "", and houseMode is sent as -1.
			if (condition != null) {
				if (StringUtil.isNotEmpty(condition.get("areaCode"))) {
					param.put("areaCode", condition.get("areaCode"));
				} else {
					param.put("areaCode", "");
				}

				// Each key follows the same rule: the map value is copied when
				// StringUtil.isNotEmpty accepts it, otherwise "" is sent. For example,
				// {"areaCode":"A1"} gives areaCode "A1" and buscCode "".
				if (StringUtil.isNotEmpty(condition.get("buscCode"))) {
					param.put("buscCode", condition.get("buscCode"));
				} else {
					param.put("buscCode", "");
				}

				if (StringUtil.isNotEmpty(condition.get("shapeCode"))) {
					param.put("shapeCode", condition.get("shapeCode"));
				} else {
					param.put("shapeCode", "");
				}

				if (StringUtil.isNotEmpty(condition.get("dectCode"))) {
					param.put("dectCode", condition.get("dectCode"));
				} else {
					param.put("dectCode", "");
				}

				if (StringUtil.isNotEmpty(condition.get("wyCode"))) {
					param.put("wyCode", condition.get("wyCode"));
				} else {
					param.put("wyCode", "");
				}

				if (StringUtil.isNotEmpty(condition.get("priceCode"))) {
					param.put("priceCode", condition.get("priceCode"));
				} else {
					param.put("priceCode", "");
				}

				if (StringUtil.isNotEmpty(condition.get("wideCode"))) {
					param.put("wideCode", condition.get("wideCode"));
				} else {
					param.put("wideCode", "");
				}

				if (StringUtil.isNotEmpty(condition.get("sumPriceCode"))) {
					param.put("sumPriceCode", condition.get("sumPriceCode"));
				} else {
					param.put("sumPriceCode", "");
				}

				// houseMode is the one key whose default is the number -1, not "". A supplied
				// value is still sent as a string, so the JSON type of this field depends on
				// whether the caller set it.
				if (StringUtil.isNotEmpty(condition.get("houseMode"))) {
					param.put("houseMode", condition.get("houseMode"));
				} else {
					param.put("houseMode", -1);
				}

			} else {
				param.put("areaCode", "");
				param.put("buscCode", "");
				param.put("shapeCode", "");
				param.put("dectCode", "");
				param.put("wyCode", "");
				param.put("priceCode", "");
				param.put("wideCode", "");
				param.put("sumPriceCode", "");
				param.put("houseMode", -1);
			}

			// searchStr and the paging values are added on both branches, outside the condition
			// check.
			param.put("searchStr", searchStr);
			param.put("pageBegin", pageBegin);
			param.put("pageSize", pageSize);
		} catch (JSONException e) {
		}
		request.setParam(param);
		return request;
	}

	@Override
	public void onResponseSuccess(String responseData) {
		HouseListRst rst = mGson.fromJson(responseData, HouseListRst.class);
		Message msg = mHandler.obtainMessage();
		msg.what = this.mWhat;
		msg.obj = rst;
		mHandler.sendMessage(msg);
	}
}
