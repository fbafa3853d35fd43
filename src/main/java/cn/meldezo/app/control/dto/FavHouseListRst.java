/*
 * Wraps a list of HouseItemDto entries; the class itself doesn't implement Serializable.
 */
package cn.meldezo.app.control.dto;

import java.util.List;

public class FavHouseListRst
{
	
	public List<HouseItemDto> storeHouseList;
}
