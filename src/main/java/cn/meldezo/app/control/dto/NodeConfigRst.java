/*
 * Wraps a list of NodeConfigDto entries; the list starts as null.
 */
package cn.meldezo.app.control.dto;

import java.util.List;

public class NodeConfigRst
{
	public List<NodeConfigDto> nodeConfigList;
}
