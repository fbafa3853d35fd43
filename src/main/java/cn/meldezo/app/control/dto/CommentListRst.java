/*
 * Pairs a list of CommentItemDto entries with a page count kept as a string.
 */
package cn.meldezo.app.control.dto;

import java.io.Serializable;
import java.util.List;

public class CommentListRst implements Serializable
{
	public String totalPageCount;

	public List<CommentItemDto> houseAssertInfos;
}
