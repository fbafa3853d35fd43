/*
 * Binds a list of HouseItemDto entries to list rows. Each row shows a small house picture loaded
 * through the shared ImageLoader, the name, feature text, an optional favorable line, a distance
 * string and the average price. Rows are inflated once and then recycled through a ViewHolder kept
 * in the view tag. The caller's list is kept by reference.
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
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.common.cache.ImageLoader;
import cn.meldezo.app.control.dto.HouseItemDto;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> 附近房源列表 adapter</p>
 *
 */
public class NearHouseListAdapter extends BaseAdapter {

	private Context mContext;
	private List<HouseItemDto> mData;
	private ImageLoader mImgLoader;

	/**
	 * A null list becomes an empty ArrayList, so mData is non-null for getView's direct
	 * get(position).
	 */
	public NearHouseListAdapter(Context context, List<HouseItemDto> data) {
		this.mContext = context;

		if (data == null) {
			mData = new ArrayList<HouseItemDto>();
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row pays for inflation and view lookups. A recycled row must carry the
		// ViewHolder set as its tag below.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_near_housing_list, null);

			holder.mImgHousePic = (ImageView) convertView.findViewById(R.id.img_house_pic);
			holder.mTvHouseName = (TextView) convertView.findViewById(R.id.tv_house_name);
			holder.mTvHouseSpecial = (TextView) convertView.findViewById(R.id.tv_house_special);
			holder.mLlHouseFavorable = (LinearLayout) convertView.findViewById(R.id.ll_house_favorable);
			holder.mTvHouseFavorable = (TextView) convertView.findViewById(R.id.tv_house_favorable);

			holder.mTvDistlen = (TextView) convertView.findViewById(R.id.tv_distlen);
			holder.mTvAveragePrice = (TextView) convertView.findViewById(R.id.tv_average_price);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		HouseItemDto dto = mData.get(position);

		// Null entries return the row without binding.
		if (dto != null) {

			// The small picture field is the image source here. A non-null return is shown
			// immediately, or else the default drawable is set. The callback puts any non-null
			// bitmap it gets onto the ImageView it is handed.
			Bitmap bitmap = this.mImgLoader.showImage(dto.houseAppMinPic, holder.mImgHousePic, new ImageLoader.ImageLoaderCallback() {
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
			// Both branches set the visibility, so a recycled row never keeps a favorable block
			// from its earlier item. GONE removes the block's space entirely.
			if (StringUtil.isNotEmpty(dto.houseFavorable)) {
				holder.mLlHouseFavorable.setVisibility(View.VISIBLE);
				holder.mTvHouseFavorable.setText(dto.houseFavorable);
			} else {
				holder.mLlHouseFavorable.setVisibility(View.GONE);
			}

			// Distance and price are set as ready-made strings; no number formatting happens in
			// this adapter.
			holder.mTvDistlen.setText(dto.distlenStr);
			holder.mTvAveragePrice.setText(dto.averagePrice);
		}
		
		return convertView;
	}
	
	/**
	 * Holds one row's child views for reuse across getView calls.
	 */
	private class ViewHolder {
		private ImageView mImgHousePic;
		private TextView mTvHouseName;
		private TextView mTvHouseSpecial;
		private LinearLayout mLlHouseFavorable;
		private TextView mTvHouseFavorable;
		private TextView mTvDistlen;
		private TextView mTvAveragePrice;
	}
}
