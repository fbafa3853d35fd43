/*
 * Pager adapter that shows pictures decoded from local file paths, one page per path, in either
 * view or edit mode. Page views are inflated up front and reused by instantiateItem, which decodes
 * the file each time the page is shown. A tap on a page toggles the operation bar in edit mode and
 * otherwise finishes the host screen, so the context must be a DispPicsActivity.
 */
package cn.meldezo.app.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.meldezo.app.R;
import cn.meldezo.app.view.DispPicsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 【表示图片】模块
 * 画面：轮播图片
 */
public class DispPicsAdapter extends PagerAdapter {

	private List<String> mData;
	/**
	 * The constructor always overwrites this default with pMode.
	 */
	private String mStrMode = DispPicsActivity.PIC_DISP_MODE_VIEW; // 0：只读，1：编辑
	private List<View> mPicViews;
	private Context mContext;
	private LayoutInflater mInflater;

	public DispPicsAdapter(Context pContext, List<String> pListPicsUrl, String pMode) {
		this.mContext = pContext;
		this.mData = pListPicsUrl;
		this.mStrMode = pMode;

		this.mInflater = LayoutInflater.from(mContext);

		// 准备视图图组
		mPicViews = new ArrayList<View>();
		for (int i = 1; i <= mData.size(); i++) {
			mPicViews.add(mInflater.inflate(R.layout.include_disp_pics, null));
		}

	}

	/**
	 * Appends one new page view per current item without removing existing ones; e.g. 3 views and
	 * a list grown to 4 gives 7 views, with positions 0 to 2 keeping their old views and position
	 * 3 using the first new one.
	 */
	@Override
	public void notifyDataSetChanged() {
		int len = mData.size();
		for (int i = 1; i <= len; i++) {
			mPicViews.add(mInflater.inflate(R.layout.include_disp_pics, null));
		}

		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object instantiateItem(View pager, int position) {
		final View view = mPicViews.get(position);

		LinearLayout llPicContainer = (LinearLayout) view
				.findViewById(R.id.ll_pic);
		llPicContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any mode other than edit, including null, closes the screen on tap.
				if (DispPicsActivity.PIC_DISP_MODE_EDIT.equals(mStrMode)) {
					RelativeLayout rlOperation = (RelativeLayout) ((DispPicsActivity) mContext)
							.findViewById(R.id.rl_operation);
					if (rlOperation.getVisibility() == View.GONE) {
						rlOperation.setVisibility(View.VISIBLE);
					} else {
						rlOperation.setVisibility(View.GONE);
					}
				} else {
					((DispPicsActivity) mContext).finish();
				}

			}
		});
		ImageView imgPic = (ImageView) view.findViewById(R.id.img_pic);

		String url = mData.get(position);
		// The URL is treated as a file path; decodeFile returns null when the file cannot be
		// decoded, and the default picture is shown instead.
		Bitmap bitmap = BitmapFactory.decodeFile(url);
		if (bitmap != null) {
			imgPic.setImageBitmap(bitmap);
		} else {
			imgPic.setImageResource(R.drawable.disp_pics_default);
		}

		((ViewPager) pager).addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == obj;
	}

	/**
	 * Only detaches the page; it stays in mPicViews for reuse.
	 */
	@Override
	public void destroyItem(View pager, int position, Object obj) {
		((ViewPager) pager).removeView(mPicViews.get(position));
	}

}
