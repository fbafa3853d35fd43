/*
 * A full-width popup that presents three RadioGroups as one single choice. Checking a button in
 * any group clears the other two, shows a toast with the button's text and passes the button's id
 * to the listener given to the constructor. The mHasChangedGroup flag stops the clears from
 * re-entering that logic. The city label only shows a toast.
 */
package cn.meldezo.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;

/**
 * 区域选择菜单
 */
public class PopAreaSelect extends PopupWindow{
	
	private Context mContext = null;
	private View mView = null;
	private RadioGroup mRdgArea1 = null,mRdgArea2 = null,mRdgArea3 = null;
	/**
	 * Set while the other groups are being cleared: clearCheck fires their own change listener
	 * synchronously, and the flag makes those nested calls return at once.
	 */
	private Boolean mHasChangedGroup = false;
	private OnMenuItemClickListener mOnMenuItemClickListener = null;
	
	/**
	 * 保准PopupWindow行为的构造方法
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public PopAreaSelect(Context context,OnMenuItemClickListener onMenuItemClickListener) {
		super(context);
		mContext = context;
		mOnMenuItemClickListener = onMenuItemClickListener;
		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_area_select, null);
		this.setContentView(mView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));//设置透明背景
		this.setFocusable(true);
		
		TextView tvSelectCity = (TextView)mView.findViewById(R.id.tv_select_city);
		tvSelectCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertUtil.showToast(mContext, "更多城市，敬请期待..");
			}
		});
		mRdgArea1 = (RadioGroup)mView.findViewById(R.id.rdg_area_1);
		mRdgArea2 = (RadioGroup)mView.findViewById(R.id.rdg_area_2);
		mRdgArea3 = (RadioGroup)mView.findViewById(R.id.rdg_area_3);
		// Each group gets its own listener instance, but they all share the outer flag and group
		// fields.
		mRdgArea1.setOnCheckedChangeListener(new MyRadioGroupOnCheckedChangedListener());
		mRdgArea2.setOnCheckedChangeListener(new MyRadioGroupOnCheckedChangedListener());
		mRdgArea3.setOnCheckedChangeListener(new MyRadioGroupOnCheckedChangedListener());
	}
	
	/**
	 * 圆点radiobutton监听，保证三组中只有一个选中
	 */
	class MyRadioGroupOnCheckedChangedListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(!mHasChangedGroup){
				mHasChangedGroup = true;
				// Compares by identity to find which group the user changed, then clears only the
				// other two.
				if(group == mRdgArea1){
					mRdgArea2.clearCheck();
					mRdgArea3.clearCheck();
				}else if(group == mRdgArea2){
					mRdgArea1.clearCheck();
					mRdgArea3.clearCheck();
				}else if(group == mRdgArea3){
					mRdgArea1.clearCheck();
					mRdgArea2.clearCheck();
				}
				mHasChangedGroup = false;
				// When the change is a clear, checkedId is -1 and no button is found, so no toast
				// is shown and the listener is not called.
				RadioButton rb = (RadioButton)mView.findViewById(checkedId);
				if(rb != null){
					AlertUtil.showToast(mContext, rb.getText().toString());
					// The listener is called without a null check, so the constructor must receive
					// a non-null listener.
					mOnMenuItemClickListener.onClick(checkedId);
				}
			}
		}
	}
	
	/**
	 * 监听器接口
	 */
	public interface OnMenuItemClickListener {
		/**
		 * Receives the view id of the RadioButton that was checked.
		 */
		void onClick(int menuResId);
	}
}
