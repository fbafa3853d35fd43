/*
 * Fills a ListView with house rows. Each row shows a picture, name, feature text, an optional
 * discount row and an average price. A call area on the row opens a dial confirmation. getView
 * inflates item_housing_list only when no recycled row is passed in, and keeps the looked-up child
 * views in a ViewHolder stored as the row's tag. After that, every call rebinds all fields from
 * the HouseItemDto at that position. A null data list is replaced by an empty one, so the adapter
 * starts with zero rows.
 */
package cn.meldezo.app.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.common.cache.ImageLoader;
import cn.meldezo.app.control.dto.HouseItemDto;

import java.util.ArrayList;
import java.util.List;

public class HousingListAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Holds the caller's list by reference, so changes to it take effect after
	 * notifyDataSetChanged.
	 */
	private List<HouseItemDto> mData = null;

	private ImageLoader mImgLoader;

	public HousingListAdapter(Context context, List<HouseItemDto> data) {
		this.mContext = context;

		if (data == null) {
			this.mData = new ArrayList<HouseItemDto>();
		} else {
			this.mData = data;
		}

		// 获取ImageLoader的实例
		mImgLoader = ImageLoader.getInstance();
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
		// The position doubles as the id, so ids move when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means a new row: inflate it, look up its children once and store the
		// holder as the tag. A recycled row takes the holder back from its tag.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_housing_list, null);

			holder.mImgHousePic = (ImageView) convertView
					.findViewById(R.id.img_house_pic);
			holder.mTvHouseName = (TextView) convertView
					.findViewById(R.id.tv_house_name);
			holder.mTvHouseSpecial = (TextView) convertView
					.findViewById(R.id.tv_house_special);
			holder.mLlHouseFavorable = (LinearLayout) convertView
					.findViewById(R.id.ll_house_favorable);
			holder.mTvHouseFavorable = (TextView) convertView
					.findViewById(R.id.tv_house_favorable);
			holder.mLlCallCS = (LinearLayout) convertView
					.findViewById(R.id.ll_call_cs);
			holder.mTvAveragePrice = (TextView) convertView
					.findViewById(R.id.tv_average_price);

			convertView.setTag(holder);
		} else { // 减少findViewById的次数，优化执行效率
			holder = (ViewHolder) convertView.getTag();
		}

		final HouseItemDto dto = mData.get(position);

		if (dto != null) {

			// 楼盘图片
			Bitmap bitmap = mImgLoader.showImage(dto.houseAppMinPic,
					holder.mImgHousePic, new ImageLoader.ImageLoaderCallback() {
						@Override
						public void callback(Bitmap bitmap, View imageView) {
							if (bitmap != null) {
								((ImageView) imageView).setImageBitmap(bitmap);
							}
						}
					}, false, 0);
			// With no bitmap yet, the placeholder replaces whatever picture a recycled row still
			// showed. The callback swaps in the real picture later.
			if (bitmap != null) {
				holder.mImgHousePic.setImageBitmap(bitmap);
			} else {
				holder.mImgHousePic.setImageResource(R.drawable.list_item_default);
			}

			// 楼盘名称
			holder.mTvHouseName.setText(dto.houseName);

			// 楼盘特色
			holder.mTvHouseSpecial.setText(dto.houseSpecial);

			// 楼盘优惠
			if (StringUtil.isNotEmpty(dto.houseFavorable)) {
				// Visibility is set in both branches because a recycled row keeps the state it was
				// last given. An empty discount hides the whole row with GONE, so it takes no
				// space.
				holder.mLlHouseFavorable
						.setVisibility(LinearLayout.VISIBLE);
				holder.mTvHouseFavorable.setText(dto.houseFavorable);
			} else {
				holder.mLlHouseFavorable.setVisibility(LinearLayout.GONE);
			}

			// 楼盘均价
			holder.mTvAveragePrice.setText(dto.averagePrice);
			
			//联系客服
			holder.mLlCallCS.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is replaced on every bind, so a recycled row never dials from
					// an older binding. Nothing is dialled unless the dialog's positive button is
					// pressed.
					AlertUtil.showDialDialog(mContext, // 提示框
							new AlertUtil.OnPositiveButtonClick() { // 拨打电话对话框

								@Override
								public void onClick() {
									// ACTION_CALL places the call directly to the number in the
									// tel_customer_service string. Android allows this only when
									// the app holds the CALL_PHONE permission.
									Intent phoneIntent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:"
															+ mContext
																	.getString(R.string.tel_customer_service)));
									mContext.startActivity(phoneIntent);
								}
							}, null); // 提示框
				}
			});
		}

		return convertView;
	}

	/**
	 * style control
	 */
	private class ViewHolder {
		// 楼盘图片
		private ImageView mImgHousePic;
		// 楼盘名称
		private TextView mTvHouseName;
		// 楼盘特色
		private TextView mTvHouseSpecial;
		// 特别提示
		private LinearLayout mLlHouseFavorable;
		/**
		 * Holds the discount text. It is only filled in when its parent row is made visible.
		 */
		private TextView mTvHouseFavorable;
		// 联系客服
		private LinearLayout mLlCallCS;
		// 楼盘均价
		private TextView mTvAveragePrice;
	}
}
