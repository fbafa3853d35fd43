/*
 * Describes one room with mostly string fields, including areas, height, structure and usage.
 */
package cn.meldezo.app.control.dto;

import java.io.Serializable;

public class RoomInfoDto implements Serializable
{
	public String saleFlag; // 还剩XX套

	public String fhName;

	/**
	 * As primitives, fhPrice and fhAllArea start at 0 instead of null.
	 */
	public double fhPrice;

	public String fhLevel;

	public double fhAllArea;

	public String fhFacArea; // 套内面积

	public String fhUseInfo; // 使用状况

	public String fhLevelHight; // 层高

	public String fhTruct; // 结构

	public String fhYtType; // 用途

	public String fhPubArea; // 公摊面积

	public String shapeName;
}
