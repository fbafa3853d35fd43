/*
 * Lists the houses that match a filter passed in the intent's condition bundle, in a
 * pull-to-refresh list paged ten at a time. Tapping a row opens DetailActivity with that house.
 * initData copies the bundle into a string map, and every request reuses that map along with an
 * empty string argument. Pulling down stamps the header with the current time and reloads page 1;
 * pulling up asks for the next page. RequestHandler replaces or appends rows by message code. Each
 * first-page result is also written, as Gson JSON, to the home data cache preference.
 */
package cn.meldezo.app.control.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.SystemPreference;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.HouseItemDto;
import cn.meldezo.app.control.dto.HouseListRst;
import cn.meldezo.app.model.dao.GetHouseListRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;
import cn.meldezo.app.view.adapter.MyFavHouseListAdapter;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshBase;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshBase.Mode;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterRstActivity extends BaseActivity implements OnClickListener {
	private static final int MSG_API_QUERY_DATA = 1001;
	private static final int MSG_API_QUERY_MORE_DATA = 1002;
	/**
	 * A response with fewer rows than this is taken as the last page.
	 */
	private static final int PAGE_SIZE = 10;

	/**
	 * 1-based page of the latest request; reset to 1 on reload, raised on pull-up, and lowered
	 * again if a pull-up fails.
	 */
	private int mIntPage = 1;
	private PullToRefreshListView mLvHousingList = null;
	private MyFavHouseListAdapter mHousingListAdapter = null;
	private List<HouseItemDto> mListHousing = new ArrayList<HouseItemDto>();
	/**
	 * Filter built once in initData and sent unchanged with every page request.
	 */
	private Map<String, String> mCondition = null;

	@Override
	public void initView() {
		setContentView(R.layout.layout_filter_rst);

		((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(this);

		mLvHousingList = (PullToRefreshListView) findViewById(R.id.lv_my_fav);
		mLvHousingList.setMode(Mode.BOTH);
		mLvHousingList.setOnRefreshListener(new OnHousingListRefreshListener());
		mHousingListAdapter = new MyFavHouseListAdapter(mContext, mListHousing);
		mLvHousingList.setAdapter(mHousingListAdapter);
		mLvHousingList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle = new Bundle();
				// The code treats list position 1 as the first house, so it subtracts one; for
				// example, position 3 opens mListHousing index 2.
				bundle.putSerializable("house_info", mListHousing.get(position - 1));
				CommonUtil.jumpToPage(mContext, DetailActivity.class, bundle, true);
			}
			
		});
	}

	@Override
	public void initData() {
		mApiHandler = new RequestHandler(mContext, true);

		// Each value is read with getString, so an extra stored under another type arrives in the
		// map as null.
		Bundle bundle = getIntent().getBundleExtra("condition");
		Set<String> keySet = bundle.keySet();
		Iterator<String> iter = keySet.iterator();
		mCondition = new HashMap<String, String>();
		while (iter.hasNext()) {
			String key = iter.next();
			mCondition.put(key, bundle.getString(key));
		}
		
		// Shows the refresh indicator first so the initial load looks like a pull-down.
		mLvHousingList.showRefreshing(true);
		queryHousingList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finishActivity();
			break;
		}
	}

	private void queryHousingList() {
		// A reload always restarts at page 1, so a later pull-up asks for page 2.
		mIntPage = 1;
		BaseRequest request = new GetHouseListRequest(mContext,
				mApiHandler, MSG_API_QUERY_DATA, mCondition, "", mIntPage, PAGE_SIZE) {

			@Override
			public void onResponseFail(Exception e) {
				super.onResponseFail(e);

				if (mLvHousingList != null) {
					// The success path ends the spinner in the handler, so a failure must end it
					// here.
					mLvHousingList.onRefreshComplete();
				}
			}

		};

		request.post();
	}

	private void queryMoreHousingList() {
		// Raised before the request is built so the request carries the new page, e.g. 1 becomes
		// 2.
		mIntPage += 1;
		BaseRequest request = new GetHouseListRequest(mContext,
				mApiHandler, MSG_API_QUERY_MORE_DATA, mCondition, "", mIntPage, PAGE_SIZE) {
			@Override
			public void onResponseFail(Exception e) {
				super.onResponseFail(e);
				// The failed page is asked for again on the next pull-up.
				mIntPage -= 1;

				if (mLvHousingList != null) {
					mLvHousingList.onRefreshComplete();
				}
			}

		};

		request.post();
	}

	class OnHousingListRefreshListener implements
			OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {

			// Do work to refresh the list here.
			String label = DateUtils.formatDateTime(mContext,
					System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_SHOW_TIME);
			// Turns both pull directions back on before reloading.
			mLvHousingList.setMode(Mode.BOTH);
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
			super.handleMessage(msg);
			HouseListRst houseListRst = null;
			Gson gson = null;
			switch (msg.what) {
			case MSG_API_QUERY_DATA:
				houseListRst = (HouseListRst) msg.obj;
				if (houseListRst != null && houseListRst.houseInfoList != null) {
					// Overwrites the same cache key on every first-page load, so the cache holds
					// the latest result whatever filter produced it.
					gson = new GsonBuilder().create();
					SystemPreference.setString(mContext, CommonConst.PREFERENCES_KEYS_HOME_DATA_CACHE,
							gson.toJson(houseListRst), CommonConst.SYSTEM);
					// Clearing first makes a reload replace the rows rather than add duplicates.
					mListHousing.clear();
					mListHousing.addAll(houseListRst.houseInfoList);
					mHousingListAdapter.notifyDataSetChanged();
					// For example, 4 rows marks the last page and stops pull-up; 10 rows keeps
					// pull-up on.
					if (houseListRst.houseInfoList.size() < PAGE_SIZE) {
						if (mLvHousingList != null) {
							mLvHousingList.setCanLoadMore(false);
						}
					} else {
						if (mLvHousingList != null) {
							mLvHousingList.setCanLoadMore(true);
						}
					}
				}

				// Runs even for a null result, so the refresh indicator always finishes.
				if (mLvHousingList != null) {
					mLvHousingList.onRefreshComplete();
				}
				break;
			case MSG_API_QUERY_MORE_DATA:
				HouseListRst houseListMoreRst = (HouseListRst) msg.obj;
				if (houseListMoreRst != null
						&& houseListMoreRst.houseInfoList != null) {
					// Later pages are appended and are not written to the cache.
					mListHousing.addAll(houseListMoreRst.houseInfoList);
					mHousingListAdapter.notifyDataSetChanged();
					if (houseListMoreRst.houseInfoList.size() < PAGE_SIZE) {
						if (mLvHousingList != null) {
							mLvHousingList.setCanLoadMore(false);
						}
					} 
				}

				if (mLvHousingList != null) {
					mLvHousingList.onRefreshComplete();
				}
				break;
			}
		}

	}
}
