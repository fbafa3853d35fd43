/*
 * Carries the same three string fields as LoginRst: token, push name, user id.
 */
package cn.meldezo.app.control.dto;

import java.io.Serializable;

public class RegistRst implements Serializable
{
	public String authToken;

	public String pushName;

	public String userId;
}
