/*
 * Shows one floor plan per ViewPager page with its full details. The details are picture, name,
 * room type, area, orientation, total price, first payment and description. The constructor
 * inflates one item_housing_type_detail layout per shape and keeps it in mViewLayout.
 * instantiateItem rebinds the layout at that position from the matching HouseShapeDto and adds it
 * to the pager. destroyItem detaches it, so a page that comes back reuses the same layout.
 */
package cn.meldezo.app.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.common.cache.ImageLoader;
import cn.meldezo.app.control.dto.HouseShapeDto;

import java.util.ArrayList;
import java.util.List;

public class HousingTypeDetailAdapter extends PagerAdapter {

	// 上下文
	private Context mContext;

	// 户型数据
	private List<HouseShapeDto> mData;

	/**
	 * Index i is the layout for mData entry i, which keeps the view count equal to getCount.
	 */
	private List<LinearLayout> mViewLayout;

	private ImageLoader mImgLoader;
	
	//ItemClickListener
	public interface OnItemClickListener {
        void onClick(HouseShapeDto metaDto);
    }

	public HousingTypeDetailAdapter(Context pContext, List<HouseShapeDto> pData) {
		mContext = pContext;
		this.mData = pData;
		
		mImgLoader = ImageLoader.getInstance();

		// 创建View的数据
		mViewLayout = new ArrayList<LinearLayout>();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout layout;
		for (int i = 1; i <= mData.size(); i++) {
			layout = (LinearLayout) inflater.inflate(
					R.layout.item_housing_type_detail, null);
			mViewLayout.add(layout);
		}
	}
	
	/**
	 * Returns null only when no layouts exist. Otherwise the position must be a valid page index.
	 */
	public View getViewPosition(int position){
		return mViewLayout != null && mViewLayout.size() > 0 ? mViewLayout.get(position) : null;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == obj;
	}

	@Override
	public Object instantiateItem(View pager, final int position) {
				
		//获取Layout
		LinearLayout layout = mViewLayout.get(position);
		
		//控件
		ImageView ivImg = (ImageView) layout.findViewById(R.id.img_shape_pic);
		TextView tvName = (TextView) layout.findViewById(R.id.tv_shape_name);
		TextView tvType = (TextView) layout.findViewById(R.id.tv_shape_type);
		TextView tvArea = (TextView) layout.findViewById(R.id.tv_shape_area);
		TextView tvAspect = (TextView) layout.findViewById(R.id.tv_shape_aspect);
		TextView tvTotalPrice = (TextView) layout.findViewById(R.id.tv_total_price);
		TextView tvPreFirstPay = (TextView) layout.findViewById(R.id.tv_pre_first_pay);
		TextView tvDesc = (TextView) layout.findViewById(R.id.tv_shape_desc);


		final HouseShapeDto dto = mData.get(position);		
		
		if(dto != null){
			//显示图片
			Bitmap bitmap = mImgLoader.showImage(dto.shapePic, ivImg,
					new ImageLoader.ImageLoaderCallback() {
						@Override
						public void callback(Bitmap bitmap,
								View imageView) {
							if (bitmap != null) {
								((ImageView) imageView)
										.setImageBitmap(bitmap);
							}
						}
					}, false, 0);

			// A bitmap returned immediately is shown at once. Otherwise the placeholder is set,
			// and the callback replaces it if it receives a non-null bitmap.
			if (bitmap != null) {
				ivImg.setImageBitmap(bitmap);
			} else {

				ivImg.setImageResource(R.drawable.house_type_default);
			}
			
			//显示文字
			tvName.setText(dto.shapeName);//户型名称
			tvType.setText(dto.shapeType);//几室几厅			
			tvArea.setText(StringUtil.subZeroAndDot(dto.shapeArea + ""));//面积（m²）			
			tvAspect.setText(dto.shapeAspect);//朝向			
			// Total = ceil(shapePrice × shapeArea / 10000), truncated to int. For example, 15000 ×
			// 89.5 = 1,342,500 gives 134.25, which is shown as 135. Rounding up means any fraction
			// raises the figure.
			tvTotalPrice.setText(((int)(Math.ceil(dto.shapePrice.doubleValue() * dto.shapeArea.doubleValue() / 10000.0)))+"");//总价			
			// Also rounded up after dividing by 10000. For example, 300000 shows 30 and 305000
			// shows 31.
			tvPreFirstPay.setText(((int)(Math.ceil(dto.preFirstPay.doubleValue() / 10000.0)))+"");//预付首款			
			tvDesc.setText(dto.shapeDesc);//简介
		}
		
		((ViewPager) pager).addView(layout);

		return layout;
	}

	@Override
	public void destroyItem(View pager, int position, Object obj) {
		((ViewPager) pager).removeView(mViewLayout.get(position));
	}

}
