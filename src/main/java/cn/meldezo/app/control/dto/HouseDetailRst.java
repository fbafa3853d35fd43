package cn.meldezo.app.control.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full detail for one house. Almost every value is a String and must be parsed before any numeric
 * use.
 */
public class HouseDetailRst implements Serializable
{

	public String houseCode; // 房源id

	public String comptCode; // 小区id

	public String areaCode; // 区域id

	public String areaName; // 区域名字

	public String houseName; // 房源昵称

	public String houseMount; // 房源总价

	public String averagePrice;// 套均价

	public String houseType; // 董监高标志

	public String houseAddress; // 房源地址

	public String lbsInfo; // GPS信息

	/**
	 * Flag held as text: "1" or "0". Compare it as a string, not as a number.
	 */
	public String overNum; // 超售数量 1-对外显示 0-小区
	
	/**
	 * Boxed Double, so it can be null when no location is set. Check it before unboxing.
	 */
	public Double lbsx; // 经度
	
	public Double lbsy; // 纬度
	
	public String zoom;

	public String storeNum; // 收藏数量

	public String assertNum; // 评价数量

	public String greenRate; // 绿化率

	public String aptNum; // 公寓数

	public String carAreaNum; // 车位数

	public String propertyNum; // 物业费

	public String perOrderNum; // 单位网签数

	public String dpName; // 发展商名字

	public String dectCode; // 户型id

	public String dectName; // 户型名字

	public String houseArea; // 户型面积

	public String bulkRate; // 容积率

	public String houseStatus; // 房源状态

	public String houseLiveTime; // 交楼时间

	public String houseOpenTime; // 开盘时间

	public String houseSpecial; // 特色

	public String houseFavorable; // 优惠信息

	public String houseNum; // 总套数

	public String dpCode; // 发展商id

	public String usFee; // 物业费

	public String usCompany; // 物业公司

	public String jointBeginTime; // 加入渐变开始时间

	public String jointEndTime; // 加入渐变结束时间
	
	public String isUserStore; // 是否收藏
	
	public String houseAppMinPic;  // 缩略图
	
	public String houseModeName; // 户型名字
	
	public String houseMode; // 户型Code

	/**
	 * HouseShapeDto implements both Parcelable and Serializable, so this list travels with the
	 * rest of this object.
	 */
	public ArrayList<HouseShapeDto> houseShapeInfos; // 户型列表

	public List<HousePicDto> housePicInfos; // 图片列表
	
}
