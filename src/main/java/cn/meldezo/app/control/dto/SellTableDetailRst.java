/*
 * Wraps a list of RoomInfoDto entries; the list starts as null.
 */
package cn.meldezo.app.control.dto;

import java.util.List;

public class SellTableDetailRst
{
	public List<RoomInfoDto> houseSaleFhs;
}
