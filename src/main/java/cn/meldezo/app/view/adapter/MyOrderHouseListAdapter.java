/*
 * Binds a list of order items to list rows, one row per OrderItemDto. getView inflates a row only
 * when no recycled view is passed in, and keeps the row's child views in a ViewHolder stored as
 * the view tag. It then fills the row from the item at that position: a thumbnail from the shared
 * ImageLoader, name, feature text, an optional favorable line, a status label, the average price
 * and a phone-and-name line. The caller's list is held by reference, not copied.
 */
package cn.meldezo.app.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.common.cache.ImageLoader;
import cn.meldezo.app.control.dto.OrderItemDto;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> 我的订单 房源列表 adapter</p>
 *
 */
public class MyOrderHouseListAdapter extends BaseAdapter {

	private Context mContext;
	private List<OrderItemDto> mData;
	private ImageLoader mImgLoader;

	/**
	 * A null list is replaced by an empty one, so mData is never null after construction and
	 * getView can index it directly.
	 */
	public MyOrderHouseListAdapter(Context context, List<OrderItemDto> data) {
		this.mContext = context;

		if (data == null) {
			mData = new ArrayList<OrderItemDto>();
		} else {
			mData = data;
		}

		this.mImgLoader = ImageLoader.getInstance();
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
		// The id is the position, so a row's id changes whenever items are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the findViewById lookups run once per row view. Recycled views get back
		// the holder saved by setTag, so the tag must always be this ViewHolder type.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_order_housing_list, null);

			holder.mImgHousePic = (ImageView) convertView.findViewById(R.id.img_house_pic);
			holder.mTvHouseName = (TextView) convertView.findViewById(R.id.tv_house_name);
			holder.mTvHouseSpecial = (TextView) convertView.findViewById(R.id.tv_house_special);
			holder.mLlHouseFavorable = (LinearLayout) convertView.findViewById(R.id.ll_house_favorable);
			holder.mTvHouseFavorable = (TextView) convertView.findViewById(R.id.tv_house_favorable);

			holder.mTvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			holder.mTvAveragePrice = (TextView) convertView.findViewById(R.id.tv_average_price);
			holder.mTvManagers = (TextView) convertView.findViewById(R.id.tv_managers);
			holder.mTvMemo = (TextView) convertView.findViewById(R.id.tv_memo);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		OrderItemDto dto = mData.get(position);

		// A null entry returns the row without binding any field.
		if (dto != null) {

			// A non-null return value is shown at once, and a null one puts the default drawable
			// in place. The callback casts the view it receives to ImageView and sets any non-null
			// bitmap on it.
			Bitmap bitmap = this.mImgLoader.showImage(dto.housePic, holder.mImgHousePic, new ImageLoader.ImageLoaderCallback() {
				@Override
				public void callback(Bitmap bitmap, View view) {
					if (bitmap != null) {
						((ImageView) view).setImageBitmap(bitmap);
					}
				}
			}, false, 0);
			
			if (bitmap != null) {
				holder.mImgHousePic.setImageBitmap(bitmap);
			} else {
				holder.mImgHousePic.setImageResource(R.drawable.list_item_default);
			}

			holder.mTvHouseName.setText(dto.houseName);
			holder.mTvHouseSpecial.setText(dto.houseSpecial);
			// GONE rather than INVISIBLE means an empty or missing favorable text takes no space.
			// Both branches are needed to reset a recycled row.
			if (StringUtil.isNotEmpty(dto.houseFavorable)) {
				holder.mLlHouseFavorable.setVisibility(View.VISIBLE);
				holder.mTvHouseFavorable.setText(dto.houseFavorable);
			} else {
				holder.mLlHouseFavorable.setVisibility(View.GONE);
			}

			// Three status constants share the first label, and each of the next three has its own
			// label. A status matching none of them leaves the text as it was.
			if (CommonConst.ORDER_STATUS_BAOBEI.equals(dto.status) || CommonConst.ORDER_STATUS_CHONGFU.equals(dto.status) || CommonConst.ORDER_STATUS_BUCHONGFU.equals(dto.status)) {
				holder.mTvStatus.setText("已报备");
			} else if (CommonConst.ORDER_STATUS_XIADING.equals(dto.status)) {
				holder.mTvStatus.setText("已下定");
			} else if (CommonConst.ORDER_STATUS_CHENGJIAO.equals(dto.status)) {
				holder.mTvStatus.setText("已成交");
			} else if (CommonConst.ORDER_STATUS_TUIKUAN.equals(dto.status)) {
				holder.mTvStatus.setText("已退款");
			}

			holder.mTvAveragePrice.setText(dto.averagePrice);
			// Phone comes first, then the name, separated by one space, so "x" and "y" give "x y".
			// String.format prints a null field as the text null.
			holder.mTvManagers.setText(String.format("%s %s", dto.tpTelNum, dto.tpName));
			// The memo is always blanked, so a recycled row shows no earlier memo text.
			holder.mTvMemo.setText("");
			
		}
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views so rebinding a recycled row needs no findViewById calls.
	 */
	private class ViewHolder {
		private ImageView mImgHousePic;
		private TextView mTvHouseName;
		private TextView mTvHouseSpecial;
		private LinearLayout mLlHouseFavorable;
		private TextView mTvHouseFavorable;
		private TextView mTvStatus;
		private TextView mTvAveragePrice;
		private TextView mTvManagers;
		private TextView mTvMemo;
	}
}
