/*
 * Declares the setters a pull-to-refresh loading layout offers for its pull, release, refreshing
 * and last-updated labels, its text typeface and its loading drawable.
 */
package cn.meldezo.app.view.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	/** 放开刷新*/
	public abstract void setReleaseLabel(CharSequence releaseLabel);
	/** 下拉刷新*/
	public abstract void setPullLabel(CharSequence pullLabel);
	/** 加载数据中*/
	public abstract void setRefreshingLabel(CharSequence refreshingLabel);
	/** 设置文本类型*/
	public abstract void setTextTypeface(Typeface tf);
	/** 最新更新*/
	public abstract void setLastUpdatedLabel(CharSequence label);
	/** 加载数据中动画*/
    public abstract void setLoadingDrawable(Drawable drawable);
}
