package cn.meldezo.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.control.dto.SellTableDto;

import java.util.List;

/**
 * Sales table cells: one building each, with its remaining and total rooms.
 */
public class SellTableAdapter extends BaseAdapter {

	/**
	 * The context is used only to inflate the cell layout.
	 */
	private Context mContext = null;
	/**
	 * Held as passed in, so later changes to this list appear at the next redraw.
	 */
	private List<SellTableDto> mData = null;

	public SellTableAdapter(Context context, List<SellTableDto> data) {
		this.mContext = context;
		this.mData = data;
	}

	@Override
	public int getCount() {
		// Each DTO gives one cell.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// GridLinearLayout asks for each cell with a null parent and handles its clicks.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_sell_table, null);
		SellTableDto dto = mData.get(position);
		((TextView) view.findViewById(R.id.tv_lh_name)).setText(dto.lhName);
		((TextView) view.findViewById(R.id.tv_room_num)).setText("剩余" + dto.roomNum + "/" + dto.roomMount + "套");
		return view;
	}
}
