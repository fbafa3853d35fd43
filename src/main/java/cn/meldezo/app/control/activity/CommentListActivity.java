/*
 * Shows the comments for one house in a pull-to-refresh list, ten per page: pulling down reloads
 * page 1 and pulling up appends the next page. initView builds the list and registers a receiver
 * for the add-comment action. initData reads the house code from the intent and starts the first
 * load. Each request reports to RequestHandler under its message code: a first-page result
 * replaces the list contents, a later page is appended, and a page shorter than ten turns off
 * further loading. The comment button opens login while the user id is the default one, and
 * otherwise opens the comment screen for this house.
 */
package cn.meldezo.app.control.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.control.APController;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.CommentItemDto;
import cn.meldezo.app.control.dto.CommentListRst;
import cn.meldezo.app.model.dao.GetCommentListRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;
import cn.meldezo.app.view.adapter.CommentListAdapter;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshBase;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshBase.Mode;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class CommentListActivity extends BaseActivity implements OnClickListener {
	private static final int MSG_API_QUERY_DATA = 1001;
	private static final int MSG_API_QUERY_MORE_DATA = 1002;
	/**
	 * Broadcast action this screen listens for; any broadcast with it reloads the list from page
	 * 1.
	 */
	public static final String RECEIVER_ADD_COMMENT = "add_comment";
	/**
	 * Rows asked for per request; a response with fewer rows is taken as the last page.
	 */
	private static final int PAGE_SIZE = 10;

	/**
	 * 1-based page of the latest request: queryDataList resets it to 1, queryMoreDataList raises
	 * it, and a failed pull-up lowers it again.
	 */
	private int mIntPage = 1;
	private PullToRefreshListView mLvCommentList = null;
	private CommentListAdapter mAdapterCommentList = null;
	/**
	 * Given to the adapter and changed in place by the handler, which then calls
	 * notifyDataSetChanged so the rows match.
	 */
	private ArrayList<CommentItemDto> mListComment = new ArrayList<CommentItemDto>();
	private String mStrHouseCode = null;
	private AddCommentSuccessReceiver mAddCommentSuccessReceiver = null;

	@Override
	public void initView() {
		setContentView(R.layout.layout_comment_list);

		mLvCommentList = (PullToRefreshListView) findViewById(R.id.lv_comment);
		// BOTH enables pull-down, which reloads, and pull-up, which fetches the next page.
		mLvCommentList.setMode(Mode.BOTH);
		mLvCommentList.setOnRefreshListener(new OnCommentListRefreshListener());
		mAdapterCommentList = new CommentListAdapter(mContext, mListComment);
		mLvCommentList.setAdapter(mAdapterCommentList);

		((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_comment)).setOnClickListener(this);
		
		IntentFilter filter = new IntentFilter(RECEIVER_ADD_COMMENT);
		mAddCommentSuccessReceiver = new AddCommentSuccessReceiver();
		// Unregistered in onDestroy, which checks for null in case the activity is destroyed
		// before this line runs.
		registerReceiver(mAddCommentSuccessReceiver, filter);
	}

	@Override
	public void initData() {
		// Must exist before queryDataList runs, because each request reports its result to
		// mApiHandler.
		mApiHandler = new RequestHandler(mContext, true);

		Bundle bundle = getIntent().getExtras();
		// Without a house_code extra nothing loads and mStrHouseCode stays null, so the comment
		// button passes null on.
		if (bundle != null && bundle.containsKey("house_code")) {
			mStrHouseCode = bundle.getString("house_code");
			mLvCommentList.showRefreshing(true);
			queryDataList();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (mAddCommentSuccessReceiver != null) {
			unregisterReceiver(mAddCommentSuccessReceiver);
		}
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finishActivity();
			break;
			
		case R.id.ll_comment:
			// The default user id marks a visitor who is not logged in, so login is shown instead
			// of the comment form.
			if (CommonConst.DEFAULT_USER_ID.equals(APController.getInstance().getLoginUserId())) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_bottom_in, R.anim.retain);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("house_code", mStrHouseCode);
				CommonUtil.jumpToPage(mContext, CommentActivity.class,
						bundle, false);
				overridePendingTransition(R.anim.slide_bottom_in, R.anim.retain);
			}

			break;
		}
	}

	private void queryDataList() {
		// A reload always starts again from page 1, so a later pull-up asks for page 2.
		mIntPage = 1;
		BaseRequest request = new GetCommentListRequest(mContext, mApiHandler,
				MSG_API_QUERY_DATA, mStrHouseCode, mIntPage, PAGE_SIZE) {

			@Override
			public void onResponseFail(Exception e) {
				super.onResponseFail(e);

				// The success path ends the spinner in the handler, so a failure must end it here.
				if (mLvCommentList != null) {
					mLvCommentList.onRefreshComplete();
				}
			}

		};

		request.post();
	}

	private void queryMoreDataList() {
		// The page is raised before the request is built so the request carries the new page, e.g.
		// 1 becomes 2.
		mIntPage += 1;
		BaseRequest request = new GetCommentListRequest(mContext, mApiHandler,
				MSG_API_QUERY_MORE_DATA, mStrHouseCode, mIntPage, PAGE_SIZE) {
			@Override
			public void onResponseFail(Exception e) {
				super.onResponseFail(e);
				// The failed page is asked for again on the next pull-up.
				mIntPage -= 1;

				if (mLvCommentList != null) {
					mLvCommentList.onRefreshComplete();
				}
			}

		};

		request.post();
	}
	
	private class AddCommentSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads from page 1 so that a newly added comment appears.
			queryDataList();
		}
		
	}

	class OnCommentListRefreshListener implements
			OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {

			mLvCommentList.setMode(Mode.BOTH);
			queryDataList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			queryMoreDataList();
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
				CommentListRst commentListRst = (CommentListRst) msg.obj;
				if (commentListRst != null
						&& commentListRst.houseAssertInfos != null) {
					// Clearing first makes a reload replace the rows instead of adding duplicates.
					mListComment.clear();
					mListComment.addAll(commentListRst.houseAssertInfos);
					mAdapterCommentList.notifyDataSetChanged();

					// For example, 7 rows means the last page and pull-up stops; exactly 10 keeps
					// it on, and if the next page is empty, 0 < 10 turns it off there.
					if (commentListRst.houseAssertInfos.size() < PAGE_SIZE) {
						if (mLvCommentList != null) {
							mLvCommentList.setCanLoadMore(false);
						}
					} else {
						if (mLvCommentList != null) {
							mLvCommentList.setCanLoadMore(true);
						}
					}
				}

				// Runs even when the result is null, so the refresh indicator never stays
				// spinning.
				if (mLvCommentList != null) {
					mLvCommentList.onRefreshComplete();
				}
				break;

			case MSG_API_QUERY_MORE_DATA:
				CommentListRst commentListMoreRst = (CommentListRst) msg.obj;
				if (commentListMoreRst != null
						&& commentListMoreRst.houseAssertInfos != null) {
					// Appended after the rows already loaded, keeping the order of the pages.
					mListComment.addAll(commentListMoreRst.houseAssertInfos);
					mAdapterCommentList.notifyDataSetChanged();

					if (commentListMoreRst.houseAssertInfos.size() < PAGE_SIZE) {
						if (mLvCommentList != null) {
							mLvCommentList.setCanLoadMore(false);
						}
					} 
				}

				if (mLvCommentList != null) {
					mLvCommentList.onRefreshComplete();
				}
				break;
			}
		}
	}
}
