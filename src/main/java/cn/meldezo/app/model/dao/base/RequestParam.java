/*
 * Request envelope sent to the server: toString builds a new JSON object on each call from fixed
 * header values, device and app versions, the destination fields and the requestData set through
 * setParam. The traceId and timeStamp come from the clock, so two calls give different text.
 */
package cn.meldezo.app.model.dao.base;

import android.os.Build;

import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.DateUtil;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.control.APController;

import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParam extends JSONObject {
	private String dataType;
	private String destComptType;
	private String destComptCode;
	private JSONObject requestData;

	public RequestParam(String dataType, String destComptType, String destComptCode) {
		this.dataType = dataType;
		this.destComptType = destComptType;
		// An empty destination code falls back to the node code held by APController.
		if (StringUtil.isEmpty(destComptCode)) {// 默认给系统编码
			this.destComptCode = APController.getInstance().getNodeCode();
		} else {
			this.destComptCode = destComptCode;
		}

	}

	public String getDataType() {
		return dataType;
	}

	public void setParam(JSONObject param) {
		// With a null param the requestData key is left out, since JSONObject.put removes a name
		// mapped to null.
		requestData = param;
	}

	@Override
	public String toString() {
		JSONObject request = new JSONObject();
		try {
			request.put("version", "2.0");
			request.put("traceId", getTraceId());
			request.put("phoneModel", Build.MODEL);
			request.put("phoneVersion", Build.VERSION.RELEASE);// 取得手机操作系统版本
			request.put("appVersionCode", CommonConst.getInstance().versionCode);
			request.put("appVersionName", CommonConst.getInstance().versionName);
			request.put("interfaceType", "IF3");
			request.put("sourceComptType", "5");
			request.put("sourceComptCode", "050000101");
			request.put("destComptType", destComptType);
			request.put("destComptCode", destComptCode);
			request.put("authSecret", "");
			request.put("timeStamp", DateUtil.toString(new Date(), "yyyyMMddHHmmss"));
			request.put("dataType", dataType);
			request.put("requestData", requestData);
		} catch (JSONException e) {
		}
		return request.toString();
	}

	private String getTraceId() {
		Random random = new Random();
		// Six-digit and nine-digit fixed prefixes, the 14-digit timestamp, then nextInt(900)+100,
		// a value from 100 to 999: 32 characters in all.
		return String.format("%s%s%s%s", "231360", "100001001", DateUtil.toString(new Date(), "yyyyMMddHHmmss"), random.nextInt(900) + 100);
	}
}
