/*
 * Describes one selectable option by code, display name and status string.
 */
package cn.meldezo.app.control.dto;

import java.io.Serializable;

public class FilterCondDto implements Serializable
{
	public String dictCode; // 配置编码

	public String dictDisName; // 配置名称

	public String dictStatus; // 配置关联状态

}
