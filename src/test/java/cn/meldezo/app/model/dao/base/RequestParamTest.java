/*
 * Checks the JSON envelope RequestParam builds, parsed back from toString, so any change to
 * toString's format shows up here.
 */
package cn.meldezo.app.model.dao.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.meldezo.app.control.APController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestParamTest {

	private static JSONObject envelope(RequestParam param) throws Exception {
		return new JSONObject(param.toString());
	}

	@Test
	public void emptyDestComptCodeFallsBackToNodeCode() throws Exception {
		// The node code held by the controller fills destComptCode when the given code is empty or
		// null; a non-empty code is kept.
		APController.getInstance().setNodeCode("45009");
		assertEquals("45009", envelope(new RequestParam("1001", "2", "")).getString("destComptCode"));
		assertEquals("45009", envelope(new RequestParam("1001", "2", null)).getString("destComptCode"));
		assertEquals("777", envelope(new RequestParam("1001", "2", "777")).getString("destComptCode"));
	}

	@Test
	public void envelopeCarriesDataTypeAndRequestData() throws Exception {
		RequestParam param = new RequestParam("1001", "2", "");
		// Before setParam the envelope has no requestData key at all.
		assertFalse(envelope(param).has("requestData"));
		param.setParam(new JSONObject().put("pageNo", 1));
		JSONObject env = envelope(param);
		assertEquals("1001", env.getString("dataType"));
		assertEquals(1, env.getJSONObject("requestData").getInt("pageNo"));
	}
}
