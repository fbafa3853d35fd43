/*
 * Groups one named filter and its code with the FilterCondDto options that belong to it.
 */
package cn.meldezo.app.control.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterCondCustom implements Serializable
{
	public String filterName; // 名字

	public String filterCode; // 编码

	/**
	 * Starts as an empty ArrayList, so callers can add options without a null check.
	 */
	public List<FilterCondDto> filterDetailList = new ArrayList<FilterCondDto>(); // 配置项列表

}
