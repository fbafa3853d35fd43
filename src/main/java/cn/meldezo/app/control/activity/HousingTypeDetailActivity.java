/*
 * Pages through a list of HouseShapeDto entries in a ViewPager, starting at a chosen index and
 * keeping the title as a one-based "current/total" counter. initData takes the start position and
 * the list from the intent extras, hands the list to HousingTypeDetailAdapter and jumps to that
 * position. The page-change listener then rewrites the counter each time a new page is selected.
 */
package cn.meldezo.app.control.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.HouseShapeDto;
import cn.meldezo.app.view.adapter.HousingTypeDetailAdapter;

import java.util.ArrayList;

/**
 * 户型图详情页
 *
 */
public class HousingTypeDetailActivity extends BaseActivity implements View.OnClickListener {
    
    //---------------------------------------数据
    /**
     * 标题栏
     */
    private TextView mTvTitle = null;
    
    /**
     * 户型图
     */
    private ViewPager mVpHousingType;
    
    /**
     * 位置
     */
    private int mIntPosition = 0;
    
    /**
     * 数据
     */
    private ArrayList<HouseShapeDto> mListData = null;
    
    //---------------------------------------初始化逻辑（】
    /**
     * 初始化视图
     */
    @Override
    public void initView() {

        setContentView(R.layout.layout_housing_type_detail);
        
        mTvTitle = (TextView) this.findViewById(R.id.tv_title);
        LinearLayout llBack = (LinearLayout) this.findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        
        this.mVpHousingType = (ViewPager) this.findViewById(R.id.vp_housing_type);
        
        // Starting from an empty list lets initData still read a size when the extras are missing.
        this.mListData = new ArrayList<HouseShapeDto>();
        
        this.mVpHousingType.setOnPageChangeListener(new OnHousingTypePagerChangeListener());
        
    }
    
    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        
        Bundle bundle = this.getIntent().getExtras();
        
        // Both "position" and "shape_list" must be present. If either one is missing, neither is
        // read, the position stays 0 and the empty list is used.
        if (bundle != null && bundle.containsKey("position") && bundle.containsKey("shape_list")) {
            this.mIntPosition = bundle.getInt("position");            
            this.mListData = bundle.getParcelableArrayList("shape_list");
        }
        
        // The counter is one-based: position 2 in a list of 5 shows "3/5", and with no extras it
        // shows "1/0".
        this.mTvTitle.setText(String.format("%s/%s", (this.mIntPosition + 1), this.mListData.size()));        
        this.mVpHousingType.setAdapter(new HousingTypeDetailAdapter(this, this.mListData));
        // The jump comes after setAdapter so that the pager already has pages to move to.
        this.mVpHousingType.setCurrentItem(mIntPosition);
        
    }
    
    //---------------------------------------标准响应（】
    
    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
            case R.id.ll_back:
                this.finishActivity();
                break;
            default:
                break;
        }
        
    }
    
    //---------------------------------------事件监听函数（】
    
    /**
     * 户型图切换监听函数
     */
    final class OnHousingTypePagerChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int arg0) { }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) { }

        @Override
        public void onPageSelected(int position) {

            mTvTitle.setText(String.format("%s/%s", (position + 1), mListData.size()));
            
        }
        
    }
    
}
