/*
 * Builds the rows of a bottom action sheet from a title, the item labels and a cancel label, and
 * draws each row as a centred TextView. The constructor fixes the row list once, and isEnabled is
 * the one place that decides whether position 0 is the title. getView reads that answer to choose
 * between the grey title style and the black item style. Cancel is always the last row.
 */
package cn.meldezo.app.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rows of the bottom action sheet: the title (only when not empty, and not tappable), one row per
 * item, then the cancel row. With an empty title, item i sits at position i and cancel at
 * items.length.
 */
public class AlertAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> mRows = new ArrayList<String>();
    private final boolean mHasTitle;

    public AlertAdapter(Context context, String title, String[] items, String cancel) {
        mContext = context;
        // Both null and "" count as no title, so no row is added and nothing is disabled.
        mHasTitle = title != null && title.length() > 0;
        if (mHasTitle) {
            mRows.add(title);
        }
        // Example: title "T", items {"A","B"} gives rows T, A, B, cancel, and cancel sits at
        // position 3.
        mRows.addAll(Arrays.asList(items));
        mRows.add(cancel);
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return !(mHasTitle && position == 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is restyled in full below, so no look from its old position carries over.
        TextView tv = convertView != null ? (TextView) convertView : new TextView(mContext);
        boolean title = !isEnabled(position);
        tv.setText(mRows.get(position));
        tv.setGravity(Gravity.CENTER);
        // The minimum height is 50 dp turned into pixels, so a density of 2 gives 100 px.
        tv.setMinHeight((int) (50 * mContext.getResources().getDisplayMetrics().density));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, title ? 14 : 17);
        tv.setTextColor(title ? Color.GRAY : Color.BLACK);
        // The cancel row is set apart by a grey background.
        tv.setBackgroundColor(position == mRows.size() - 1 ? 0xFFEEEEEE : Color.WHITE);
        return tv;
    }
}
