/*
 * Supplies the pages of a ViewPager, one recommendation image per list entry. The constructor
 * inflates one page view per entry up front, and those views are reused by position.
 * instantiateItem loads the entry's image into its view and attaches it to the pager. destroyItem
 * detaches the same view and keeps it for reuse.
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
import cn.meldezo.app.common.cache.ImageLoader.ImageLoaderCallback;
import cn.meldezo.app.control.dto.ActivityItemDto;

import java.util.ArrayList;
import java.util.List;

public class TopRecAdapter extends PagerAdapter {
    private Context          mContext;
    private List<ActivityItemDto> mData;
    /**
     * Holds one page view for each entry, built once, so the data list must not grow after
     * construction.
     */
    private List<View>         mPicViews;
    private ImageLoader mImgLoader;

    public TopRecAdapter(Context context, List<ActivityItemDto> dataPics) {
        mContext = context;
        mData = dataPics;
        mImgLoader = ImageLoader.getInstance();// 获取ImageLoader实例
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mPicViews = new ArrayList<View>();
        // mData must be non-null here, since its size is read without a check.
        for (int i = 0; i < mData.size(); i++) {
            View view = inflater.inflate(R.layout.item_top_rec, null);
            mPicViews.add(view);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // Each page's key object is its view itself, as returned by instantiateItem.
        return v == obj;
    }

    @Override
    public Object instantiateItem(View pager, int position) {
        View view = mPicViews.get(position);
        ImageView imgRec = (ImageView) view.findViewById(R.id.img_rec);
        String url = mData.get(position).appGamePic;
        // An empty URL gets the default image without going to the loader.
        if (StringUtil.isEmpty(url)) {
            imgRec.setImageResource(R.drawable.top_rec_default);
        } else {
            Bitmap bitmap = mImgLoader.showImage(url, imgRec, new ImageLoaderCallback() {
                 @Override
                 public void callback(Bitmap bitmap, View imageView) {
                     if (bitmap != null) {
                         ((ImageView)imageView).setImageBitmap(bitmap);
                     }
                 }
            },false,0);
            // With no bitmap at once, the view keeps its current image until the callback sets the
            // loaded one.
            if (bitmap != null)imgRec.setImageBitmap(bitmap);
        }
        ((ViewPager) pager).addView(view);
        return view;
    }

    /**
     * Detaches only; the view stays in mPicViews to be reattached for this position.
     */
    @Override
    public void destroyItem(View pager, int position, Object obj) {
        ((ViewPager) pager).removeView(mPicViews.get(position));
    }
}
