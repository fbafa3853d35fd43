/*
 * Lists houses near the device: it first takes a location fix, then sends its longitude and
 * latitude with each page request. initData and every pull-down restart the location client, and
 * its listener either reports a failure and stops the indicator or stores mLbsInfo and loads page
 * 1. Pull-up appends the next ten houses using the last stored position. Replies reach
 * RequestHandler as MSG_API_QUERY_DATA, which replaces the list, or MSG_API_QUERY_MORE_DATA, which
 * appends to it, and both end the indicator.
 */
package cn.meldezo.app.control.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.control.activity.base.BaseSlidingMenuActivity;
import cn.meldezo.app.control.dto.HouseItemDto;
import cn.meldezo.app.control.dto.NearHouseListRst;
import cn.meldezo.app.model.dao.GetNearHouseListRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;
import cn.meldezo.app.view.adapter.NearHouseListAdapter;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshBase;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

public class NearActivity extends BaseSlidingMenuActivity {
    private static final int MSG_API_QUERY_DATA = 1001;
    
    private static final int MSG_API_QUERY_MORE_DATA = 1002;

    /**
     * A reply shorter than this counts as the last page and turns load-more off.
     */
    private static final int PAGE_SIZE = 10;
    
    /**
     * Created again on each startLocation call and stopped in onDestroy.
     */
    private LocationClient mLocationClient = null;

    /**
     * Position sent with each request as longitude|latitude; set when a fix arrives.
     */
    private String mLbsInfo = null;

    /**
     * Page number of the last request; queryHousingList resets it to 1.
     */
    private int mIntPage = 1;

    private PullToRefreshListView mLvHousingList = null;

    private NearHouseListAdapter mHousingListAdapter = null;

    private List<HouseItemDto> mListHousing = new ArrayList<HouseItemDto>();

    @Override
    public void initView() {
        setContentView(R.layout.layout_near);

        mLvHousingList = (PullToRefreshListView) findViewById(R.id.lv_near_house);
        mLvHousingList.setMode(PullToRefreshBase.Mode.BOTH);
        mLvHousingList.setOnRefreshListener(new OnHousingListRefreshListener());
        mHousingListAdapter = new NearHouseListAdapter(mContext, mListHousing);
        mLvHousingList.setAdapter(mHousingListAdapter);

        mLvHousingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // List positions run one ahead of mListHousing, so position - 1 gives the tapped
                // house.
                bundle.putSerializable("house_info", mListHousing.get(position - 1));
                CommonUtil.jumpToPage(mContext, DetailActivity.class, bundle, false);
            }
        });
    }

    @Override
    public void initData() {
        mApiHandler = new RequestHandler(mContext, true);
        // The indicator stays up until the location listener or a reply ends it, and no list
        // request is sent before a fix arrives.
        mLvHousingList.showRefreshing(true);
        startLocation();
    }

    @Override
    protected void onDestroy() {
        // Stops the location client before the activity goes away and clears the field so a repeat
        // call skips this step.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }

        super.onDestroy();
    }

    private void queryHousingList() {
        // Always starts from page 1 with the latest mLbsInfo; the rows are replaced only when the
        // reply arrives.
        mIntPage = 1;
        BaseRequest apiReq = new GetNearHouseListRequest(mContext, mApiHandler, MSG_API_QUERY_DATA,
                mLbsInfo, mIntPage, PAGE_SIZE) {
            @Override
            public void onResponseFail(Exception e) {
                super.onResponseFail(e);
                if (mLvHousingList != null) {
                    mLvHousingList.onRefreshComplete();
                }
            }
        };
        apiReq.post();
    }
    
    private void queryMoreHousingList() {
        // Raised before the request so it carries the next page; the failure override lowers it
        // again.
        mIntPage++;
        BaseRequest apiReq = new GetNearHouseListRequest(mContext, mApiHandler,
                MSG_API_QUERY_MORE_DATA, mLbsInfo, mIntPage, PAGE_SIZE) {
            @Override
            public void onResponseFail(Exception e) {
                super.onResponseFail(e);
                // The failed page is asked for again on the next pull-up.
                mIntPage--;
                if (mLvHousingList != null) {
                    mLvHousingList.onRefreshComplete();
                }
            }
        };
        apiReq.post();
    }

    private void startLocation() {
        // Drops the previous position before a new fix is taken.
        mLbsInfo = "";

        // Any running client is stopped and dropped first, so only one client reports fixes.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }

        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(new LocationReceiveListener());

        // 初始化定位参数
        LocationClientOption option = new LocationClientOption();
        // High-accuracy mode with address lookup; a scan span of 0 asks for a one-time fix rather
        // than periodic updates.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setScanSpan(0);

        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    private class LocationReceiveListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix ends the pull with a toast that asks the user to pull down, which
            // restarts location.
            if (location == null) {
                AlertUtil.showToast(mContext, "定位失败，请下拉刷新");
                if (mLvHousingList != null) {
                    mLvHousingList.onRefreshComplete();
                }
            } else {
                // Example: longitude 116.4 and latitude 39.9 give "116.4|39.9", with longitude
                // first.
                mLbsInfo = String.format("%s|%s", location.getLongitude(), location.getLatitude());
                queryHousingList();
            }
        }
    }

    class OnHousingListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            // Both pull directions are restored before the header time is set and location starts
            // again.
            mLvHousingList.setMode(PullToRefreshBase.Mode.BOTH);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            // Pull-down takes a new position as well as reloading, so the results follow where the
            // device is now.
            startLocation();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up uses the stored mLbsInfo without taking a new fix.
            queryMoreHousingList();
        }
    }

    private class RequestHandler extends CommonHandler {

        public RequestHandler(Context context, boolean hasCloseProgress) {
            super(context, hasCloseProgress);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // CommonHandler handles the message first; then the code decides whether the reply
            // replaces the list or appends to it.
            switch (msg.what) {
                case MSG_API_QUERY_DATA:
                    NearHouseListRst houseListRst = (NearHouseListRst) msg.obj;
                    if (houseListRst != null && houseListRst.houseInfos != null) {
                        mListHousing.clear();
                        mListHousing.addAll(houseListRst.houseInfos);
                        mHousingListAdapter.notifyDataSetChanged();

                        // Example: a reply of 10 houses keeps load-more on, and a reply of 4 turns
                        // it off.
                        if (houseListRst.houseInfos.size() < PAGE_SIZE) {
                            if (mLvHousingList != null) {
                                mLvHousingList.setCanLoadMore(false);
                            }
                        } else {
                            if (mLvHousingList != null) {
                                mLvHousingList.setCanLoadMore(true);
                            }
                        }
                    }

                    if (mLvHousingList != null) {
                        mLvHousingList.onRefreshComplete();
                    }
                    break;
                case MSG_API_QUERY_MORE_DATA:
                    NearHouseListRst houseListMoreRst = (NearHouseListRst) msg.obj;
                    if (houseListMoreRst != null && houseListMoreRst.houseInfos != null) {
                        // Appended pages can only turn load-more off; only a full first page turns
                        // it back on.
                        mListHousing.addAll(houseListMoreRst.houseInfos);
                        mHousingListAdapter.notifyDataSetChanged();

                        if (houseListMoreRst.houseInfos.size() < PAGE_SIZE) {
                            if (mLvHousingList != null) {
                                mLvHousingList.setCanLoadMore(false);
                            }
                        }
                    }

                    // The indicator is ended even when the reply has no list.
                    if (mLvHousingList != null) {
                        mLvHousingList.onRefreshComplete();
                    }

                    break;
            }
        }
    }
}
