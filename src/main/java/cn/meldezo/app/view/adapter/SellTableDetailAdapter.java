/*
 * Shows a sales table with one list row per floor, where each LayerInfoDto supplies that floor's
 * rooms. getView labels the floor with its position plus one. It then splits the room list into
 * strips of up to four rooms, inflating a fresh strip layout for each and adding it to the row's
 * container. setRoomInfo fills one strip: a number, background and status icon per slot, chosen
 * from the room's sale flag. Tapping a filled slot passes that room to the OnItemClickListener
 * given to the constructor.
 */
package cn.meldezo.app.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.DensityUtil;
import cn.meldezo.app.control.dto.LayerInfoDto;
import cn.meldezo.app.control.dto.RoomInfoDto;

import java.util.List;

/**
 * <p> 销售明细详情 adapter</p>
 *
 */
public class SellTableDetailAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * May be null; getCount then reports 0 rows.
	 */
	private List<LayerInfoDto> mData;
	
	/**
	 * Java runs the "= null" initializer of mOnItemClickListener before this constructor body, so
	 * the assignment here is the value kept. A null listener makes room taps do nothing.
	 */
	public SellTableDetailAdapter(Context context, List<LayerInfoDto> data, OnItemClickListener onItemClickListener) {
		this.mContext = context;
		this.mData = data;
		this.mOnItemClickListener = onItemClickListener;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its holder in the tag. Its container is emptied right after,
		// because each call adds new strips and a recycled row would otherwise keep the previous
		// floor's strips.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sell_table_detail, null);

			holder.mTvLayerNo = (TextView) convertView.findViewById(R.id.tv_layer_no);
			holder.mLlLayerDetail = (LinearLayout) convertView.findViewById(R.id.ll_layer_detail);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的行先清掉旧的房间行
		holder.mLlLayerDetail.removeAllViews();
		
		LayerInfoDto dto = mData.get(position);

		if (dto != null) {
			
			// The floor label comes from the list position, not from the DTO, so position 0 shows
			// "1".
			holder.mTvLayerNo.setText(position + 1 + "");
			// 楼层
			if (dto.roomList != null && dto.roomList.size() > 0) {
				int roomSize = dto.roomList.size();
				// roomSize / 4 is already integer division, so floor leaves it unchanged. For 10
				// rooms this gives 2 full strips, covering indexes 0–3 and 4–7.
				int fullStrips = (int) Math.floor(roomSize / 4);
				for (int i = 0; i < fullStrips; i++) {
					LinearLayout layerInfo = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_sell_table_detail_layer_info, null);
					View hDivider = layerInfo.findViewById(R.id.v_h_divider);
					// The horizontal divider sits above a strip, and only a floor's first strip
					// hides it, so no divider appears above the floor's first line of rooms.
					if (i == 0) {
						hDivider.setVisibility(View.GONE);
					}
					setRoomInfo(dto.roomList, 4 * i, 4, layerInfo);
					// Each strip spans the container's width and is 35 dp tall, converted to
					// pixels by DensityUtil.
					holder.mLlLayerDetail.addView(layerInfo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 35)));
				}
				// For 10 rooms the remainder is 2, so one last strip starts at index 8 (4 × 2) and
				// fills two slots.
				int remainder = roomSize % 4;
				if (remainder != 0) {
					LinearLayout layerInfo = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_sell_table_detail_layer_info, null);
					View hDivider = layerInfo.findViewById(R.id.v_h_divider);
					// With fewer than four rooms there is no full strip, so this partial strip is
					// the first and hides its top divider.
					if (fullStrips == 0) {
						hDivider.setVisibility(View.GONE);
					}
					setRoomInfo(dto.roomList, 4 * fullStrips, remainder, layerInfo);
					holder.mLlLayerDetail.addView(layerInfo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 35)));
				}
				
				// A floor with a null or empty room list leaves the container empty and shows only
				// the floor label.
				return convertView;
			}
		}
		
		return convertView;
	}

	/**
	 * 一行 设置房源
	 * @param roomList
	 * @param roomIndex
	 * @param roomCnt
	 * @param layerInfo
	 */
	private void setRoomInfo(List<RoomInfoDto> roomList, int roomIndex, int roomCnt, LinearLayout layerInfo) {
		// Expects roomCnt from 1 to 4 and roomIndex + roomCnt no larger than roomList.size(). The
		// four slots are looked up by fixed ids in the strip layout.
		LinearLayout llRoom1 = (LinearLayout) layerInfo.findViewById(R.id.ll_room_1);
		TextView tvRoomNo = (TextView) layerInfo.findViewById(R.id.tv_room_no_1);
		ImageView imgRoomStatus = (ImageView) layerInfo.findViewById(R.id.img_room_status_1);
		
		// The first slot is always filled, since every strip built by getView has at least one
		// room.
		final RoomInfoDto dto = roomList.get(roomIndex + 0);
		// The listener field is read when the tap happens, not when this method runs.
		llRoom1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(dto);
				}
			}
		});
		tvRoomNo.setText(dto.fhName);
		// Each filled slot starts with the default background and a hidden icon. A sale flag
		// matching neither constant keeps that look.
		llRoom1.setBackgroundResource(R.drawable.icon_kemai);
		imgRoomStatus.setVisibility(View.GONE);
		if (CommonConst.SALE_FLAG_XIADING.equals(dto.saleFlag)) {				// 下定
			llRoom1.setBackgroundResource(R.drawable.icon_xiading);
			imgRoomStatus.setVisibility(View.VISIBLE);
			imgRoomStatus.setImageResource(R.drawable.icon_ding);
		} else if (CommonConst.SALE_FLAG_YISHOU.equals(dto.saleFlag)) {		// 成交
			llRoom1.setBackgroundResource(R.drawable.icon_yishou);
			imgRoomStatus.setVisibility(View.VISIBLE);
			imgRoomStatus.setImageResource(R.drawable.icon_shou);
		}
		
		LinearLayout llRoom2 = (LinearLayout) layerInfo.findViewById(R.id.ll_room_2);
		TextView tvRoomNo2 = (TextView) layerInfo.findViewById(R.id.tv_room_no_2);
		ImageView imgRoomStatus2 = (ImageView) layerInfo.findViewById(R.id.img_room_status_2);
		// A missing room makes its slot and the vertical divider before it INVISIBLE rather than
		// GONE. The space stays reserved, so slot widths line up across strips.
		if (roomCnt < 2) {
			layerInfo.findViewById(R.id.v_v_divider_1).setVisibility(View.INVISIBLE);
			llRoom2.setVisibility(View.INVISIBLE);
		} else {
			final RoomInfoDto dto2 = roomList.get(roomIndex + 1);
			llRoom2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(dto2);
					}
				}
			});
			tvRoomNo2.setText(dto2.fhName);
			llRoom2.setBackgroundResource(R.drawable.icon_kemai);
			imgRoomStatus2.setVisibility(View.GONE);
			if (CommonConst.SALE_FLAG_XIADING.equals(dto2.saleFlag)) {				// 下定
				llRoom2.setBackgroundResource(R.drawable.icon_xiading);
				imgRoomStatus2.setVisibility(View.VISIBLE);
				imgRoomStatus2.setImageResource(R.drawable.icon_ding);
			} else if (CommonConst.SALE_FLAG_YISHOU.equals(dto2.saleFlag)) {		// 成交
				llRoom2.setBackgroundResource(R.drawable.icon_yishou);
				imgRoomStatus2.setVisibility(View.VISIBLE);
				imgRoomStatus2.setImageResource(R.drawable.icon_shou);
			}
		}

		LinearLayout llRoom3 = (LinearLayout) layerInfo.findViewById(R.id.ll_room_3);
		TextView tvRoomNo3 = (TextView) layerInfo.findViewById(R.id.tv_room_no_3);
		ImageView imgRoomStatus3 = (ImageView) layerInfo.findViewById(R.id.img_room_status_3);
		if (roomCnt < 3) {
			layerInfo.findViewById(R.id.v_v_divider_2).setVisibility(View.INVISIBLE);
			llRoom3.setVisibility(View.INVISIBLE);
		} else {
			final RoomInfoDto dto3 = roomList.get(roomIndex + 2);
			llRoom3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(dto3);
					}
				}
			});
			tvRoomNo3.setText(dto3.fhName);
			llRoom3.setBackgroundResource(R.drawable.icon_kemai);
			imgRoomStatus3.setVisibility(View.GONE);
			if (CommonConst.SALE_FLAG_XIADING.equals(dto3.saleFlag)) {				// 下定
				llRoom3.setBackgroundResource(R.drawable.icon_xiading);
				imgRoomStatus3.setVisibility(View.VISIBLE);
				imgRoomStatus3.setImageResource(R.drawable.icon_ding);
			} else if (CommonConst.SALE_FLAG_YISHOU.equals(dto3.saleFlag)) {		// 成交
				llRoom3.setBackgroundResource(R.drawable.icon_yishou);
				imgRoomStatus3.setVisibility(View.VISIBLE);
				imgRoomStatus3.setImageResource(R.drawable.icon_shou);
			}
		}
		
		LinearLayout llRoom4 = (LinearLayout) layerInfo.findViewById(R.id.ll_room_4);
		TextView tvRoomNo4 = (TextView) layerInfo.findViewById(R.id.tv_room_no_4);
		ImageView imgRoomStatus4 = (ImageView) layerInfo.findViewById(R.id.img_room_status_4);
		if (roomCnt < 4) {
			layerInfo.findViewById(R.id.v_v_divider_3).setVisibility(View.INVISIBLE);
			llRoom4.setVisibility(View.INVISIBLE);
		} else {
			final RoomInfoDto dto4 = roomList.get(roomIndex + 3);
			llRoom4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(dto4);
					}
				}
			});
			tvRoomNo4.setText(dto4.fhName);
			llRoom4.setBackgroundResource(R.drawable.icon_kemai);
			imgRoomStatus4.setVisibility(View.GONE);
			if (CommonConst.SALE_FLAG_XIADING.equals(dto4.saleFlag)) {				// 下定
				llRoom4.setBackgroundResource(R.drawable.icon_xiading);
				imgRoomStatus4.setVisibility(View.VISIBLE);
				imgRoomStatus4.setImageResource(R.drawable.icon_ding);
			} else if (CommonConst.SALE_FLAG_YISHOU.equals(dto4.saleFlag)) {		// 成交
				llRoom4.setBackgroundResource(R.drawable.icon_yishou);
				imgRoomStatus4.setVisibility(View.VISIBLE);
				imgRoomStatus4.setImageResource(R.drawable.icon_shou);
			}
		}
	}
	
	/**
	 * Caches the floor label and the container that receives the room strips.
	 */
	private class ViewHolder {
		private TextView mTvLayerNo;
		private LinearLayout mLlLayerDetail;
	}

	private OnItemClickListener mOnItemClickListener = null;

	/**
	 * Receives the RoomInfoDto of the tapped room slot.
	 */
	public interface OnItemClickListener {
		public void onItemClick(RoomInfoDto dto);
	}
}
