/*
 * Binds a list of comment records to rows that show a rounded avatar, the user name, the comment
 * text and up to four attached pictures. getView reuses each row through a ViewHolder kept as the
 * row's tag, then calls loadAttrPics to rebuild the picture strip. Each thumbnail is tagged with
 * the cache directory plus its URL's hash, or with "" while it has no bitmap. A thumbnail click
 * gathers every tag through getAllPicPath and opens DispPicsActivity at that picture's index. All
 * images come from the shared ImageLoader, which returns a bitmap at once or delivers one later
 * through a callback.
 */
package cn.meldezo.app.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.DensityUtil;
import cn.meldezo.app.common.ImageUtil;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.common.cache.FileCache;
import cn.meldezo.app.common.cache.ImageLoader;
import cn.meldezo.app.common.cache.ImageLoader.ImageLoaderCallback;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.CommentItemDto;
import cn.meldezo.app.view.DispPicsActivity;

import java.util.ArrayList;
import java.util.List;

public class TopCommentListAdapter extends BaseAdapter {
    private Context mContext;
    private List<CommentItemDto> mData;
    private ImageLoader mImgLoader;

    public TopCommentListAdapter(Context context, List<CommentItemDto> data) {
        mContext = context;
        mData = data;
        mImgLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView never runs against a null mData.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are inflated only for new rows, and recycled rows get their holder back from the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_list, null);
            holder.mImgUserAvatar = (ImageView)convertView.findViewById(R.id.img_user_avatar);
            holder.mTvUserName = (TextView)convertView.findViewById(R.id.tv_user_name);
            holder.mTvUserComment = (TextView)convertView.findViewById(R.id.tv_user_comment);
            holder.mLlAttrContainer = (LinearLayout)convertView.findViewById(R.id.attr_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        CommentItemDto dto = mData.get(position);
        // A null entry leaves the recycled row showing whatever it was last bound to.
        if (dto != null) {

            //将图片显示成圆角图片
            Bitmap bitmap = mImgLoader.showImage(dto.assertUserHead, holder.mImgUserAvatar, new ImageLoaderCallback() {
                // Runs when the avatar arrives later, and rounds it like the immediate result
                // below.
                @Override
                public void callback(Bitmap bitmap, View imageView) {
                    if (bitmap != null) {
                        ((ImageView)imageView).setImageBitmap(ImageUtil.toRoundBitmap(bitmap));
                    }
                }
            });
            // A bitmap returned at once is rounded now; otherwise the default avatar shows until
            // the callback replaces it.
            if (bitmap != null) {
                holder.mImgUserAvatar.setImageBitmap(ImageUtil.toRoundBitmap(bitmap));
            } else {
                holder.mImgUserAvatar.setImageResource(R.drawable.comment_avatar_default);
            }
            holder.mTvUserName.setText(dto.assertUserName);
            holder.mTvUserComment.setText(dto.assertContent);

            // Only non-empty fields are kept, in order: with just image1 and image3 set, the list
            // is [image1, image3], at indices 0 and 1.
            ArrayList<String> arrPicPath = new ArrayList<String>();
            //最多显示4张图片
            if (StringUtil.isNotEmpty(dto.assertImage1)) arrPicPath.add(dto.assertImage1);
            if (StringUtil.isNotEmpty(dto.assertImage2)) arrPicPath.add(dto.assertImage2);
            if (StringUtil.isNotEmpty(dto.assertImage3)) arrPicPath.add(dto.assertImage3);
            if (StringUtil.isNotEmpty(dto.assertImage4)) arrPicPath.add(dto.assertImage4);
            loadAttrPics(holder, arrPicPath);
         }
        return convertView;
    }

    private void loadAttrPics(final ViewHolder holder, ArrayList<String> arrPicPath) {
        // Rows are recycled, so old thumbnails must be cleared, or pictures from an earlier
        // comment would pile up.
        holder.mLlAttrContainer.removeAllViews();
        if (arrPicPath == null)
            return;

        for (int i = 0; i < arrPicPath.size(); i++) {
            // Every path passed in from getView is non-empty, so idx equals the thumbnail's child
            // index, which the viewer uses as its starting picture.
            final int idx = i;
            final String picPath = arrPicPath.get(idx);
            if (StringUtil.isNotEmpty(picPath)) {
                final ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ScaleType.CENTER_CROP);

                LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 80), DensityUtil.dip2px(mContext, 80));
                // Each thumbnail is an 80dp square; setMargins takes raw pixels, so the 7 is not
                // scaled for density.
                lay.setMargins(7, 0, 7, 0);
                imageView.setLayoutParams(lay);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picture list is read from the thumbnail tags at click time, so
                        // pictures still loading or failed appear as "".
                        Bundle bundle = new Bundle();
                        bundle.putString("mode", DispPicsActivity.PIC_DISP_MODE_VIEW);
                        bundle.putInt("selectedIdx", idx);
                        bundle.putSerializable("picsUrl", getAllPicPath(holder));
                        // The context must be a BaseActivity, or the cast on the next line throws
                        // ClassCastException.
                        CommonUtil.jumpToPage(mContext, DispPicsActivity.class, bundle, false);
                        ((BaseActivity)mContext).overridePendingTransition(R.anim.zoom_in, R.anim.zoom_stay);
                    }
                });
                Bitmap bitmap = mImgLoader.showImage(picPath, imageView, new ImageLoaderCallback() {
                    @Override
                    public void callback(Bitmap bitmap, View imageView) {
                        if (bitmap != null) {
                            // On success the tag becomes the cache string; on failure it is "" and
                            // a placeholder is shown.
                            imageView.setTag(FileCache.getCacheDir() + picPath.hashCode());
                            ((ImageView)imageView).setImageBitmap(bitmap);
                        } else {
                            imageView.setTag("");
                            ((ImageView)imageView).setImageResource(R.drawable.comment_default);
                        }
                    }
                },false,0);
                // Handles a bitmap returned at once the same way as the callback does, so every
                // thumbnail has a String tag before it is added.
                if (bitmap != null) {
                    imageView.setTag(FileCache.getCacheDir() + picPath.hashCode());
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setTag("");
                    imageView.setImageResource(R.drawable.comment_default);
                }
                holder.mLlAttrContainer.addView(imageView);
                // The strip is made visible only when at least one thumbnail was added.
                holder.mLlAttrContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取所有图片的对应的文件路径
     */
    private ArrayList<String> getAllPicPath(ViewHolder holder) {
        // Tags are read in child order, matching selectedIdx; each is a String set in
        // loadAttrPics, so toString is safe to call.
        ArrayList<String> rtn = new ArrayList<String>();
        int cnt = holder.mLlAttrContainer.getChildCount();
        for (int i = 0; i < cnt; i++) {
            rtn.add(holder.mLlAttrContainer.getChildAt(i).getTag().toString());
        }
        return rtn;
    }

    private class ViewHolder {
        private ImageView mImgUserAvatar;           //用户头像
        private TextView  mTvUserName;              //用户名
        private TextView  mTvUserComment;           //用户评论
        /**
         * Holds the thumbnails, which are rebuilt on every bind.
         */
        private LinearLayout mLlAttrContainer;
    }
}
