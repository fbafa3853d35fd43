package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Stand-in for the SlidingMenu library (not served). It holds the activity's content and a menu panel on
 * the right that showMenu/showContent show and hide; there are no drag gestures, a tap on the content
 * beside the open menu closes it.
 */
public class SlidingMenu extends RelativeLayout {

	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_WINDOW = 0;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private View mMenu;
	private int mOffset;
	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** The menu is always on the right, as RIGHT asks. */
	public void setMode(int mode) {
	}

	/** No drag gestures here. */
	public void setTouchModeAbove(int mode) {
	}

	/** The margin left of the menu; set before setMenu. */
	public void setBehindOffsetRes(int res) {
		mOffset = getResources().getDimensionPixelSize(res);
	}

	/** Moves the window's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layout) {
		mMenu = LayoutInflater.from(getContext()).inflate(layout, this, false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.leftMargin = mOffset;
		mMenu.setVisibility(View.GONE);
		addView(mMenu, lp);
	}

	public void setSecondaryOnOpenListner(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenu != null && mMenu.getVisibility() == View.VISIBLE;
	}

	/**
	 * The menu appears and hides at once by visibility, where the library's showMenu() and
	 * showContent() slide it with an animation.
	 */
	public void showMenu() {
		if (mMenu == null || isMenuShowing()) {
			return;
		}
		mMenu.setVisibility(View.VISIBLE);
		if (mOpenListener != null) {
			mOpenListener.onOpen();
		}
	}

	public void showContent() {
		if (!isMenuShowing()) {
			return;
		}
		mMenu.setVisibility(View.GONE);
		if (mCloseListener != null) {
			mCloseListener.onClose();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isMenuShowing() && ev.getX() < mMenu.getLeft();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isMenuShowing()) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return true;
	}
}
