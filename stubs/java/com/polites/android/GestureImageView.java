package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the GestureImageView library (not served): a plain ImageView without pinch or pan, so the
 * image keeps its initial fit and reset() only restores that.
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void reset() {
		setScaleType(ScaleType.FIT_CENTER);
		setImageMatrix(null);
	}
}
