/*
 * A sidebar with four shortcuts, inflated into this LinearLayout. A click opens the matching
 * screen through CommonUtil.jumpToPage, unless the hosting activity is already that screen. In
 * every case it then calls showContent on the host. The final jumpToPage argument is false when
 * the host is HomeActivity and true otherwise.
 */
package cn.meldezo.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.meldezo.app.R;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.control.activity.ActivityActivity;
import cn.meldezo.app.control.activity.HomeActivity;
import cn.meldezo.app.control.activity.NearActivity;
import cn.meldezo.app.control.activity.PersonalActivity;
import cn.meldezo.app.control.activity.base.BaseSlidingMenuActivity;

/*
 * 快捷工具侧边栏
 */
public class ShortcutSidebar extends LinearLayout implements View.OnClickListener{
	private BaseSlidingMenuActivity mContext = null;
	
	public ShortcutSidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view must be inflated inside a BaseSlidingMenuActivity, or this cast throws.
		mContext = (BaseSlidingMenuActivity)context;
		// Attaches the inflated children to this view, which must happen before the findViewById
		// calls below can find the four entries.
		LayoutInflater.from(context).inflate(R.layout.view_sidebar, this,true);
		
		findViewById(R.id.ll_home).setOnClickListener(this);
		findViewById(R.id.ll_near).setOnClickListener(this);
		findViewById(R.id.ll_activity).setOnClickListener(this);
		findViewById(R.id.ll_personal).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.ll_home:
				// 已经在首页则关闭菜单
				if(mContext instanceof HomeActivity)
				{
					;
				}	
				else 
				{
					// Inside this branch the host is never HomeActivity, so this test is false and
					// the call passes true.
					if(mContext instanceof HomeActivity){
						CommonUtil.jumpToPage(mContext,HomeActivity.class,null,false);
					}else{
						CommonUtil.jumpToPage(mContext,HomeActivity.class,null,true);
					}
				}
					// Runs whether or not a jump happened.
					mContext.showContent();
				break;
			case R.id.ll_near:
				if(mContext instanceof NearActivity)
				{
					;
				}	
				else 
				{
					// Leaving from HomeActivity passes false; leaving from any other host passes
					// true.
					if(mContext instanceof HomeActivity){
						CommonUtil.jumpToPage(mContext,NearActivity.class,null,false);
					}else{
						CommonUtil.jumpToPage(mContext,NearActivity.class,null,true);
					}
				}
					mContext.showContent();
				break;
			case R.id.ll_activity:
				if(mContext instanceof ActivityActivity)
				{
					;
				}	
				else 
				{
					if(mContext instanceof HomeActivity){
						CommonUtil.jumpToPage(mContext,ActivityActivity.class,null,false);
					}else{
						CommonUtil.jumpToPage(mContext,ActivityActivity.class,null,true);
					}
				}
					mContext.showContent();
				break;
			case R.id.ll_personal:
				if(mContext instanceof PersonalActivity)
				{
					;
				}	
				else 
				{
					if(mContext instanceof HomeActivity){
						CommonUtil.jumpToPage(mContext,PersonalActivity.class,null,false);
					}else{
						CommonUtil.jumpToPage(mContext,PersonalActivity.class,null,true);
					}
				}
					mContext.showContent();
				break;
			default:
				break;
		}
	}
}
