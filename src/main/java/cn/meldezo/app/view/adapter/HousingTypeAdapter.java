/*
 * Shows house floor plans in a ViewPager, two per page. Each inner list of mData is one page: its
 * first shape fills the left half and its second fills the right. The constructor inflates one
 * item_housing_type layout per page. instantiateItem rebinds that cached layout, hiding both
 * halves first and revealing each half only when its shape is present. A click reports the shape
 * with its flat index across all pages to the listener passed in. The listener may be null, in
 * which case clicks do nothing.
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

public class HousingTypeAdapter extends PagerAdapter {

	// 上下文
	private Context mContext;

	// 户型数据
	private List<List<HouseShapeDto>> mData;

	/**
	 * Index i is the layout for page i. It is created once and reused whenever that page is
	 * instantiated again.
	 */
	private List<LinearLayout> mViewLayout;

	private ImageLoader mImgLoader;
	
	//ItemClickListener
	private OnItemClickListener mOnItemClickListener;
	/**
	 * positionChild counts shapes across pages two at a time. The left shape of a page gets page*2
	 * and the right shape gets page*2+1.
	 */
	public interface OnItemClickListener {
        void onClick(int positionChild ,HouseShapeDto metaDto);
    }

	public HousingTypeAdapter(Context pContext, List<List<HouseShapeDto>> pData, OnItemClickListener pOnItemClickListener) {
		mContext = pContext;
		this.mData = pData;
		
		mImgLoader = ImageLoader.getInstance();
		
		this.mOnItemClickListener = pOnItemClickListener;

		// 创建View的数据
		mViewLayout = new ArrayList<LinearLayout>();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout layout;
		// Runs from 1 to size inclusive, which gives exactly one layout per page.
		for (int i = 1; i <= mData.size(); i++) {
			layout = (LinearLayout) inflater.inflate(
					R.layout.item_housing_type, null);
			mViewLayout.add(layout);
		}
	}
	
	/**
	 * Returns null only when no layouts exist. Otherwise the position must lie within the page
	 * count.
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
		
		// Entries after the second are never shown. An empty list leaves both halves hidden.
		final List<HouseShapeDto> pageShapes = mData.get(position);
		
		//获取Layout
		LinearLayout itemLayout = mViewLayout.get(position);
		
		//左侧户型
		final LinearLayout leftLayout = (LinearLayout) itemLayout
				.findViewById(R.id.ll_left);
		// Layouts are reused, so both halves are hidden before binding and a rebound page cannot
		// show a half left over from earlier data.
		ImageView ivLeftImg = (ImageView) itemLayout
				.findViewById(R.id.img_shape_pic_left);
		TextView tvLeftName = (TextView) itemLayout
				.findViewById(R.id.tv_shape_name_left);
		TextView tvLeftType = (TextView) itemLayout
				.findViewById(R.id.tv_shape_type_left);		
		TextView tvLeftArea = (TextView) itemLayout
				.findViewById(R.id.tv_shape_area_left);
		
		//暂时隐藏当前布局
		leftLayout.setVisibility(LinearLayout.INVISIBLE);

		//右侧户型
		final LinearLayout rightLayout = (LinearLayout) itemLayout
				.findViewById(R.id.ll_right);
		// Like the left half, the right half stays INVISIBLE on a page with one shape. INVISIBLE
		// still takes up its space, so the left half keeps its place.
		ImageView ivRightImg = (ImageView) itemLayout
				.findViewById(R.id.img_shape_pic_right);

		TextView tvRightName = (TextView) itemLayout
				.findViewById(R.id.tv_shape_name_right);
		TextView tvRightType = (TextView) itemLayout
				.findViewById(R.id.tv_shape_type_right);

		TextView tvRightArea = (TextView) itemLayout
				.findViewById(R.id.tv_shape_area_right);
		
		//暂时隐藏当前布局
		rightLayout.setVisibility(LinearLayout.INVISIBLE);

		//户型1
		if (pageShapes.size() > 0 && pageShapes.get(0) != null) {
			
			//可见
			leftLayout.setVisibility(LinearLayout.VISIBLE);
			
			//显示图片
			final HouseShapeDto dto = pageShapes.get(0);
			
			// A non-null bitmap is shown immediately. Otherwise the house_type_default placeholder
			// stays until the callback supplies a non-null bitmap.
			Bitmap bitmap = mImgLoader.showImage(dto.shapePic, ivLeftImg,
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

			if (bitmap != null) {
				ivLeftImg.setImageBitmap(bitmap);
			} else {

				ivLeftImg.setImageResource(R.drawable.house_type_default);
			}
			
			//显示文字
			tvLeftName.setText(dto.shapeName);
			tvLeftType.setText(dto.shapeType);			
			// shapeArea is turned into text by concatenating it with an empty string, then passed
			// through StringUtil.subZeroAndDot.
			tvLeftArea.setText(StringUtil.subZeroAndDot(dto.shapeArea + ""));
			
			
			// 点击当前元素
			leftLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 设置值
					if(mOnItemClickListener != null){
						// For example, the left shape on page 3 reports 6. The shape is read from
						// the list captured for this page when the click happens.
						mOnItemClickListener.onClick(position * 2, pageShapes.get(0));
					}
				}
			});
		}
		
		
		//户型2
		if (pageShapes.size() > 1 && pageShapes.get(1) != null) {
			
			//可见
			rightLayout.setVisibility(LinearLayout.VISIBLE);
			
			//显示图片
			final HouseShapeDto dto = pageShapes.get(1);
			
			Bitmap bitmap = mImgLoader.showImage(dto.shapePic, ivRightImg,
					new ImageLoader.ImageLoaderCallback() {
						@Override
						public void callback(Bitmap bitmap,
								View imageView) {
							if (bitmap != null) {
								((ImageView) imageView).setImageBitmap(bitmap);
							}
						}
					}, false, 0);
			
			if (bitmap != null) {
				ivRightImg.setImageBitmap(bitmap);
			} else {

				ivRightImg.setImageResource(R.drawable.house_type_default);
			}

			//显示文字
			tvRightName.setText(dto.shapeName);
			tvRightType.setText(dto.shapeType);			
			tvRightArea.setText(StringUtil.subZeroAndDot(dto.shapeArea + ""));
			
			// 点击当前元素
			rightLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 设置值
					if(mOnItemClickListener != null){
						// For example, the right shape on page 3 reports 7.
						mOnItemClickListener.onClick(position * 2 + 1, pageShapes.get(1));
					}
				}
			});
		}
		
		((ViewPager) pager).addView(itemLayout);

		return itemLayout;
	}

	/**
	 * Only detaches the layout from the pager. It stays in mViewLayout and is rebound if the page
	 * is instantiated again.
	 */
	@Override
	public void destroyItem(View pager, int position, Object obj) {
		((ViewPager) pager).removeView(mViewLayout.get(position));
	}

}
