/*
 * Shows a paged list of activities in a pull-to-refresh list. A pull-down, and the first load in
 * initData, resets to page 1 and replaces the list. A pull-up requests the next page and appends
 * it. Both requests report to the same RequestHandler, which tells them apart by message code,
 * updates mListActivity (the adapter's backing list) and turns load-more off when a page comes
 * back shorter than PAGE_SIZE. Tapping a row opens a house detail page for the LOUPAN game type,
 * or a web page for other types that have a URL. initData uses mLvActivityList, so it relies on
 * initView having run first.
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
import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.control.activity.base.BaseSlidingMenuActivity;
import cn.meldezo.app.control.dto.ActivityItemDto;
import cn.meldezo.app.control.dto.ActivityListRst;
import cn.meldezo.app.control.dto.HouseItemDto;
import cn.meldezo.app.model.dao.GetActivityListRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;
import cn.meldezo.app.view.adapter.ActivityListAdapter;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshBase;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshListView;
import cn.meldezo.app.view.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityActivity extends BaseSlidingMenuActivity {

	/**
	 * Sent with every request and also used to judge whether more pages remain.
	 */
	private static final int PAGE_SIZE = 10;

	// Network
	private static final int MSG_API_QUERY_DATA = 1001;
	private static final int MSG_API_QUERY_MORE_DATA = 1002;

	/**
	 * One-based number of the last page requested: reset by queryActivityList, increased by
	 * queryMoreActivityList, and reduced again when a more-request fails.
	 */
	private int mIntPage = 1;

	// View
	private PullToRefreshListView mLvActivityList = null;

	private ActivityListAdapter mAdapterActivityList = null;
	/**
	 * The adapter holds this same instance, so it is changed in place (clear/addAll) and never
	 * reassigned, followed by notifyDataSetChanged.
	 */
	private List<ActivityItemDto> mListActivity = new ArrayList<ActivityItemDto>();

	@Override
	public void initView() {
		setContentView(R.layout.layout_activity);

		// 活动列表
		mLvActivityList = (PullToRefreshListView) findViewById(R.id.lv_activity);
		// BOTH enables pull-down refresh and pull-up load-more together.
		mLvActivityList.setMode(PullToRefreshBase.Mode.BOTH);
		mLvActivityList.setOnRefreshListener(new OnActivityListRefreshListener());
		mAdapterActivityList = new ActivityListAdapter(mContext, mListActivity);
		mLvActivityList.setAdapter(mAdapterActivityList);
		mLvActivityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The reported position is treated as one past the data index: a tap reported at
				// position 1 reads mListActivity[0].
				ActivityItemDto aActivityItemDto = mListActivity.get(position - 1);
				Bundle bundleInfo = new Bundle();

				// Only houseCode is filled in the HouseItemDto handed to DetailActivity.
				if (CommonConst.GAME_TYPE_LOUPAN.equals(aActivityItemDto.gameType)) {
					HouseItemDto aHouseItemDto = new HouseItemDto();
					aHouseItemDto.houseCode = aActivityItemDto.houseCode;
					bundleInfo.putSerializable("house_info", aHouseItemDto);
					CommonUtil.jumpToPage(mContext, DetailActivity.class, bundleInfo, false);
				} else {
					// A non-house entry without a URL does nothing when tapped.
					if (StringUtil.isNotEmpty(aActivityItemDto.gameUrl)) {
						bundleInfo.putString("title", aActivityItemDto.gameTitle);
						bundleInfo.putString("url", aActivityItemDto.gameUrl);
						CommonUtil.jumpToPage(mContext, WebViewActivity.class, bundleInfo, false);
					}
				}
			}
		});
	}

	@Override
	public void initData() {
		mApiHandler = new RequestHandler(mContext, true);

		// 显示正在刷新
		mLvActivityList.showRefreshing(true);
		// The spinner is shown before the query; onRefreshComplete in the handler or in the
		// failure override hides it again.
		queryActivityList();
	}

	private void queryActivityList() {
		// The reset comes first so the request is built with page 1.
		mIntPage = 1;
		BaseRequest aGetActivityListRequest = new GetActivityListRequest(mContext, mApiHandler, MSG_API_QUERY_DATA, mIntPage, PAGE_SIZE) {
			@Override
			public void onResponseFail(Exception error) {
				// Success is handled in RequestHandler; this override only stops the spinner when
				// the request fails.
				super.onResponseFail(error);

				if (mLvActivityList != null) {
					mLvActivityList.onRefreshComplete();
				}
			}
		};
		aGetActivityListRequest.post();
	}

	private void queryMoreActivityList() {
		// Increased before the request is built, e.g. after page 1 the request asks for page 2.
		mIntPage = mIntPage + 1;
		BaseRequest aGetActivityListRequest = new GetActivityListRequest(mContext, mApiHandler, MSG_API_QUERY_MORE_DATA, mIntPage, PAGE_SIZE) {
			@Override
			public void onResponseFail(Exception error) {
				super.onResponseFail(error);
				// The failed page is asked for again on the next pull-up.
				mIntPage = mIntPage - 1;

				// 下拉刷新完成
				if (mLvActivityList != null) {
					mLvActivityList.onRefreshComplete();
				}
			}
		};
		aGetActivityListRequest.post();
	}

	/** 活动列表下拉刷新事件 */
	class OnActivityListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

			// The mode is restored to BOTH on each pull-down.
			mLvActivityList.setMode(PullToRefreshBase.Mode.BOTH);

			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			queryActivityList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			queryMoreActivityList();
		}
	}

	private class RequestHandler extends CommonHandler {
		public RequestHandler(Context context, boolean hasCloseProgress) {
			super(context, hasCloseProgress);
		}

		public void handleMessage(Message msg) {
			// Base CommonHandler handling runs before the list is updated.
			super.handleMessage(msg);

			ActivityListRst aActivityListRst = null;
			switch (msg.what) {
			case MSG_API_QUERY_DATA:
				aActivityListRst = (ActivityListRst) msg.obj;
				// A null result or null gameInfos leaves the current list untouched, but the
				// refresh still ends below.
				if (aActivityListRst != null && aActivityListRst.gameInfos != null) {
					mListActivity.clear();
					mListActivity.addAll(aActivityListRst.gameInfos);
					mAdapterActivityList.notifyDataSetChanged();

					// 判断是否可以加载更多
					if (aActivityListRst.gameInfos.size() < PAGE_SIZE) {
						// A short page means the end: with PAGE_SIZE 10, a page of 7 items turns
						// load-more off. A full page of 10 leaves it on, and if that was the last
						// page, the next pull-up returns 0 items and turns it off then.
						if (mLvActivityList != null) {
							mLvActivityList.setCanLoadMore(false);
						}
					} else {
						if (mLvActivityList != null) {
							mLvActivityList.setCanLoadMore(true);
						}
					}
				}

				// 下拉刷新完成
				if (mLvActivityList != null) {
					mLvActivityList.onRefreshComplete();
				}
				break;
			case MSG_API_QUERY_MORE_DATA:
				aActivityListRst = (ActivityListRst) msg.obj;
				if (aActivityListRst != null && aActivityListRst.gameInfos != null) {
					// Appended without clearing. This branch can only turn load-more off; a
					// pull-down refresh turns it back on.
					mListActivity.addAll(aActivityListRst.gameInfos);
					mAdapterActivityList.notifyDataSetChanged();

					if (aActivityListRst.gameInfos.size() < PAGE_SIZE) {
						if (mLvActivityList != null) {
							mLvActivityList.setCanLoadMore(false);
						}
					}
				}

				// 下拉刷新完成
				if (mLvActivityList != null) {
					mLvActivityList.onRefreshComplete();
				}
				break;
			default:
				break;
			}
		}
	}
}
