/*
 * Full-width dialog pinned to the top of the window that lists filter groups through
 * FilterSelectAdapter and, on OK, hands the chosen values to a listener. The constructor inflates
 * the layout and sizes the window, and onCreate then wires the blank area and OK button and binds
 * the adapter to the list. OK reads each item's dictStatus from the list passed in, collects those
 * marked "1" into a map keyed by group code, and resets them to "0".
 */
package cn.meldezo.app.control.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.meldezo.app.R;
import cn.meldezo.app.control.dialog.base.BaseDialog;
import cn.meldezo.app.control.dto.FilterCondCustom;
import cn.meldezo.app.control.dto.FilterCondDto;
import cn.meldezo.app.view.ListViewLinearLayout;
import cn.meldezo.app.view.adapter.FilterSelectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 概要：过滤选项对话框<br>
 * <p/>
 */
public class FilterSelectDialog extends BaseDialog implements View.OnClickListener {

    /** Context */
    private Context                       mContext          = null;
    /** 筛选条件List */
    private List<FilterCondCustom> mListFilter       = new ArrayList<FilterCondCustom>();
    /** OK时执行监听器 */
    private OnOKClickListener             mOnOKClickListener = null;
    /** ListView:筛选 */
    private ListViewLinearLayout          mLvFilter          = null;

    /**
     * 构造函数<br>
     *
     * @param context
     *            Context
     * @param data
     *            List<FilterCondCustom>
     * @param onOKClickListener
     *            OnOKClickListener
     */
    public FilterSelectDialog(Context context, List<FilterCondCustom> data, OnOKClickListener onOKClickListener) {
        super(context, R.style.dialog);
        this.mContext = context;
        // The caller's list reference is stored, so the reset to "0" on OK changes the caller's
        // objects; data must be non-null for OK to iterate it.
        this.mListFilter = data;
        this.mOnOKClickListener = onOKClickListener;

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_filter_select, null);
        // Content is set here in the constructor, so the findViewById calls made later in onCreate
        // find the views.
        this.getWindow().setContentView(view);
        // Full width, height fitted to the content, anchored to the top edge.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP;
        this.getWindow().setAttributes(layoutParams);

        // Touching outside dismisses, like tapping ll_blank, without calling the listener.
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * OK时执行<br>
     *
     *
     */
    public interface OnOKClickListener {

        /**
         * OK时执行的监听<br>
         *
         *
         */
        void onOKClick(Map<String, String> condition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        initData();
    }

    /**
     * void<br>
     * 画面初期化<br>
     */
    private void initView() {
        ((LinearLayout) findViewById(R.id.ll_blank)).setOnClickListener(this);
        // OK按钮
        ((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);

        // mLvFilter is only set here, so initData must run after initView.
        mLvFilter = (ListViewLinearLayout) findViewById(R.id.lv_filter);
    }

    /**
     * void<br>
     * 画面初始化<br>
     */
    private void initData() {
        FilterSelectAdapter adapter = new FilterSelectAdapter(mContext, mListFilter);
        mLvFilter.setAdapter(adapter);
        mLvFilter.bindLinearLayout();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击空白关闭对话框
            case R.id.ll_blank:
                // Dismisses without calling the listener, leaving any marked items as they are.
                dismiss();
                break;
            // 点击OK按钮执行监听器动作
            case R.id.btn_ok:
                // 未设置监听器时直接关闭弹出框
                if (mOnOKClickListener != null) {
                    // Builds filterCode to dictCode for every item marked "1". If one group has
                    // two marked items, put keeps the later one. Example: group "area" with items
                    // A and B both "1" yields area mapped to B's dictCode.
                    Map<String, String> condition = new HashMap<String, String>();
                    for (FilterCondCustom filterCondCustom : mListFilter) {
                        for (FilterCondDto filterCondDto : filterCondCustom.filterDetailList) {
                            if ("1".equals(filterCondDto.dictStatus)) {
                                condition.put(filterCondCustom.filterCode, filterCondDto.dictCode);
                                // Marks are reset as they are read, so reopening with the same
                                // list starts with nothing selected.
                                filterCondDto.dictStatus = "0";
                            }
                        }
                    }
                    // Receives an empty map when no item was marked.
                    mOnOKClickListener.onOKClick(condition);
                }
                // Dismisses whether or not a listener was set; without one, marks stay untouched.
                dismiss();
                break;

            default:
                break;
        }
    }
}
