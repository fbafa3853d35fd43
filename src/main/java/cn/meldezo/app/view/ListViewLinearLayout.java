/*
 * Lists rows inside a scroll view by adding every adapter view as a child, without recycling.
 */
package cn.meldezo.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that shows every adapter row at once, for lists inside a scroll view.
 * Rows handle their own clicks.
 */
public class ListViewLinearLayout extends LinearLayout {
	private BaseAdapter adapter;

	public ListViewLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Nothing is drawn until bindLinearLayout is called.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	/** Rebuilds the rows from the adapter set last, each as wide as the layout. */
	public void bindLinearLayout() {
		// Old rows are dropped, so every call gives exactly one child per adapter row.
		removeAllViews();
		// setAdapter must have been called first, and after a data change this method must be
		// called again.
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}
}
