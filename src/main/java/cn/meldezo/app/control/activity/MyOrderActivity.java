/*
 * Shows the user's orders in a list that reloads on pull-down and opens the ordered house's
 * details on tap. initData creates mApiHandler, shows the refresh indicator and sends the first
 * query. Each reply arrives at RequestHandler as MSG_API_QUERY_DATA and replaces the whole list,
 * because orders come in one request without paging.
 */
package cn.meldezo.app.control.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.HouseItemDto;
import cn.meldezo.app.control.dto.OrderItemDto;
import cn.meldezo.app.control.dto.OrderListRst;
import cn.meldezo.app.model.dao.GetMyOrderListRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;
import cn.meldezo.app.view.adapter.MyOrderHouseListAdapter;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshBase;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

    private static final int MSG_API_QUERY_DATA = 1001;

    private PullToRefreshListView mLvOrderList = null;

    private MyOrderHouseListAdapter mOrderAdapter = null;

    /**
     * The same list object is given to the adapter, so each reply replaces its contents in place.
     */
    private List<OrderItemDto> mListOrder = new ArrayList<OrderItemDto>();

    @Override
    public void initView() {
        setContentView(R.layout.layout_my_order);
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(this);

        mLvOrderList = (PullToRefreshListView) findViewById(R.id.lv_my_order);
        // PULL_FROM_START allows only pull-down, since there is no next page to load.
        mLvOrderList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mLvOrderList.setOnRefreshListener(new OnOrderListRefreshListener());
        mOrderAdapter = new MyOrderHouseListAdapter(mContext, mListOrder);
        mLvOrderList.setAdapter(mOrderAdapter);

        mLvOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转到房源详情
                OrderItemDto itemDto = mListOrder.get(position - 1);
                // The detail page reads a HouseItemDto under house_info, so one is built with only
                // the code and name taken from the order at position - 1.
                Bundle bundle = new Bundle();
                HouseItemDto houseItemDto = new HouseItemDto();
                houseItemDto.houseCode = itemDto.houseCode;
                houseItemDto.houseName = itemDto.houseName;
                bundle.putSerializable("house_info", houseItemDto);
                CommonUtil.jumpToPage(mContext, DetailActivity.class, bundle, false);
            }
        });
    }

    @Override
    public void initData() {
        // The handler is set before queryOrderList builds its request with it.
        mApiHandler = new RequestHandler(mContext, true);
        mLvOrderList.showRefreshing(true);
        queryOrderList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finishActivity();
                break;
            default:
                break;
        }
    }

    private void queryOrderList() {
        // The failure override only ends the refresh, so the rows already shown stay as they were.
        BaseRequest apiReq = new GetMyOrderListRequest(mContext, mApiHandler, MSG_API_QUERY_DATA) {
            @Override
            public void onResponseFail(Exception e) {
                super.onResponseFail(e);
                if (mLvOrderList != null) {
                    mLvOrderList.onRefreshComplete();
                }
            }
        };
        apiReq.post(getString(R.string.uics_url));
    }

    /**
     * Pull-down is the only refresh gesture, and it always fetches the full order list again.
     */
    class OnOrderListRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            queryOrderList();
        }
    }

    private class RequestHandler extends CommonHandler {

        public RequestHandler(Context context, boolean hasCloseProgress) {
            super(context, hasCloseProgress);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_API_QUERY_DATA:
                    OrderListRst orderListRst = (OrderListRst) msg.obj;
                    // A null reply or null list leaves the previous rows in place; otherwise they
                    // are all replaced.
                    if (orderListRst != null && orderListRst.favHouseInfos != null) {
                        mListOrder.clear();
                        mListOrder.addAll(orderListRst.favHouseInfos);
                        mOrderAdapter.notifyDataSetChanged();
                    }

                    // Ends the refresh indicator in every case, including a reply without data.
                    if (mLvOrderList != null) {
                        mLvOrderList.onRefreshComplete();
                    }
                    break;
            }
        }
    }
}
