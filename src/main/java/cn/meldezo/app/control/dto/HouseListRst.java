/*
 * Wraps a list of HouseItemDto entries; the list starts as null.
 */
package cn.meldezo.app.control.dto;

import java.util.List;

public class HouseListRst
{
	public List<HouseItemDto> houseInfoList;
}
