/*
 * Searches houses by a typed keyword and shows the matches in a paged pull-to-refresh list;
 * tapping a match opens DetailActivity and closes this screen. searchData checks the keyword,
 * clears the old rows and calls queryHousingList, which posts a page-1 request. RequestHandler
 * gets the reply on mApiHandler and replaces the rows. Pulling from the end of the list calls
 * queryMoreHousingList, which posts the next page; its reply is appended. mListHousing is shared
 * with the adapter and changed in place, and mIntPage tracks the page last asked for.
 */
package cn.meldezo.app.control.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.HouseItemDto;
import cn.meldezo.app.control.dto.HouseListRst;
import cn.meldezo.app.model.dao.GetHouseListRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;
import cn.meldezo.app.view.adapter.SearchHouseListAdapter;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshBase;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshBase.Mode;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements OnClickListener {

    private EditText mEtKeyword = null;
    private LinearLayout mLlSearchRst = null;
    private TextView mTvKeyword = null;
    private TextView mTvSearchRstS = null;
    private TextView mTvSearchRstF = null;

    private static final int MSG_API_QUERY_DATA = 1001;
    private static final int MSG_API_QUERY_MORE_DATA = 1002;
    private static final int PAGE_SIZE = 10;
    /**
     * One-based page number; queryHousingList resets it to 1 and each pull for more adds one
     * before its request.
     */
    private int mIntPage = 1;

    private PullToRefreshListView mLvHousingList = null;
    private SearchHouseListAdapter mHousingListAdapter = null;
    /**
     * The adapter is built over this same list object, so rows are cleared and added in place
     * followed by notifyDataSetChanged rather than by swapping the list.
     */
    private List<HouseItemDto> mListHousing = new ArrayList<HouseItemDto>();

    /**
     * Paging is wired only to pulls from the end, so each pull loads the following page rather
     * than reloading.
     */
    class OnHousingListRefreshListener implements OnRefreshListener<ListView> {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            mLvHousingList.setMode(Mode.PULL_FROM_END);
            queryMoreHousingList();
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.layout_search);

        LinearLayout llCancel = (LinearLayout) findViewById(R.id.ll_cancel);
        llCancel.setOnClickListener(this);
        LinearLayout llSearch = (LinearLayout) findViewById(R.id.ll_search);
        llSearch.setOnClickListener(this);
        mEtKeyword = (EditText) findViewById(R.id.et_keyword);
        mEtKeyword.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean booFlag = false;
                // Search is run only for the keyboard's search action; returning true consumes
                // that action, and any other action is left to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 搜索功能
                    searchData();
                    booFlag = true;
                }
                return booFlag;
            }
        });
        mLlSearchRst = (LinearLayout) findViewById(R.id.ll_search_rst);
        mTvKeyword = (TextView) findViewById(R.id.tv_keyword);
        mTvSearchRstS = (TextView) findViewById(R.id.tv_search_rst_s);
        mTvSearchRstF = (TextView) findViewById(R.id.tv_search_rst_f);

        mLvHousingList = (PullToRefreshListView) findViewById(R.id.lv_search_house);
        // Pulling stays off until a first search returns rows; the handler turns it on.
        mLvHousingList.setMode(Mode.DISABLED);
        mLvHousingList.setOnRefreshListener(new OnHousingListRefreshListener());
        mHousingListAdapter = new SearchHouseListAdapter(mContext, mListHousing);
        mLvHousingList.setAdapter(mHousingListAdapter);
        mLvHousingList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The list view's positions are one ahead of indices in mListHousing, so position
                // 1 maps to the first house; the chosen house is passed under "house_info".
                bundle.putSerializable("house_info", mListHousing.get(position - 1));
                CommonUtil.jumpToPage(mContext, DetailActivity.class, bundle, false);
                finishActivity();
            }
        });
    }

    @Override
    public void initData() {
        mApiHandler = new RequestHandler(mContext, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_cancel:
                // The keyboard is hidden first so it is not left open after this screen is
                // finished.
                CommonUtil.hideKeyboard(mEtKeyword);
                finishActivity();
                break;
            case R.id.ll_search:
                searchData();
                break;
            default:
                break;
        }
    }

    private void searchData() {
        String strKeyword = mEtKeyword.getText().toString().trim();
        // A keyword that is blank after trimming gives a toast and refocuses the field, and no
        // request is sent.
        if (StringUtil.isEmpty(strKeyword)) {
            AlertUtil.showToast(mContext, "请输入关键字");
            mEtKeyword.requestFocus();
        } else {
            CommonUtil.hideKeyboard(mEtKeyword);
            // Old results are cleared and the failure text is shown before the request, so stale
            // rows never sit beside the new keyword while the search runs.
            mListHousing.clear();
            mHousingListAdapter.notifyDataSetChanged();
            mTvKeyword.setText(strKeyword);
            mTvSearchRstS.setVisibility(View.GONE);
            mTvSearchRstF.setVisibility(View.VISIBLE);
            showProgressDialog("正在搜索...");
            queryHousingList();
        }
    }

    /**
     * Handles replies for both message codes: MSG_API_QUERY_DATA replaces the rows with a first
     * page and MSG_API_QUERY_MORE_DATA appends a later page.
     */
    private class RequestHandler extends CommonHandler {

        public RequestHandler(Context context, boolean booCloseProgress) {
            super(context, booCloseProgress);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HouseListRst houseListRst = null;
            HouseListRst houseListMoreRst = null;
            switch (msg.what) {
                case MSG_API_QUERY_DATA:
                    houseListRst = (HouseListRst) msg.obj;
                    if (houseListRst != null && houseListRst.houseInfoList != null) {
                        // The rows are cleared again on reply, so a first-page result always
                        // replaces whatever is in the list.
                        mListHousing.clear();
                        // With zero matches mLlSearchRst is not made visible and mTvSearchRstF
                        // stays shown.
                        if (houseListRst.houseInfoList.size() == 0) {
                            mTvSearchRstS.setVisibility(View.GONE);
                            mTvSearchRstF.setVisibility(View.VISIBLE);
                        } else {
                            mLlSearchRst.setVisibility(View.VISIBLE);
                            mListHousing.addAll(houseListRst.houseInfoList);
                            mHousingListAdapter.notifyDataSetChanged();
                            mTvSearchRstS.setVisibility(View.VISIBLE);
                            mTvSearchRstF.setVisibility(View.GONE);
                            mLvHousingList.setMode(Mode.PULL_FROM_END);
                        }
                        // A short page means the last one. Example: 7 rows arrive, so
                        // PULL_FROM_END set just above is turned back to DISABLED. With exactly 10
                        // rows paging stays on, and the next pull may return 0 rows, which then
                        // disables it.
                        if (houseListRst.houseInfoList.size() < PAGE_SIZE) {
                            if (mLvHousingList != null) {
                                mLvHousingList.setCanLoadMore(false);
                                mLvHousingList.setMode(Mode.DISABLED);
                            }
                        } else {
                            if (mLvHousingList != null) {
                                mLvHousingList.setCanLoadMore(true);
                            }
                        }
                    }
                    // Called even when the reply or its list is null, so a running pull indicator
                    // is always stopped.
                    if (mLvHousingList != null) {
                        mLvHousingList.onRefreshComplete();
                    }
                    break;
                case MSG_API_QUERY_MORE_DATA:
                    houseListMoreRst = (HouseListRst) msg.obj;
                    if (houseListMoreRst != null && houseListMoreRst.houseInfoList != null) {
                        // Later pages are appended after the rows already shown; only the page
                        // size decides whether paging continues.
                        mListHousing.addAll(houseListMoreRst.houseInfoList);
                        mHousingListAdapter.notifyDataSetChanged();
                        if (houseListMoreRst.houseInfoList.size() < PAGE_SIZE) {
                            if (mLvHousingList != null) {
                                mLvHousingList.setCanLoadMore(false);
                                mLvHousingList.setMode(Mode.DISABLED);
                            }
                        }
                    }
                    if (mLvHousingList != null) {
                        mLvHousingList.onRefreshComplete();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void queryHousingList() {
        // A new search always restarts at page 1, discarding the page reached by earlier pulls.
        mIntPage = 1;
        // The first page uses the trimmed text in the field, which searchData has just set into
        // mTvKeyword, so later pages query the same keyword.
        BaseRequest request = new GetHouseListRequest(mContext, mApiHandler, MSG_API_QUERY_DATA, null,
                mEtKeyword.getText().toString().trim(), mIntPage, PAGE_SIZE) {

            @Override
            public void onResponseFail(Exception ex) {
                super.onResponseFail(ex);
                mLvHousingList.setCanLoadMore(false);
                mLvHousingList.setMode(Mode.DISABLED);
                mTvSearchRstS.setVisibility(View.GONE);
                mTvSearchRstF.setVisibility(View.VISIBLE);
                if (mLvHousingList != null)
                    mLvHousingList.onRefreshComplete();
            }
        };
        request.post();
    }

    private void queryMoreHousingList() {
        // Incremented before the request is built, so the first pull after a search asks for page
        // 2.
        mIntPage++;
        // The keyword is the one searched, as shown in tv_keyword, even if the field was edited
        // since.
        BaseRequest request = new GetHouseListRequest(mContext, mApiHandler, MSG_API_QUERY_MORE_DATA, null,
                mTvKeyword.getText().toString(), mIntPage, PAGE_SIZE) {

            @Override
            public void onResponseFail(Exception ex) {
                super.onResponseFail(ex);
                mLlSearchRst.setVisibility(View.VISIBLE);
                mLvHousingList.setCanLoadMore(false);
                mLvHousingList.setMode(Mode.DISABLED);
                mTvSearchRstS.setVisibility(View.GONE);
                mTvSearchRstF.setVisibility(View.VISIBLE);
                if (mLvHousingList != null)
                    mLvHousingList.onRefreshComplete();
            }
        };
        request.post();
    }
}
