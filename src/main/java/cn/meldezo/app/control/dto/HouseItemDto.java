/*
 * Holds one house entry's listing fields, mostly as strings, covering prices, area, status,
 * opening and delivery times, and various counts.
 */
package cn.meldezo.app.control.dto;

import java.io.Serializable;

public class HouseItemDto implements Serializable
{
	public String houseCode; // 房源id

	/**
	 * Only houseName has an initializer, so it starts as an empty string while every other String
	 * field starts as null.
	 */
	public String houseName = ""; // 房源昵称

	public String houseMount; // 房源总价

	public String averagePrice;// 套均价

	public String houseAddress; // 房源地址

	public String houseAppMinPic; // 房源小图

	public String houseAppPic; // 房源大图
	
	public String areaName; // 区域名字

	public String areaCode; // 区域code

	public String houseArea; // 房源面积

	public String flag;// 房源标记

	public String dectCode; // 房源户型

	public String dectName; // 房源户型

	public String houseStatus; // 房源标记

	public String houseOpenTime; // 开盘时间

	public String houseSpecial; // 特殊标记

	public String houseFavorable; // 优惠

	/**
	 * distlen is a primitive double that starts at 0; distlenStr is a separate string form, and
	 * nothing here keeps the two in step.
	 */
	public double distlen; // 距离

	public String distlenStr; // 距离字符串

	public String overNum; // 超售1-根据lbs信息显示 0-根据小区信息
	
	public String houseLiveTime;

	public String houseNum;

	public String aptNum;

	public String carAreaNum;

	public String bulkRate;

	public String assertNum;

	public String greenRate;

	public String storeNum;

	public String perOrderNum;

	public String propertyNum;

	public String jointBeginTime;

	public String jointEndTime;
}
