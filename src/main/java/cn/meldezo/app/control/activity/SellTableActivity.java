/*
 * Shows the sale table of one house as a grid of cells, and opens SellTableDetailActivity for a
 * tapped cell. initData reads the HouseItemDto passed under "house_info", sets the title and posts
 * a GetSellTableRequest for its house code. RequestHandler then builds the grid from the reply.
 * initView must run before initData, because initData writes to mTvTitle and the reply fills
 * mGlSellTable.
 */
package cn.meldezo.app.control.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.HouseItemDto;
import cn.meldezo.app.control.dto.SellTableDto;
import cn.meldezo.app.control.dto.SellTableRst;
import cn.meldezo.app.model.dao.GetSellTableRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;
import cn.meldezo.app.view.GridLinearLayout;
import cn.meldezo.app.view.GridLinearLayout.OnCellClickListener;
import cn.meldezo.app.view.adapter.SellTableAdapter;

import java.util.ArrayList;
import java.util.List;

public class SellTableActivity extends BaseActivity implements OnClickListener {

    private TextView mTvTitle = null;
    private GridLinearLayout mGlSellTable = null;
    private List<SellTableDto> mListSellTable = new ArrayList<SellTableDto>();
    /**
     * Kept from the incoming house because the rows of the reply are stamped with it only when a
     * cell is tapped.
     */
    private String mStrHouseCode = "";

    private static final int MSG_API_QUERY_DATA = 1001;

    @Override
    public void initView() {
        setContentView(R.layout.layout_sell_table);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        LinearLayout llClose = (LinearLayout) findViewById(R.id.ll_close);
        llClose.setOnClickListener(this);
        mGlSellTable = (GridLinearLayout) findViewById(R.id.gl_sell_table);
    }

    @Override
    public void initData() {
        mApiHandler = new RequestHandler(mContext, true);
        Bundle bundle = getIntent().getExtras();
        // Without a "house_info" extra, or with a null one, no request is sent and the grid stays
        // empty.
        if (bundle != null && bundle.containsKey("house_info")) {
            HouseItemDto dto = (HouseItemDto) bundle.getSerializable("house_info");
            if (dto != null) {
                mStrHouseCode = dto.houseCode;
                mTvTitle.setText(dto.houseName);
                BaseRequest request = new GetSellTableRequest(mContext, mApiHandler, MSG_API_QUERY_DATA,
                        dto.houseCode);
                // Unlike the search screen's post(), this request is posted to the address held in
                // the uics_url string resource.
                request.post(getString(R.string.uics_url));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
            case R.id.ll_close:
                finishActivity();
                break;
            default:
                break;
        }
    }

    private class RequestHandler extends CommonHandler {

        public RequestHandler(Context context, boolean booCloseProgress) {
            super(context, booCloseProgress);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SellTableRst rst = null;
            switch (msg.what) {
                case MSG_API_QUERY_DATA:
                    rst = (SellTableRst) msg.obj;
                    // A null reply, a null list or an empty list leaves the grid with no adapter,
                    // so nothing is shown.
                    if (rst != null && rst.houseSaleLhs != null && rst.houseSaleLhs.size() > 0) {
                        // The field is pointed at the reply's list, and the click listener reads
                        // it at tap time, so cell positions index the rows the adapter was built
                        // from.
                        mListSellTable = rst.houseSaleLhs;
                        SellTableAdapter sellTableAdapter = new SellTableAdapter(mContext, mListSellTable);
                        mGlSellTable.setAdapter(sellTableAdapter);
                        mGlSellTable.setOnCellClickListener(new OnCellClickListener() {

                            @Override
                            public void onCellClick(int position) {
                                Bundle bundle = new Bundle();
                                SellTableDto dto = mListSellTable.get(position);
                                // The row object in the list is itself given the house code before
                                // it is passed on under "floor_info", so the detail screen gets
                                // both the floor data and its house.
                                dto.houseCode = mStrHouseCode;
                                bundle.putSerializable("floor_info", dto);
                                CommonUtil.jumpToPage(mContext, SellTableDetailActivity.class, bundle, false);
                            }
                        });
                        // Called last, once both the adapter and the cell listener are in place on
                        // the grid.
                        mGlSellTable.bindLinearLayout();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
