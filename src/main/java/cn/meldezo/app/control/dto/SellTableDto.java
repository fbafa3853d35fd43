package cn.meldezo.app.control.dto;

import java.io.Serializable;

/**
 * One building on a sales table. Its counts and prices are strings and must be parsed before
 * arithmetic.
 */
public class SellTableDto implements Serializable
{
	public String houseCode; // 房源id

	public String lhName; // 楼号

	public String roomMount; // 房源总数

	public String roomNum; // 剩余housefhs

	public String ghCert; // 规划证

	public String sgCert; // 施工证

	public String xsCert; // 销售证

	public String saleMount; // 备案均价
	
	public String levelInfo;
}
