/*
 * Wraps a list of ActivityItemDto entries in a serializable holder.
 */
package cn.meldezo.app.control.dto;

import java.io.Serializable;
import java.util.List;

public class ActivityListRst implements Serializable
{
	public List<ActivityItemDto> gameInfos;
}
