/*
 * Wraps a list of OrderItemDto entries in a field named favHouseInfos.
 */
package cn.meldezo.app.control.dto;

import java.util.List;

public class OrderListRst
{
	public List<OrderItemDto> favHouseInfos;
}
