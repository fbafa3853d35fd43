package cn.meldezo.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView nested in another one: while it can still scroll in the drag direction, the outer
 * parentScrollView is asked not to take the gesture; at its top or bottom edge the outer one may.
 */
public class InnerScrollView extends ScrollView {
	/** The scroll view this one is nested in; may be null. */
	public ScrollView parentScrollView;
	private float lastY;

	public InnerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The inner view handles the event first, so it scrolls itself before the parent is told
		// anything.
		boolean handled = super.dispatchTouchEvent(ev);
		if (parentScrollView != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				// Every gesture starts with the parent blocked from taking it.
				parentScrollView.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Example: a finger going from y=100 to y=110 gives dy=10. The check then asks
				// whether the content can still scroll up, and if it cannot, the parent may take
				// over.
				float dy = ev.getY() - lastY;
				lastY = ev.getY();
				// A move with no vertical change keeps the last decision.
				if (dy != 0) {
					// A finger moving down scrolls the content towards its top.
					parentScrollView.requestDisallowInterceptTouchEvent(canScrollVertically(dy > 0 ? -1 : 1));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The block is lifted once the gesture ends, so the next gesture starts fresh.
				parentScrollView.requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}
		return handled;
	}
}
