/*
 * A filter popup with three pairs of RadioGroups for area, type and price. Each pair acts as one
 * choice: checking a button in one group clears the other group of the same pair, and a toast
 * shows the checked button's text. Each pair has its own re-entry flag, so clearing one pair never
 * suppresses another pair's listener. The popup spans the window's width, and its height is the
 * window height less 75dp. The OK button just dismisses it.
 */
package cn.meldezo.app.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.DensityUtil;

/**
 * 筛选项菜单
 */
public class PopFilterSelect extends PopupWindow{
	
	private Context mContext = null;
	private View mView = null;
	/* 区域 */
	private RadioGroup mRdgArea1 = null,mRdgArea2 = null;
	/**
	 * True only while the other area group is being cleared, so the nested onCheckedChanged that
	 * clearCheck triggers returns without clearing again.
	 */
	private Boolean mHasRdgAreaChanged = false;
	/* 类型 */
	private RadioGroup mRdgType1 = null,mRdgType2 = null;
	private Boolean mHasRdgTypeChanged = false;
	/* 价格 */
	private RadioGroup mRdgPrice1 = null,mRdgPrice2 = null;
	private Boolean mHasRdgPriceChanged = false;
	

	private OnMenuItemClickListener mOnMenuItemClickListener = null;
	
	/**
	 * 保准PopupWindow行为的构造方法
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public PopFilterSelect(Context context,OnMenuItemClickListener onMenuItemClickListener) {
		super(context);
		mContext = context;
		mOnMenuItemClickListener = onMenuItemClickListener;
		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_filter_select_bak, null);
		this.setContentView(mView);
		this.setWidth(LayoutParams.FILL_PARENT);
		// The context is cast to Activity, so the popup must be built from an Activity, or the
		// cast throws.
		int[] size = CommonUtil.getWindowSize((Activity) mContext);
		// Takes size[1] from CommonUtil.getWindowSize as the window height and subtracts 75dp
		// converted to pixels, leaving that strip uncovered.
		this.setHeight(size[1]-DensityUtil.dip2px(mContext, 75.0f));
		this.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));//设置透明背景
		this.setFocusable(true);
		
		// 区域
		mRdgArea1 = (RadioGroup)mView.findViewById(R.id.rdg_area_1);
		mRdgArea2 = (RadioGroup)mView.findViewById(R.id.rdg_area_2);
		// Both area groups use separate listener instances that share the same flag.
		mRdgArea1.setOnCheckedChangeListener(new AreaRadioGroupOnCheckedChangedListener());
		mRdgArea2.setOnCheckedChangeListener(new AreaRadioGroupOnCheckedChangedListener());
		
		// 类型
		mRdgType1 = (RadioGroup)mView.findViewById(R.id.rdg_type_1);
		mRdgType2 = (RadioGroup)mView.findViewById(R.id.rdg_type_2);
		mRdgType1.setOnCheckedChangeListener(new TypeRadioGroupOnCheckedChangedListener());
		mRdgType2.setOnCheckedChangeListener(new TypeRadioGroupOnCheckedChangedListener());
		
		// 价格
		mRdgPrice1 = (RadioGroup)mView.findViewById(R.id.rdg_price_1);
		mRdgPrice2 = (RadioGroup)mView.findViewById(R.id.rdg_price_2);
		mRdgPrice1.setOnCheckedChangeListener(new PriceRadioGroupOnCheckedChangedListener());
		mRdgPrice2.setOnCheckedChangeListener(new PriceRadioGroupOnCheckedChangedListener());
		
		// OK
		Button btnOK = (Button)mView.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Closes the popup; the chosen buttons stay checked in their groups.
				dismiss();
			}
		});
	}
	
	/**
	 * 区域radiobutton监听
	 */
	class AreaRadioGroupOnCheckedChangedListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(!mHasRdgAreaChanged){
				mHasRdgAreaChanged = true;
				if(group == mRdgArea1){
					mRdgArea2.clearCheck();
				}else if(group == mRdgArea2){
					mRdgArea1.clearCheck();
				}
				mHasRdgAreaChanged = false;
				// A cleared group yields no matching view, so only a real selection produces a
				// toast.
				RadioButton rb = (RadioButton)mView.findViewById(checkedId);
				if(rb != null)AlertUtil.showToast(mContext, rb.getText().toString());
			}
		}
	}
	
	/**
	 * 类型radiobutton监听
	 */
	class TypeRadioGroupOnCheckedChangedListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Same guard pattern as the area pair, using the type pair's own flag.
			if(!mHasRdgTypeChanged){
				mHasRdgTypeChanged = true;
				if(group == mRdgType1){
					mRdgType2.clearCheck();
				}else if(group == mRdgType2){
					mRdgType1.clearCheck();
				}
				mHasRdgTypeChanged = false;
				RadioButton rb = (RadioButton)mView.findViewById(checkedId);
				if(rb != null)AlertUtil.showToast(mContext, rb.getText().toString());
			}
		}
	}
	
	/**
	 * 价格radiobutton监听
	 */
	class PriceRadioGroupOnCheckedChangedListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Same guard pattern again, using the price pair's own flag.
			if(!mHasRdgPriceChanged){
				mHasRdgPriceChanged = true;
				if(group == mRdgPrice1){
					mRdgPrice2.clearCheck();
				}else if(group == mRdgPrice2){
					mRdgPrice1.clearCheck();
				}
				mHasRdgPriceChanged = false;
				RadioButton rb = (RadioButton)mView.findViewById(checkedId);
				if(rb != null)AlertUtil.showToast(mContext, rb.getText().toString());
			}
		}
	}
	
	/**
	 * 监听器接口
	 */
	public interface OnMenuItemClickListener {
		void onClick(int menuResId);
	}
}
