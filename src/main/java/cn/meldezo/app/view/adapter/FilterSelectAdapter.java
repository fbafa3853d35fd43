/*
 * Binds filter categories to list rows, each row listing its options as checkboxes three to a
 * line, with at most one option checked per category. getView splits the options into full lines
 * of three plus one partial line and calls setFilterInfo for each line. setFilterInfo fills the
 * line's checkboxes from each option's dictStatus ("1" means checked) and attaches click
 * listeners. Each listener unchecks every box in the category's container and sets every option's
 * status to "0", then re-marks only the clicked option if it became checked.
 */
package cn.meldezo.app.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.DensityUtil;
import cn.meldezo.app.control.dto.FilterCondCustom;
import cn.meldezo.app.control.dto.FilterCondDto;

import java.util.List;

/**
 * 【游戏筛选】模块
 * 画面：表示用游戏种类筛选列表
 */
public class FilterSelectAdapter extends BaseAdapter {

	/** 内容 */
	private List<FilterCondCustom> mData;
	/** 依赖画面 */
	private Context mContext;

	public FilterSelectAdapter(Context pContext, List<FilterCondCustom> pData) {
		this.mContext = pContext;
		// The list may be null; getCount then returns 0, so getView is not asked for any row.
		this.mData = pData;
	}

	@Override
	public int getCount() {
		return null == mData ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null == mData ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_filter,
					null);

			holder.mTvFilterName = (TextView) convertView.findViewById(R.id.tv_filter_name);

			holder.mLlFilterDetail = (LinearLayout) convertView.findViewById(R.id.ll_filter_detail);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FilterCondCustom dto = mData.get(position);
		if (dto != null) {
			holder.mTvFilterName.setText(dto.filterName);
			// 复用的视图需先清除旧的筛选行
			holder.mLlFilterDetail.removeAllViews();

			if (dto.filterDetailList != null && dto.filterDetailList.size() > 0) {
				// Integer division already drops the remainder, so r counts full lines of three;
				// e.g. 7 options give r = 2.
				int l = dto.filterDetailList.size();
				int r = (int)Math.floor(l/3);
				
				LinearLayout view;
				LinearLayout.LayoutParams layoutParams;
				// r个必然
				for (int i = 0; i < r; i++) {
					// Each line is inflated fresh, so a checkbox hidden in an earlier bind does
					// not carry over to this one.
					view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_filter_row,
							null);
					layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
							DensityUtil.dip2px(mContext, 35));
					// Lines are 35dp tall, with a 10dp gap above every line except the first.
					if (i == 0) {
						layoutParams.setMargins(0, 0, 0, 0);
					} else {
						layoutParams.setMargins(0, DensityUtil.dip2px(mContext, 10), 0, 0);
					}
				    // Line i covers options i*3 to i*3+2.
				    setFilterInfo(dto.filterDetailList, i*3, 3, view, holder.mLlFilterDetail);
					holder.mLlFilterDetail.addView(view, layoutParams);
				}
				
