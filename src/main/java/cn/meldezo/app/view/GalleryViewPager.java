/*
 * ViewPager that takes every touch event from its children and decides on each move whether the
 * parent may intercept: mostly vertical moves and horizontal drags past the first or last page go
 * to the parent, while other drags stay here. A quick tap calls OnSingleTouchListener instead of
 * reaching ViewPager.
 */
package cn.meldezo.app.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义ViewPager解决与手势库抢占的问题
 * 
 */
public class GalleryViewPager extends ViewPager {

	PointF downP = new PointF();
	PointF curP = new PointF();

	private long downTime;
	private boolean moveToEdge = false;

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryViewPager(Context context) {
		super(context);
	}

	public void setMoveToEdge(boolean moveToEdge) {
		this.moveToEdge = moveToEdge;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Always true, so child views get no touch events and all input runs through onTouchEvent.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		curP.x = event.getX();
		curP.y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downTime = System.currentTimeMillis();
			downP.x = event.getX();
			downP.y = event.getY();

			getParent().requestDisallowInterceptTouchEvent(true);
		}
			break;

		case MotionEvent.ACTION_MOVE: {
			boolean isMoveToLeft = false;
			if (curP.x < downP.x) {
				isMoveToLeft = true;
			}
			if (isMoveToLeft) {
				// Example: on the last of 5 pages (index 4) a leftward drag counts as reaching the
				// edge.
				if (getCurrentItem() == (getAdapter().getCount() - 1)) {
					moveToEdge = true;
				} else {
					moveToEdge = false;
				}
			} else {
				if (getCurrentItem() == 0) {
					moveToEdge = true;
				} else {
					moveToEdge = false;
				}
			}
			float lengthX = Math.abs(curP.x - downP.x);
			float lengthY = Math.abs(curP.y - downP.y);
			// Equal distances count as vertical, e.g. 10 px each way.
			if (lengthY >= lengthX) {
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			if (moveToEdge) {
				getParent().requestDisallowInterceptTouchEvent(false);
			} else {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
			break;
		case MotionEvent.ACTION_UP: {
			long nowTime = System.currentTimeMillis();
			// Example: an up 250 ms after down with a 5 px and 8 px offset is a tap; ViewPager
			// never sees that up event.
			if (nowTime - downTime < 300 && Math.abs(curP.x - downP.x) < 20 && Math.abs(curP.y - downP.y) < 20) {
				// 单击时不再交给ViewPager处理
				onSingleTouch();
				return handled;
			}
		}
			break;
		}
		handled = super.onTouchEvent(event);
		return handled;
	}

	OnSingleTouchListener onSingleTouchListener;

	public void onSingleTouch() {
		if (onSingleTouchListener != null) {

			onSingleTouchListener.onSingleTouch();
		}
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}
}
