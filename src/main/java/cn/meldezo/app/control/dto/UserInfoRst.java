/*
 * Holds a user's profile fields, all as plain strings, including age and birthday, so no format or
 * range is enforced here.
 */
package cn.meldezo.app.control.dto;

import java.io.Serializable;

public class UserInfoRst implements Serializable
{
	public String userName;

	public String pushName;

	public String headPic;

	public String telenetNum;

	public String userSex;

	public String address;

	public String comptCode;

	public String userAge;

	public String userLevel;

	public String qq;

	public String birthday;

	public String userMood;
	
	public String favHouseArea; // 偏好区域
}
