package cn.meldezo.app.control.dto;

import java.io.Serializable;

/**
 * One order row. Every field is a String, including the time and the area.
 */
public class OrderItemDto implements Serializable
{
	public String houseCode; // 房源id

	public String houseName; // 房源名字

	public String areaCode;

	public String areaName;

	public String averagePrice;// 套均价

	/**
	 * The return-visit time is text in the format yyyy-MM-dd HH:mm:ss. Parse it before comparing
	 * dates.
	 */
	public String backTime; // 回访时间yyyy-MM-dd HH:mm:ss

	public String fhName; // 房间名字

	public String houseArea; // 房源面积

	public String houseFavorable; // 优惠信息

	public String houseSpecial; // 房源标记

	public String lhName; // 楼号

	public String seeHouseFlag; // 看房标记

	public String status; // 合同状态

	public String tpHeadPic; // 头像

	public String tpName; // 顾问名字

	public String tpTelNum; // 顾问电话

	public String housePic; // 房源封面
}
