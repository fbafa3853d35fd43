/*
 * Full-screen pager over a house's pictures with a favourite toggle. initView reads the
 * comma-separated URL list and start index from the intent, and initData fills the title,
 * favourite icon, pager and page indicator from the same extras. The favourite button posts
 * FavRequest or DelFavRequest, chosen by the flag stored as the icon's tag, and RequestHandler
 * then flips the tag and icon and broadcasts add_or_del_fav with the new flag. The house code
 * travels as the title view's tag.
 */
package cn.meldezo.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.model.dao.DelFavRequest;
import cn.meldezo.app.model.dao.FavRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;
import cn.meldezo.app.view.adapter.DetailTopPicsDispAdapter;

import com.polites.android.GestureImageView;

import java.util.Arrays;
import java.util.List;

/**
 * 房屋详情显示图片界面
 * <p>
 * 
 */
public class DetailTopPicsDispActivity extends BaseActivity implements View.OnClickListener {
	/** 用户收藏 */
	private static final int MSG_API_FAV = 1001;
	/**
	 * Both request codes differ from -1 and 1, which CommonHandler treats as failures.
	 */
	private static final int MSG_API_DEL_FAV = 1002;
	private TextView mTvTitle = null;
	private ImageView mImgFav = null;
	private TextView mTvPageIndicator;

	private List<String> mListPicsUrl = null;
	/**
	 * Set from the selectedIdx extra in initView; a missing extra reads as 0.
	 */
	private int mIntSelectedIdx = -1;

	private ViewPager mViewPager;

	@Override
	public void initView() {
		super.setContentView(R.layout.layout_house_top_pics_disp);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mImgFav = (ImageView) findViewById(R.id.img_fav);

		mViewPager = (ViewPager) findViewById(R.id.vp_pics);
		mTvPageIndicator = (TextView) findViewById(R.id.tv_page_indicator);

		Bundle bundle = getIntent().getExtras();
		mIntSelectedIdx = bundle.getInt("selectedIdx");
		// Example: "a.jpg,b.jpg" gives two pages; the list from Arrays.asList cannot grow or
		// shrink.
		mListPicsUrl = Arrays.asList(bundle.getString("picsUrl").split(","));

		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.ll_fav).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Replaces the inherited mApiHandler so favourite replies reach RequestHandler; true
		// closes the progress dialog on each message.
		mApiHandler = new RequestHandler(mContext, true);
		Bundle bundle = getIntent().getExtras();
		mTvTitle.setTag(bundle.getString("house_code"));
		mTvTitle.setText(bundle.getString("house_name"));
		String flag = bundle.getString("fav_flag");
		// The icon's tag keeps the flag that onClick reads; any value other than FAV_ON shows the
		// off icon.
		mImgFav.setTag(flag);
		if (CommonConst.FAV_ON.equals(flag)) {
			mImgFav.setBackgroundResource(R.drawable.title_fav_on);
		} else {
			mImgFav.setBackgroundResource(R.drawable.title_fav);
		}

		mViewPager.setAdapter(new DetailTopPicsDispAdapter(this, mListPicsUrl));
		mViewPager.setOnPageChangeListener(new OnDetailsPicsPagerChangeListener());
		mViewPager.setCurrentItem(mIntSelectedIdx);
		// Example: start index 2 of 5 pictures shows 3/5; a single picture leaves the indicator in
		// its layout state.
		if (mListPicsUrl.size() > 1) {
			mTvPageIndicator.setVisibility(View.VISIBLE);
			mTvPageIndicator.setText(String.format("%s/%s", mIntSelectedIdx + 1, mListPicsUrl.size() + ""));
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.zoom_stay, R.anim.zoom_out);
	}

	final class OnDetailsPicsPagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			mTvPageIndicator.setText(String.format("%s/%s", position + 1, mListPicsUrl.size() + ""));

			// Resets the newly selected page's picture, which must be the first child of ll_pic.
			LinearLayout llPic = (LinearLayout) ((DetailTopPicsDispAdapter) mViewPager.getAdapter()).getView(position).findViewById(R.id.ll_pic);
			if (null != llPic) {
				GestureImageView imgPic = (GestureImageView) llPic.getChildAt(0);
				if (null != imgPic) {
					imgPic.reset();
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back: {
			finishActivity();
			break;
		}
		case R.id.ll_fav: {
			String flag = mImgFav.getTag().toString();
			BaseRequest request = null;
			// FAV_OFF adds, FAV_ON removes; any other flag sends nothing.
			if (StringUtil.isNotEmpty(flag) && CommonConst.FAV_OFF.equals(flag)) {
				request = new FavRequest(mContext, mApiHandler, MSG_API_FAV, mTvTitle.getTag().toString());
				request.post(getString(R.string.uics_url));
			} else if (StringUtil.isNotEmpty(flag) && CommonConst.FAV_ON.equals(flag)) {
				request = new DelFavRequest(mContext, mApiHandler, MSG_API_DEL_FAV, mTvTitle.getTag().toString());
				request.post(getString(R.string.uics_url));
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 
	 * 自定义Response回调
	 * 
	 */
	private class RequestHandler extends CommonHandler {
		public RequestHandler(Context context, boolean hasCloseProgress) {
			super(context, hasCloseProgress);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_API_FAV: {
				AlertUtil.showToast(mContext, "成功收藏");
				// The tag is updated first, so the broadcast carries the new flag to any receiver
				// of add_or_del_fav.
				mImgFav.setTag(CommonConst.FAV_ON);
				mImgFav.setBackgroundResource(R.drawable.title_fav_on);
				
				Intent broadcastIntent = new Intent("add_or_del_fav");
				broadcastIntent.putExtra("fav_flag", mImgFav.getTag().toString());
				sendBroadcast(broadcastIntent);
				break;
			}
			case MSG_API_DEL_FAV: {
				AlertUtil.showToast(mContext, "取消收藏");
				// Mirror of the case above, setting the flag to FAV_OFF.
				mImgFav.setTag(CommonConst.FAV_OFF);
				mImgFav.setBackgroundResource(R.drawable.title_fav);
				
				 Intent broadcastIntent = new Intent("add_or_del_fav");
				broadcastIntent.putExtra("fav_flag", mImgFav.getTag().toString());
				sendBroadcast(broadcastIntent);
				break;
			}
			default:
				break;
			}
		}
	};
}
