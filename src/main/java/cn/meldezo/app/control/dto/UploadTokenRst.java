/*
 * Holds a single token string, which starts as null.
 */
package cn.meldezo.app.control.dto;

import java.io.Serializable;

public class UploadTokenRst implements Serializable
{
	public String token;
}