				// m个判断
				int m = l%3;
				if (m != 0) {
					view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_filter_row,
							null);
					layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
							DensityUtil.dip2px(mContext, 35));
					// With r at 0 the partial line is the only line, so it gets no top margin.
					if (r == 0) {
						layoutParams.setMargins(0, 0, 0, 0);
					} else {
						layoutParams.setMargins(0, DensityUtil.dip2px(mContext, 10), 0, 0);
					}
					setFilterInfo(dto.filterDetailList,r*3, m, view, holder.mLlFilterDetail);
					holder.mLlFilterDetail.addView(view, layoutParams);
					
				}
			}
		}

		return convertView;
	}

	

	/**
	 * Fills checkboxes chk_1 to chk_3 with options idx to idx+len-1, where len is 1 to 3 and
	 * idx+len must not exceed the list size. Boxes past len are made INVISIBLE rather than GONE,
	 * so they keep their space and the columns stay aligned across lines.
	 */
	private void setFilterInfo(final List<FilterCondDto> filterDetailList, int idx, int len, final LinearLayout view, final LinearLayout parent) {
		final CheckBox chkCondition = (CheckBox) view.findViewById(R.id.chk_1);
		final FilterCondDto dto = filterDetailList.get(idx + 0);
		// Each checkbox carries its option's dictCode as its tag.
		chkCondition.setTag(dto.dictCode);	
		chkCondition.setText(dto.dictDisName);
		if ("1".equals(dto.dictStatus)) {
			chkCondition.setChecked(true);
		} else {
			chkCondition.setChecked(false);
		}
	
		chkCondition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A CheckBox toggles before its click listener runs, so this is the new state;
				// clicking a checked box reads false and leaves the category with nothing
				// selected.
				boolean blnChecked = ((CheckBox)v).isChecked();
				// 首先清空所有的选择
				for (int i = 0; i < parent.getChildCount(); i++) {
					int l = ((LinearLayout)parent.getChildAt(i)).getChildCount();
					for (int j = 0; j < l; j++) {
						((CheckBox)((LinearLayout)parent.getChildAt(i)).getChildAt(j)).setChecked(false);
						for (FilterCondDto tmpDto : filterDetailList) {
							tmpDto.dictStatus = "0";
						}
					}	
				}
				
				// 设置新的选择
				if (blnChecked) {
					// Re-checks the clicked box, since the loop above just cleared it.
					chkCondition.setChecked(true);
					dto.dictStatus = "1";
				} 
			}
		});

		final CheckBox chkCondition2 = (CheckBox) view.findViewById(R.id.chk_2);
		if (len < 2) {
			// No listener is attached in this case, and nothing is read past idx, which keeps get
			// within range.
			chkCondition2.setVisibility(View.INVISIBLE);
		} else {
			final FilterCondDto dto2 = filterDetailList.get(idx + 1);
			chkCondition2.setTag(dto2.dictCode);	
			chkCondition2.setText(dto2.dictDisName);
			if ("1".equals(dto2.dictStatus)) {
				chkCondition2.setChecked(true);
			} else {
				chkCondition2.setChecked(false);
			}
		
			chkCondition2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean blnChecked = ((CheckBox)v).isChecked();
					// 首先清空所有的选择
					for (int i = 0; i < parent.getChildCount(); i++) {
						int l = ((LinearLayout)parent.getChildAt(i)).getChildCount();
						for (int j = 0; j < l; j++) {
							((CheckBox)((LinearLayout)parent.getChildAt(i)).getChildAt(j)).setChecked(false);
							for (FilterCondDto tmpDto : filterDetailList) {
								tmpDto.dictStatus = "0";
							}
						}	
					}
					
					// 设置新的选择
					if (blnChecked) {
						chkCondition2.setChecked(true);
						dto2.dictStatus = "1";
					} 
				}
			});
		}

		final CheckBox chkCondition3 = (CheckBox) view.findViewById(R.id.chk_3);
		// Same as the second box: with fewer than three options the box stays hidden and unbound.
		if (len < 3) {
			chkCondition3.setVisibility(View.INVISIBLE);
		} else {
			final FilterCondDto dto3 = filterDetailList.get(idx + 2);
			chkCondition3.setTag(dto3.dictCode);	
			chkCondition3.setText(dto3.dictDisName);
			if ("1".equals(dto3.dictStatus)) {
				chkCondition3.setChecked(true);
			} else {
				chkCondition3.setChecked(false);
			}
		
			chkCondition3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean blnChecked = ((CheckBox)v).isChecked();
					// 首先清空所有的选择
					for (int i = 0; i < parent.getChildCount(); i++) {
						int l = ((LinearLayout)parent.getChildAt(i)).getChildCount();
						for (int j = 0; j < l; j++) {
							((CheckBox)((LinearLayout)parent.getChildAt(i)).getChildAt(j)).setChecked(false);
							for (FilterCondDto tmpDto : filterDetailList) {
								tmpDto.dictStatus = "0";
							}
						}	
					}
					
					// 设置新的选择
					if (blnChecked) {
						chkCondition3.setChecked(true);
						// Only the clicked option keeps "1", so the status list and the checkboxes
						// agree after each click.
						dto3.dictStatus = "1";
					} 
				}
			});
		}
	}

	/**
	 * ListView渲染Holder
	 */
	private class ViewHolder {
		// 筛选名称 
        private TextView mTvFilterName;
		// 筛选条件
        private LinearLayout mLlFilterDetail;
	}
}
