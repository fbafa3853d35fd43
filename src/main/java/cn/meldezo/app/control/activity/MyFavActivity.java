/*
 * Shows the user's favorite houses in a pull-to-refresh list that pages through the server ten at
 * a time, opens a house's details on tap and removes a favorite after a confirmed long press.
 * Every request is built with mApiHandler, and its reply comes back as a message whose what code
 * selects a branch in RequestHandler. onResume and pull-down reload page 1 and replace the list,
 * while pull-up asks for the next page and appends to it. mListHousing is the list the adapter
 * draws from, so each change to it is followed by notifyDataSetChanged.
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
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.FavHouseListRst;
import cn.meldezo.app.control.dto.HouseItemDto;
import cn.meldezo.app.model.dao.DelFavRequest;
import cn.meldezo.app.model.dao.GetFavHouseListRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;
import cn.meldezo.app.view.adapter.MyFavHouseListAdapter;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshBase;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyFavActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code for a first-page reply; each request carries its own code so RequestHandler can
     * tell replacing, appending and deleting apart.
     */
    private static final int MSG_API_QUERY_DATA = 1001;

    private static final int MSG_API_QUERY_MORE_DATA = 1002;

    // 删除收藏
    private static final int MSG_API_DEL_FAV = 1003;
    
    /**
     * Rows asked for per page; a reply shorter than this counts as the last page and turns
     * load-more off.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Page number of the last page requested, starting at 1; queryHousingList resets it and a
     * failed pull-up steps it back.
     */
    private int mIntPage = 1;

    private PullToRefreshListView mLvHousingList = null;

    private MyFavHouseListAdapter mHousingListAdapter = null;

    /**
     * The same list object is given to the adapter, so it is only cleared, filled or trimmed in
     * place and never reassigned.
     */
    private List<HouseItemDto> mListHousing = new ArrayList<HouseItemDto>();

    /**
     * Data index of the row picked by the last long press; the MSG_API_DEL_FAV branch removes this
     * row once the server replies.
     */
    private int mIntPosition = 0;

    @Override
    public void initView() {
        setContentView(R.layout.layout_my_fav);
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(this);

        mLvHousingList = (PullToRefreshListView) findViewById(R.id.lv_my_fav);
        // BOTH enables pull-down to reload and pull-up to fetch the next page, the two callbacks
        // of OnHousingListRefreshListener.
        mLvHousingList.setMode(PullToRefreshBase.Mode.BOTH);
        mLvHousingList.setOnRefreshListener(new OnHousingListRefreshListener());
        mHousingListAdapter = new MyFavHouseListAdapter(mContext,
                mListHousing);
        mLvHousingList.setAdapter(mHousingListAdapter);

        mLvHousingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Positions reported by the list run one ahead of mListHousing, so position 1 is
                // item 0.
                bundle.putSerializable("house_info", mListHousing.get(position - 1));
                CommonUtil.jumpToPage(mContext, DetailActivity.class, bundle, false);
            }
        });

        mLvHousingList.getRefreshableView().setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Saved before the dialog opens because the deletion reply carries no row
                        // index of its own.
                        mIntPosition = position - 1;
                        final HouseItemDto dto = mListHousing.get(position - 1);
                        AlertUtil.showQuestionDialog(mContext, "提示", String.format("确定删除收藏的【%s】吗？",
                                dto.houseName), new AlertUtil.OnPositiveButtonClick() {
                            @Override
                            public void onClick() {
                                // Runs only on confirm; the row stays visible until the handler
                                // receives MSG_API_DEL_FAV.
                                BaseRequest apiReq = new DelFavRequest(mContext, mApiHandler,
                                        MSG_API_DEL_FAV, dto.houseCode);
                                apiReq.post(getString(R.string.uics_url));
                            }
                        }, null);
                        // Returning true consumes the long press so it does not also open the
                        // details page.
                        return true;
                    }
                });
    }

    @Override
    public void initData() {
        // Every request is built with mApiHandler, so it has to be set before the first query.
        mApiHandler = new RequestHandler(mContext, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen shows the indicator and reloads from page 1, so the list
        // follows the server's current favorites.
        mLvHousingList.showRefreshing(true);
        queryHousingList();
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

    private void queryHousingList() {
        // The view is emptied at once while page 1 loads; if the request fails it stays empty.
        mListHousing.clear();
        mHousingListAdapter.notifyDataSetChanged();
        mIntPage = 1;

        BaseRequest apiReq = new GetFavHouseListRequest(
                mContext, mApiHandler, MSG_API_QUERY_DATA, mIntPage, PAGE_SIZE) {
            @Override
            public void onResponseFail(Exception e) {
                super.onResponseFail(e);
                if (mLvHousingList != null) {
                    mLvHousingList.onRefreshComplete();
                }
            }
        };
        apiReq.post(getString(R.string.uics_url));
    }

    private void queryMoreHousingList() {
        // Raised before the request so the request carries the new number, e.g. page 2 right after
        // page 1; the failure override lowers it again.
        mIntPage++;
        BaseRequest apiReq = new GetFavHouseListRequest(mContext, mApiHandler,
                MSG_API_QUERY_MORE_DATA, mIntPage, PAGE_SIZE) {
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

    /**
     * Pull-down stamps the header with the current date and time and reloads page 1; pull-up
     * fetches the next page.
     */
    class OnHousingListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            mLvHousingList.setMode(PullToRefreshBase.Mode.BOTH);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            queryHousingList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            queryMoreHousingList();
        }
    }

    private class RequestHandler extends CommonHandler {

        public RequestHandler(Context context, boolean hasCloseProgress) {
            super(context, hasCloseProgress);
        }

        @Override
        public void handleMessage(Message msg) {
            // CommonHandler handles the message first, then the code picks the branch below.
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_API_QUERY_DATA:
                    FavHouseListRst houseListRst = (FavHouseListRst) msg.obj;
                    if (houseListRst != null && houseListRst.storeHouseList != null) {
                        mListHousing.clear();
                        mListHousing.addAll(houseListRst.storeHouseList);
                        mHousingListAdapter.notifyDataSetChanged();

                        // Example: with PAGE_SIZE 10, a reply of 7 houses is the last page and
                        // turns load-more off, while exactly 10 keeps it on.
                        if (houseListRst.storeHouseList.size() < PAGE_SIZE) {
                            if (mLvHousingList != null) {
                                mLvHousingList.setCanLoadMore(false);
                            }
                        } else {
                            if (mLvHousingList != null) {
                                mLvHousingList.setCanLoadMore(true);
                            }
                        }
                    }

                    // The indicator is ended whether or not the reply held data.
                    if (mLvHousingList != null) {
                        mLvHousingList.onRefreshComplete();
                    }
                    break;

                case MSG_API_QUERY_MORE_DATA:
                    FavHouseListRst houseListMoreRst = (FavHouseListRst) msg.obj;
                    if (houseListMoreRst != null && houseListMoreRst.storeHouseList != null) {
                        // Appends after the rows already shown; this branch can only turn
                        // load-more off, and only a full first page turns it back on.
                        mListHousing.addAll(houseListMoreRst.storeHouseList);
                        mHousingListAdapter.notifyDataSetChanged();

                        if (houseListMoreRst.storeHouseList.size() < PAGE_SIZE) {
                            if (mLvHousingList != null) {
                                mLvHousingList.setCanLoadMore(false);
                            }
                        }
                    }

                    if (mLvHousingList != null) {
                        mLvHousingList.onRefreshComplete();
                    }

                    break;

                case MSG_API_DEL_FAV:
                    // Removes the row by the index saved at the long press; the reply payload is
                    // not read.
                    mListHousing.remove(mIntPosition);
                    mHousingListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
