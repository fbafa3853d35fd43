/*
 * Wraps a list of SellTableDto entries; the list starts as null.
 */
package cn.meldezo.app.control.dto;

import java.util.List;

public class SellTableRst
{
	public List<SellTableDto> houseSaleLhs;
}
