/*
 * Puts a ListView into the pull-to-refresh frame. The list is made once in the constructor and
 * gets its hidden header row. isReadyForPull then checks from its child views whether the list
 * shows its first or last row in full. setAdapter and setOnItemClickListener pass straight through
 * to the list.
 */
package cn.meldezo.app.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView, which is made with this view's XML attributes (divider,
 * selector and the like). The list gets exactly one header row of its own, an empty one of zero
 * height, before any caller header, so the first caller row sits at position 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Passing attrs lets the list read the XML attributes of this frame view.
		ListView lv = new ListView(context, attrs);
		// The platform's list id lets code that looks for android.R.id.list find this list.
		lv.setId(android.R.id.list);
		View row = new View(context);
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// false makes the header row not selectable, so it never takes a click.
		lv.addHeaderView(row, null, false);
		lv.setHeaderDividersEnabled(false);
		return lv;
	}

	@Override
	protected boolean isReadyForPull(boolean start) {
		ListView lv = getRefreshableView();
		int n = lv.getChildCount();
		if (n == 0) {
			// With no rows on screen, both directions count as ready.
			return true;
		}
		// Position 1 at the top counts too: the header row above it has no height.
		if (start) {
			return lv.getFirstVisiblePosition() <= 1 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
		}
		// getCount includes the header row, so 10 caller rows give 11, and the last index is 10.
		return lv.getLastVisiblePosition() == lv.getCount() - 1
				&& lv.getChildAt(n - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		// The header is added in createRefreshableView, which runs before any adapter can be set
		// here.
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
