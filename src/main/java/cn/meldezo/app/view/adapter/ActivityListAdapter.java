/*
 * Binds a list of activity items to list rows, each showing a game picture as the image view's
 * background and a game title. Each row is inflated once and its child views are cached in a
 * holder stored as the row's tag, so recycled rows skip the lookups. Pictures come from the shared
 * image loader: a bitmap returned at once is shown immediately, otherwise a default background
 * stays until the loader's callback supplies the bitmap.
 */
package cn.meldezo.app.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.ImageUtil;
import cn.meldezo.app.common.cache.ImageLoader;
import cn.meldezo.app.control.dto.ActivityItemDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 【游戏活动信息】模块
 * 画面：表示用游戏活动信息列表
 */
public class ActivityListAdapter extends BaseAdapter {

	/** 内容 */
	private List<ActivityItemDto> mData;
	/** 依赖画面 */
	private Context mContext;
	/** 图片异步加载 */
	private ImageLoader mImgLoader;

	public ActivityListAdapter(Context pContext, List<ActivityItemDto> pData) {
		this.mContext = pContext;
		// A null list becomes an empty one, so getCount returns 0 and the list shows no rows
		// instead of failing.
		if (pData == null) {
			this.mData = new ArrayList<ActivityItemDto>();				
		} else {
			this.mData = pData;
		}
		mImgLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return null == mData ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null == mData ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// holder built.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_activity_list,
					null);

			holder.mImgGamePic = (ImageView) convertView.findViewById(R.id.img_game_pic);
			holder.mTvGameTitle = (TextView) convertView.findViewById(R.id.tv_game_title);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position must be below the list size, or get throws.
		final ActivityItemDto dto = mData.get(position);
		if (dto != null) {
			// A non-null return means the picture was available at once; otherwise the callback
			// sets it when loading finishes.
			Bitmap bitmap = mImgLoader.showImage(dto.appGamePic, holder.mImgGamePic,
					new ImageLoader.ImageLoaderCallback() {

						@Override
						public void callback(Bitmap bitmap, View imageView) {
							if (bitmap != null) {
								((ImageView) imageView).setBackground(ImageUtil.bitmapToDrawable(bitmap));
							}

						}

					}, false, 0);
			if (bitmap != null) {
				holder.mImgGamePic.setBackground(ImageUtil.bitmapToDrawable(bitmap));
			} else {
				// Shown while the picture loads; the callback only replaces it with a non-null
				// bitmap, so a failed load leaves this default.
				holder.mImgGamePic.setBackgroundResource(R.drawable.activity_list_item_default);
			}

			holder.mTvGameTitle.setText(dto.gameTitle);
		}

		return convertView;
	}

	/**
	 * ListView渲染Holder
	 */
	private class ViewHolder {
		/** 游戏图片 */
		private ImageView mImgGamePic;
		/** 游戏名称 */
		private TextView mTvGameTitle;
	}
}
