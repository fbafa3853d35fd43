/*
 * Wraps a list of ActivityItemDto entries; the list starts as null.
 */
package cn.meldezo.app.control.dto;

import java.util.List;

public class HouseActivityListRst
{
	public List<ActivityItemDto> houseGames;
}
