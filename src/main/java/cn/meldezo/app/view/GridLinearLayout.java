/*
 * Lays out an adapter's views as a grid of equal-width cells, where each grid row is a horizontal
 * LinearLayout added to this view. Column count and spacing come from XML attributes or the
 * setters, but the grid is only rebuilt when bindLinearLayout is called, so call it after
 * setAdapter and after any change to columns or spacing. Empty slots in the last row get blank
 * placeholders so its cells line up with full rows. Clicking a filled cell reports that cell's
 * adapter index to the OnCellClickListener.
 */
package cn.meldezo.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.meldezo.app.R;

public class GridLinearLayout extends LinearLayout{
	private BaseAdapter adapter;
	private int count;
	private int columns = 1;
	/**
	 * Recomputed from the item count by bindLinearLayout, so a value given to setRows does not
	 * last past the next bind.
	 */
	private int rows = 1;
	/**
	 * Used as the top margin of every cell, while verticalSpace is used as the left margin of
	 * cells after the first column.
	 */
	private int horizontalSpace = 1;
	private int verticalSpace = 1;
	private OnCellClickListener onCellClickListener;
	public GridLinearLayout(Context context) {
		super(context);
	}
	
	public GridLinearLayout(Context context,AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
	}
	
	private LinearLayout rowLinearLayout(){
		LinearLayout itemLinearLayout = new LinearLayout(getContext());
		itemLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		itemLinearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		itemLinearLayout.setGravity(Gravity.LEFT);
		return itemLinearLayout;
	}
	
	private void initAttrs(Context context,AttributeSet attrs){
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GridLinearLayout);
		// styleable indexes: 3 columns, 2 rows, 1 horizontalSpace, 0 verticalSpace
		columns = typedArray.getInteger(R.styleable.GridLinearLayout_columns, 1);
		rows = typedArray.getInteger(R.styleable.GridLinearLayout_rows, 1);
		// A missing spacing attribute gives 0 here, whereas the one-argument constructor keeps the
		// field defaults of 1.
		horizontalSpace = typedArray.getDimensionPixelSize(R.styleable.GridLinearLayout_horizontalSpace, 0);
		verticalSpace = typedArray.getDimensionPixelSize(R.styleable.GridLinearLayout_verticalSpace, 0);
		typedArray.recycle();
	}
	
	public void bindLinearLayout(){
		removeAllViews();
		count = adapter.getCount();
		// Rounds up so a partly filled last row still gets a row, e.g. 7 items in 3 columns gives
		// ceil(2.33) = 3 rows; 0 items gives no rows.
		rows = (int) Math.ceil((double)count/(double)columns); 
		for(int r=0;r<rows;r++){
			final LinearLayout itemLinearLayout = rowLinearLayout();
			for(int c=0;c<columns;c++){
				// Row-major index, e.g. with 3 columns the cell r=2, c=0 is item 6, and with 7
				// items the indexes 7 and 8 become placeholders.
				final int index = columns*r + c;
				if(index <= count-1){
					// No view is passed for reuse and no parent is given.
					View v = adapter.getView(index, null, null);
					v.setLayoutParams(specialParams(itemLinearLayout,index));
					itemLinearLayout.addView(v,c);
					v.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							if(onCellClickListener != null)onCellClickListener.onCellClick(index);
						}
					});
				}else{
					// Placeholder takes the same weighted params as a real cell, so the filled
					// cells in the last row keep the same width as in full rows.
					LinearLayout ll = new LinearLayout(getContext());
					ll.setLayoutParams(specialParams(itemLinearLayout,index));
					itemLinearLayout.addView(ll,c);
				}
			}
			addView(itemLinearLayout,r);
		}
	}
	
	private LayoutParams specialParams(LinearLayout layout,int index){
		// Zero width with weight 1 makes every cell in a row share the row's width equally.
		LayoutParams params = new LayoutParams( 0, LayoutParams.WRAP_CONTENT, 1.0f);
		layout.setGravity(Gravity.LEFT);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// True for the first column, e.g. index 3 with 3 columns, which gets no left margin.
		if(index%columns==0){
			params.setMargins(0, horizontalSpace, 0, 0);
		}else{
			params.setMargins(verticalSpace, horizontalSpace, 0, 0);
		}
		return params;
		
	}
	
	public BaseAdapter getAdapter() {
		return adapter;
	}
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}
	
	public int getColumns() {
		return columns;
	}
	public void setColumns(int columns) {
		this.columns = columns;
	}
	public int getRows() {
		return rows;
	}
	public void setRows(int rows) {
		this.rows = rows;
	}
	public int getHorizontalSpace() {
		return horizontalSpace;
	}
	public void setHorizontalSpace(int horizontalSpace) {
		this.horizontalSpace = horizontalSpace;
	}
	public int getVerticalSpace() {
		return verticalSpace;
	}
	public void setVerticalSpace(int verticalSpace) {
		this.verticalSpace = verticalSpace;
	}
	public void setOnCellClickListener(OnCellClickListener onCellClickListener) {
		this.onCellClickListener = onCellClickListener;
	}
	
	
	public interface OnCellClickListener{
		public void onCellClick(int position);
	}
}
