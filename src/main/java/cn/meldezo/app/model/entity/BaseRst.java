/*
 * Result code, message and response data of a reply, each kept as text.
 */
package cn.meldezo.app.model.entity;

public class BaseRst {
	public String resultCode;
	public String resultMsg;
	public String responseData;
}
