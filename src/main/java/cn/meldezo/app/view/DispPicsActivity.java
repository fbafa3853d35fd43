/*
 * Full-screen pager over a list of picture paths passed as a serializable ArrayList, with a row of
 * dots marking the current page. In edit mode the operations bar shows a delete button; each
 * deletion removes the current entry from the list, rebuilds the adapter and dots, and finishes
 * once the list is empty. The return button, and back in edit mode, hand the remaining list back
 * under pics with RESULT_OK. initData relies on the list and blank dots that initView sets up.
 */
package cn.meldezo.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.view.adapter.DispPicsAdapter;

import java.util.ArrayList;

/**
 * 显示大图片
 * <p>
 * 
 */
public class DispPicsActivity extends BaseActivity implements View.OnClickListener {
	public static final String PIC_DISP_MODE_VIEW = "0";
	/**
	 * Modes are compared as strings; without a mode extra the screen stays in view mode.
	 */
	public static final String PIC_DISP_MODE_EDIT = "1";
	private ArrayList<String> mListPicsUrl = null;
	private int mIntSelectedIdx = -1;
	private LinearLayout mLlPageIndicator;
	private ViewPager mViewPager;
	private String mStrMode = PIC_DISP_MODE_VIEW;
	private RelativeLayout mRlOperation = null;

	@Override
	public void initView() {
		setContentView(R.layout.layout_disp_pics);
		mViewPager = (ViewPager) findViewById(R.id.vp_pics);
		findViewById(R.id.img_return).setOnClickListener(this);
		findViewById(R.id.img_delete).setOnClickListener(this);

		mLlPageIndicator = (LinearLayout) findViewById(R.id.ll_page_indicator);
		mRlOperation = (RelativeLayout) findViewById(R.id.rl_operation);

		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			if (bundle.containsKey("mode")) {
				mStrMode = bundle.getString("mode");
			}
			mIntSelectedIdx = bundle.getInt("selectedIdx");
			mListPicsUrl = (ArrayList<String>) bundle.getSerializable("picsUrl");

			if (PIC_DISP_MODE_EDIT.equals(mStrMode)) {
				mRlOperation.setVisibility(View.VISIBLE);
			} else {
				mRlOperation.setVisibility(View.GONE);
			}

			mLlPageIndicator.removeAllViews();
			// Dots are created blank only for two or more pictures; initData and the page listener
			// set their images.
			if (mListPicsUrl.size() > 1) {
				for (int i = 1; i <= mListPicsUrl.size(); i++) {
					ImageView img = new ImageView(this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(40, LinearLayout.LayoutParams.WRAP_CONTENT);
					img.setLayoutParams(lp);
					mLlPageIndicator.addView(img);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// In view mode back sets no result, so the caller gets the default RESULT_CANCELED.
		if (PIC_DISP_MODE_EDIT.equals(mStrMode)) {
			//删除返回，通过intent返回
			Intent intent = new Intent();
			intent.putExtra("pics", mListPicsUrl);
			setResult(Activity.RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return: {
			Intent intent = new Intent();
			// Unlike back, the return button hands back the list in either mode.
			intent.putExtra("pics", mListPicsUrl);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
		case R.id.img_delete: {
			AlertUtil.showQuestionDialog(mContext, "提示", "要删除这张照片吗？", new AlertUtil.OnPositiveButtonClick() {

				@Override
				public void onClick() {
					int idx = mViewPager.getCurrentItem();
					mListPicsUrl.remove(idx);

					// A new adapter is set because the list size changed; setCurrentItem then
					// clamps, so deleting index 2 of 3 leaves page 1 shown.
					mViewPager.setAdapter(new DispPicsAdapter(mContext, mListPicsUrl, mStrMode));
					mViewPager.setCurrentItem(idx);

					if (mListPicsUrl.size() > 0) {
						// Dots are rebuilt from the clamped current item; with one picture left
						// the row stays empty.
						mLlPageIndicator.removeAllViews();
						if (mListPicsUrl.size() > 1) {
							for (int i = 0; i < mListPicsUrl.size(); i++) {
								ImageView img = new ImageView(mContext);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(40, LinearLayout.LayoutParams.WRAP_CONTENT);
								img.setLayoutParams(lp);
								if (mViewPager.getCurrentItem() == i) {
									img.setImageResource(R.drawable.page_indicator_on);
								} else {
									img.setImageResource(R.drawable.page_indicator_off);
								}
								mLlPageIndicator.addView(img);
							}
						}
					} else {
						// Deleting the last picture returns the empty list and closes the screen.
						Intent intent = new Intent();
						intent.putExtra("pics", mListPicsUrl);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			}, null);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void initData() {
		mViewPager.setAdapter(new DispPicsAdapter(this, mListPicsUrl, mStrMode));
		mViewPager.setOnPageChangeListener(new OnDispPicsPagerChangeListener());
		mViewPager.setCurrentItem(mIntSelectedIdx);
		if (mListPicsUrl.size() > 1) {
			for (int i = 0; i < mListPicsUrl.size(); i++) {
				ImageView img = (ImageView) mLlPageIndicator.getChildAt(i);
				// Only the dot at the start index is lit.
				if (i != mIntSelectedIdx) {
					img.setImageResource(R.drawable.page_indicator_off);
				} else {
					img.setImageResource(R.drawable.page_indicator_on);
				}
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish path, including the one after the last deletion, closes with the zoom-out
		// animation.
		overridePendingTransition(R.anim.zoom_stay, R.anim.zoom_out);
	}

	final class OnDispPicsPagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// With one picture no dots exist, so the loop is skipped.
			if (mListPicsUrl.size() > 1) {
				for (int i = 0; i < mListPicsUrl.size(); i++) {
					ImageView img = (ImageView) mLlPageIndicator.getChildAt(i);
					if (position != i) {
						img.setImageResource(R.drawable.page_indicator_off);
					} else {
						img.setImageResource(R.drawable.page_indicator_on);
					}
				}
			}
		}
	}
}
