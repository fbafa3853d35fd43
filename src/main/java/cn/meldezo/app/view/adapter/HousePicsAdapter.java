/*
 * Pages through house pictures in a ViewPager, one page per entry of the list given to the
 * constructor. A view is inflated for every entry up front and kept in mPicViews. instantiateItem
 * binds the picture at a position onto its cached view and adds it to the pager. destroyItem only
 * detaches the view, so a page that comes back reuses the same view.
 */
package cn.meldezo.app.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.common.cache.ImageLoader;
import cn.meldezo.app.control.dto.HousePicDto;

import java.util.ArrayList;
import java.util.List;

public class HousePicsAdapter extends PagerAdapter {

	// 上下文
	private Context mContext;

	// 置顶推荐数据
	private List<HousePicDto> mData;

	/**
	 * Index i holds the view for mData entry i. The list never grows after construction, so mData
	 * must keep the same size while the adapter is in use.
	 */
	private List<View> mPicViews;

	private ImageLoader mImgLoader;

	public HousePicsAdapter(Context context, List<HousePicDto> dataPics) {
		mContext = context;
		this.mData = dataPics;
		mImgLoader = ImageLoader.getInstance();

		// 创建ImageView的数据
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mPicViews = new ArrayList<View>();

		View view;
		for (int i = 0; i < mData.size(); i++) {
			view = inflater.inflate(R.layout.item_top_rec, null);
			mPicViews.add(view);
		}

	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		// instantiateItem returns the page view itself, so identity is all that is needed to match
		// the key to the view.
		return v == obj;
	}

	@Override
	public Object instantiateItem(View pager, final int position) {
		// The cached view is reused, so every call rebinds its image from the current data.
		View view = mPicViews.get(position);
		ImageView imgRec = (ImageView) view.findViewById(R.id.img_rec);

		String url = mData.get(position).picUrl;
		// An empty URL goes straight to the bundled placeholder without calling the loader.
		if (StringUtil.isEmpty(url)) {
			imgRec.setImageResource(R.drawable.top_rec_default);
		} else {
			// 异步加载网络图片，加载完成后通过回调设置到ImageView
			Bitmap bitmap = mImgLoader.showImage(url, imgRec,
					new ImageLoader.ImageLoaderCallback() {
						@Override
						public void callback(Bitmap bitmap, View imageView) {
							if (bitmap != null) {
								((ImageView) imageView).setImageBitmap(bitmap);
							}
						}
					}, false, 0);
			// A bitmap returned directly is shown at once. Otherwise the callback above sets the
			// image when it delivers a non-null bitmap.
			if (bitmap != null) {
				imgRec.setImageBitmap(bitmap);
			}
		}

		((ViewPager) pager).addView(view);

		return view;
	}

	@Override
	public void destroyItem(View pager, int position, Object obj) {
		((ViewPager) pager).removeView(mPicViews.get(position));
	}

}
