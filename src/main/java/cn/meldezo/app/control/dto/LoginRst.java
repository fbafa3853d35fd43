/*
 * Holds an auth token, a push name and a user id, all as strings.
 */
package cn.meldezo.app.control.dto;

import java.io.Serializable;

public class LoginRst implements Serializable
{

	public String authToken;

	public String pushName;

	public String userId;
}
