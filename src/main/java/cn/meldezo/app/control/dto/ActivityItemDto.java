/*
 * Holds one activity entry as public fields, mostly strings, including its begin and end times and
 * status, with no checks or logic of its own.
 */
package cn.meldezo.app.control.dto;

import java.io.Serializable;

public class ActivityItemDto implements Serializable
{
	public String appGamePic;

	public String appGameMinPic;

	public String gameTitle;
	
	public String gameUrl;

	public String gameNote; // 活动描述

	public String gameCode;

	public String gameBeginTime; // 活动开始时间

	public String gameEndTime; // 活动结束时间

	public String gameStatus; // 活动状态

	public String gameType; // 活动类型

	public String houseCode; // 关联房源

	/**
	 * As a primitive int, userNum starts at 0 rather than null in a new instance.
	 */
	public int userNum; // 参与人数
}
