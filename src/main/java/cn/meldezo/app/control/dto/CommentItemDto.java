/*
 * Holds one comment's fields as plain strings, including the score, the user's details and four
 * separate image slots; every field is public and starts as null.
 */
package cn.meldezo.app.control.dto;

import java.io.Serializable;

public class CommentItemDto implements Serializable
{
	public String houseCode;

	public String assertTime; // 评论时间 yyyy-mm-dd HH:mm:ss

	public String assertUserId;

	public String assertUserHead;

	public String assertUserName;

	public String assertUserTel;

	public String assertScore; // 评论分数

	public String assertImage1;

	public String assertImage2;

	public String assertImage3;

	public String assertImage4;

	public String assertContent; // 评论内容

}
