/*
 * Groups RoomInfoDto entries in a list that starts empty rather than null.
 */
package cn.meldezo.app.control.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LayerInfoDto implements Serializable
{
	public List<RoomInfoDto> roomList = new ArrayList<RoomInfoDto>();
}
