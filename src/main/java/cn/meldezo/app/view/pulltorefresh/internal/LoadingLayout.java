/*
 * Builds a horizontal row that is centered and padded by 10 dp. The row holds a small
 * indeterminate spinner and a vertical column with the state label above an optional sub-label,
 * and it starts GONE. show looks the label up in mLabels using the state constant, so PULL,
 * RELEASE and REFRESHING also serve as array indexes. The label setters may run before or after
 * show; a changed label appears at once only when it belongs to the current state.
 */
package cn.meldezo.app.view.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.meldezo.app.view.pulltorefresh.ILoadingLayout;

/**
 * Header or footer of a pull-to-refresh view: a spinner, a label for the state and an optional
 * last-updated line. Hidden (GONE) until shown.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {
	/**
	 * These values index mLabels, so any state passed to show or setLabel must be 0, 1 or 2; any
	 * other value throws ArrayIndexOutOfBoundsException.
	 */
	public static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

	private final ProgressBar mProgress;
	private final TextView mLabel;
	private final TextView mSubLabel;
	private final CharSequence[] mLabels;
	private int mState = PULL;

	public LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
		super(context);
		mLabels = new CharSequence[] { pull, release, refreshing };
		// 10 dp converted to pixels and truncated: at a density of 1.5 this gives 15 px.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setGravity(Gravity.CENTER);
		setPadding(pad, pad, pad, pad);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(mProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(pad, 0, 0, 0);
		mLabel = new TextView(context);
		mSubLabel = new TextView(context);
		mSubLabel.setVisibility(GONE);
		texts.addView(mLabel);
		texts.addView(mSubLabel);
		addView(texts);
		setVisibility(GONE);
	}

	/** Shows the layout in state PULL, RELEASE or REFRESHING; the spinner shows only while refreshing. */
	public void show(int state) {
		mState = state;
		mLabel.setText(mLabels[state]);
		// INVISIBLE rather than GONE keeps the spinner's space, so the label does not shift
		// sideways when refreshing starts or ends.
		mProgress.setVisibility(state == REFRESHING ? VISIBLE : INVISIBLE);
		setVisibility(VISIBLE);
	}

	private void setLabel(int state, CharSequence label) {
		mLabels[state] = label;
		// Redraws with the label of mState, not of the state just changed: setReleaseLabel while
		// in PULL leaves the visible text alone until show(RELEASE).
		mLabel.setText(mLabels[mState]);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		setLabel(PULL, pullLabel);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		setLabel(RELEASE, releaseLabel);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		setLabel(REFRESHING, refreshingLabel);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mLabel.setTypeface(tf);
		mSubLabel.setTypeface(tf);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubLabel.setText(label);
		// A null or empty text removes the line entirely, leaving the main label centered alone.
		mSubLabel.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mProgress.setIndeterminateDrawable(drawable);
	}
}
