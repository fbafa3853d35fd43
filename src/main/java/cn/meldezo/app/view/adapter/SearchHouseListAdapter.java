/*
 * Shows search results with the same row handling as its parent house list adapter.
 */
package cn.meldezo.app.view.adapter;

import android.content.Context;

import cn.meldezo.app.control.dto.HouseItemDto;

import java.util.List;

/**
 * Search hits: houses shown as in the home list.
 */
public class SearchHouseListAdapter extends HousingListAdapter {

	/**
	 * data is passed on to the parent unchanged.
	 */
	public SearchHouseListAdapter(Context context, List<HouseItemDto> data) {
		super(context, data);
	}
}
