/*
 * Pairs a picture's type string with its URL; both start as null.
 */
package cn.meldezo.app.control.dto;

import java.io.Serializable;

public class HousePicDto implements Serializable
{
	public String picType;

	public String picUrl;
}
