/*
 * Binds comments to list rows, each showing a round user avatar, the user name, the comment text
 * and up to four attached pictures. getView fills the recycled holder, then loadAttrPics rebuilds
 * the picture strip from scratch on every bind. Each picture view is tagged with the cache
 * directory plus its URL's hashCode once loaded, or an empty string otherwise. A tap on a picture
 * calls getAllPicPath, which reads those tags back in strip order, and opens DispPicsActivity with
 * them and the tapped index. Whatever tag a picture view holds at tap time is therefore what the
 * viewer receives.
 */
package cn.meldezo.app.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.DensityUtil;
import cn.meldezo.app.common.ImageUtil;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.common.cache.FileCache;
import cn.meldezo.app.common.cache.ImageLoader;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.CommentItemDto;
import cn.meldezo.app.view.DispPicsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 【查看游戏评论】模块
 * 画面：表示用游戏评论列表
 */
public class CommentListAdapter extends BaseAdapter {

	/** 内容 */
	private List<CommentItemDto> mData;
	/** 依赖画面 */
	private Context mContext;
	/** 图片异步加载 */
	private ImageLoader mImgLoader;

	public CommentListAdapter(Context pContext, List<CommentItemDto> pData) {
		this.mContext = pContext;
		// A null list becomes an empty one, so getCount returns 0.
		if (pData == null) {
			this.mData = new ArrayList<CommentItemDto>();				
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_list,
					null);

			holder.mImgUserAvatar = (ImageView) convertView.findViewById(R.id.img_user_avatar);
			holder.mTvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.mTvUserComment = (TextView) convertView.findViewById(R.id.tv_user_comment);
			holder.mLlAttrContainer = (LinearLayout) convertView.findViewById(R.id.attr_pic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CommentItemDto dto = mData.get(position);
		if (dto != null) {
			// The avatar is cut round with ImageUtil.toRoundBitmap both when returned at once and
			// when the callback delivers it later.
			Bitmap bitmap = mImgLoader.showImage(dto.assertUserHead, holder.mImgUserAvatar,
					new ImageLoader.ImageLoaderCallback() {

						@Override
						public void callback(Bitmap bitmap, View imageView) {
							if (bitmap != null) {
								((ImageView) imageView).setImageBitmap(ImageUtil
										.toRoundBitmap(bitmap));
							}

						}

					});
			if (bitmap != null) {
				holder.mImgUserAvatar
						.setImageBitmap(ImageUtil.toRoundBitmap(bitmap));
			} else {
				// Stays until the callback delivers a non-null bitmap.
				holder.mImgUserAvatar.setImageResource(R.drawable.comment_avatar_default);
			}

			holder.mTvUserName.setText(dto.assertUserName);
			holder.mTvUserComment.setText(dto.assertContent);

			// Only non-empty image fields are kept, in order 1 to 4; for example image1 and image3
			// set gives [image1, image3], shown at indices 0 and 1.
			ArrayList<String> arrPicPath = new ArrayList<String>();
			if (StringUtil.isNotEmpty(dto.assertImage1)) {
				arrPicPath.add(dto.assertImage1);
			}
			if (StringUtil.isNotEmpty(dto.assertImage2)) {
				arrPicPath.add(dto.assertImage2);
			}
			if (StringUtil.isNotEmpty(dto.assertImage3)) {
				arrPicPath.add(dto.assertImage3);
			}
			if (StringUtil.isNotEmpty(dto.assertImage4)) {
				arrPicPath.add(dto.assertImage4);
			}
			loadAttrPics(holder, arrPicPath);
		}

		return convertView;
	}

	

	private void loadAttrPics(final ViewHolder holder,
			final ArrayList<String> arrPicPath) {
	
		// A recycled row still holds the previous comment's picture views, so they are removed
		// before adding new ones.
		holder.mLlAttrContainer.removeAllViews();
		if (arrPicPath != null) {
			for (int i = 0; i < arrPicPath.size(); i++) {
				// Captured for the click listener; because arrPicPath holds only non-empty paths,
				// every entry becomes a child and idx equals the child's index in the strip.
				final int idx = i;
				final String picPath = arrPicPath.get(i);

				if (StringUtil.isNotEmpty(picPath)) {
					final ImageView imageView = new ImageView(mContext);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Each picture is 80dp square; setMargins takes pixels, so the 7 on each side
					// is raw pixels, not dp.
					LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
							DensityUtil.dip2px(mContext, 80),
							DensityUtil.dip2px(mContext, 80));
					lay.setMargins(7, 0, 7, 0);
					imageView.setLayoutParams(lay);

					// 点击图片，展示详情
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("mode", DispPicsActivity.PIC_DISP_MODE_VIEW);
							bundle.putInt("selectedIdx", idx);
							// The tags are read when the picture is tapped, not when the row is
							// bound, so a picture still loading contributes an empty string.
							bundle.putSerializable("picsUrl", getAllPicPath(holder));
							// mContext must be a BaseActivity, or the cast on the following line
							// throws ClassCastException.
							CommonUtil.jumpToPage(mContext, DispPicsActivity.class, bundle, false);
							((BaseActivity)mContext).overridePendingTransition(R.anim.zoom_in, R.anim.zoom_stay);
						}
					});
					Bitmap bitmap = mImgLoader.showImage(picPath,
							imageView, new ImageLoader.ImageLoaderCallback() {

								@Override
								public void callback(Bitmap bitmap,
										View imageView) {
									if (bitmap != null) {
										// The tag is the cache directory string followed by the
										// URL's hashCode, e.g. a hashCode of 12345 gives the cache
										// directory plus "12345"; this string is what the picture
										// viewer receives.
										imageView.setTag(FileCache
												.getCacheDir()
												+ picPath.hashCode());
										((ImageView) imageView)
												.setImageBitmap(bitmap);
									} else {
										// An empty tag marks a failed load, and the default
										// picture is shown.
										imageView.setTag("");
										((ImageView) imageView).setImageResource(R.drawable.comment_default);
									}

								}

							}, false, 0);
					// The tag is set here or below before addView, so every child in the strip has
					// a non-null tag when getAllPicPath reads it.
					if (bitmap != null) {
						imageView.setTag(FileCache
								.getCacheDir() + picPath.hashCode());
						imageView
								.setImageBitmap(bitmap);
					} else {
						imageView.setTag("");
						imageView.setImageResource(R.drawable.comment_default);
					}

					holder.mLlAttrContainer.addView(imageView);
					holder.mLlAttrContainer.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Returns each child's tag as a string in strip order, so the list lines up with the idx each
	 * listener holds.
	 */
	private ArrayList<String> getAllPicPath(ViewHolder pHolder) {
		ArrayList<String> rtn = new ArrayList<String>();
		
		int cnt = pHolder.mLlAttrContainer.getChildCount();
		for (int j = 0; j < cnt; j++) {
			rtn.add(pHolder.mLlAttrContainer.getChildAt(j).getTag().toString());
		}
			
		return rtn;
	}
	
	/**
	 * ListView渲染Holder
	 */
	private class ViewHolder {
		/** 表示用用户头像 */
		private ImageView mImgUserAvatar;
		/** 表示用户昵称 */
		private TextView mTvUserName;
		/** 表示用户评论 */
		private TextView mTvUserComment;
		/** 评论图片 */
		private LinearLayout mLlAttrContainer;
	}
}
