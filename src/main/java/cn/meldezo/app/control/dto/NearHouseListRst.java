/*
 * Wraps a list of HouseItemDto entries in the field houseInfos.
 */
package cn.meldezo.app.control.dto;

import java.util.List;

public class NearHouseListRst
{
	public List<HouseItemDto> houseInfos;
}
