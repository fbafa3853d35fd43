/*
 * Pager adapter that shows a swipeable set of game preview pictures loaded from URLs. One page
 * view per URL is inflated in the constructor and reused; instantiateItem puts a fresh
 * GestureImageView into that page each time, shows a default picture and swaps in the loaded
 * bitmap once it is available. Tapping a picture toggles the host screen's title bar, so the
 * context must be a DetailTopPicsDispActivity.
 */
package cn.meldezo.app.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.meldezo.app.R;
import cn.meldezo.app.common.cache.ImageLoader;
import cn.meldezo.app.view.DetailTopPicsDispActivity;

import com.polites.android.GestureImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 【查看游戏详细信息】模块
 * 画面：轮播游戏预览图片
 */
public class DetailTopPicsDispAdapter extends PagerAdapter {

	private List<String> mData;
	private List<View> mPicViews;
	private Context mContext;
	private ImageLoader mImgLoader;


	/**
	 * The URL list must not be null; page views are created once here, so getCount and mPicViews
	 * agree only while the list keeps its size.
	 */
	public DetailTopPicsDispAdapter(Context pContext, List<String> pListPicsUrl) {
		this.mContext = pContext;
		this.mData = pListPicsUrl;
		mImgLoader = ImageLoader.getInstance();

		LayoutInflater inflater = LayoutInflater.from(mContext);

		mPicViews = new ArrayList<View>();
		// Runs size times, giving one page view per URL, in URL order.
		for (int i = 1; i <= mData.size(); i++) {
			mPicViews.add(inflater.inflate(R.layout.include_detail_top_pics_disp, null));
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns the prebuilt page for a position, whether or not the pager currently has it
	 * attached.
	 */
	public View getView(int position) {
		return mPicViews.get(position);
	}

	@Override
	public Object instantiateItem(View pager, final int position) {
		final View view = mPicViews.get(position);

		LinearLayout layout = (LinearLayout)view.findViewById(R.id.ll_pic);

		GestureImageView imgPic = new GestureImageView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);   
		imgPic.setLayoutParams(params);
		imgPic.setImageResource(R.drawable.disp_pics_default);
		// The page is reused, so old content is cleared first, or pictures would stack on each
		// re-instantiation.
		layout.removeAllViews();
		layout.addView(imgPic);

		imgPic.setClickable(true);
		imgPic.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// Casts the context, so it must be a DetailTopPicsDispActivity.
				RelativeLayout rlTitle = (RelativeLayout)((DetailTopPicsDispActivity)mContext).findViewById(R.id.rl_title);
				if (rlTitle.getVisibility() == View.GONE) {
					rlTitle.setVisibility(View.VISIBLE);
				} else {
					rlTitle.setVisibility(View.GONE);
				} 
			}
		});
		
		String url = mData.get(position);

		// A non-null return is shown at once; otherwise the callback sets the bitmap when it
		// arrives, and a failed load leaves the default.
		Bitmap bitmap = mImgLoader.showImage(url,
				imgPic, new ImageLoader.ImageLoaderCallback() {

					@Override
					public void callback(Bitmap bitmap, View imageView) {
						if (bitmap != null) {
							((GestureImageView) imageView)
							.setImageBitmap(bitmap);
						} 
					}

				}, false, 0);
		if (bitmap != null) {
			imgPic.setImageBitmap(bitmap);
		} 
		
		((ViewPager) pager).addView(view);
		// The page view itself is the key object, so isViewFromObject can compare by identity.
		return view;
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == obj;
	}

	/**
	 * Only detaches the page; it stays in mPicViews and is reused if the position is instantiated
	 * again.
	 */
	@Override
	public void destroyItem(View pager, int position, Object obj) {
		((ViewPager) pager).removeView(mPicViews.get(position));
	}

}
