/*
 * Holds a full image string and its thumbnail string for one picture.
 */
package cn.meldezo.app.control.dto;

import java.io.Serializable;

public class HousingGalleryPicDto implements Serializable
{
	public String img;
	
	public String imgThumb;
}
