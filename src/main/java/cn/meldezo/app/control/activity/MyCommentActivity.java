/*
 * Drives a paged pull-to-refresh list backed by CommentListAdapter, sending GetFavHouseListRequest
 * with ten items per page. On load or on a pull down, queryHousingList resets to page 1. On a pull
 * up, queryMoreHousingList advances mIntPage first. The two requests carry different what-codes to
 * the shared RequestHandler, which ends the refresh indicator for either reply. Each failure
 * override also ends it, and mIntPage is the only paging state both paths share.
 */
package cn.meldezo.app.control.activity;

import android.content.Context;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.meldezo.app.R;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.CommentItemDto;
import cn.meldezo.app.model.dao.GetFavHouseListRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;
import cn.meldezo.app.view.adapter.CommentListAdapter;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshBase;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评论页
 *
 */
public class MyCommentActivity extends BaseActivity implements View.OnClickListener {
    
    //---------------------------------------背景
    /**
     * 分页大小
     */
    private static final int PAGE_SIZE = 10;
    
    /**
     * 请求 楼盘列表
     */
    private static final int MSG_API_QUERY_DATA = 1001;
    
    /**
     * 请求 楼盘列表 更多
     */
    private static final int MSG_API_QUERY_MORE_DATA = 1002;
    
    //---------------------------------------数据
    /**
     * 评论列表
     */
    private PullToRefreshListView mLvCommentList = null;
    
    /**
     * 评论适配器
     */
    private CommentListAdapter mAdapterCommentList = null;
    
    /**
     * 评论列表
     */
    private List<CommentItemDto> mListComment = new ArrayList<CommentItemDto>();
    
    /**
     * 页码
     */
    private int mIntPage = 1;
    
    //---------------------------------------初始化逻辑（】
    /**
     * 初始化视图
     */
    @Override
    public void initView() {

        setContentView(R.layout.layout_my_comment);
        
        LinearLayout llBack = (LinearLayout) this.findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        
        this.mLvCommentList = (PullToRefreshListView) this.findViewById(R.id.lv_my_comment);
        // BOTH enables the pull-down and the pull-up gesture. OnCommentListRefreshListener routes
        // them to a full reload and to the next page.
        this.mLvCommentList.setMode(PullToRefreshBase.Mode.BOTH);
        this.mLvCommentList.setOnRefreshListener(new OnCommentListRefreshListener());
        
        this.mAdapterCommentList = new CommentListAdapter(this.mContext, this.mListComment);
        this.mLvCommentList.setAdapter(this.mAdapterCommentList);
        
    }
    
    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        
        // mApiHandler must be in place before queryHousingList runs, since both request builders
        // pass it in.
        mApiHandler = new RequestHandler(mContext, true);
        
        // The indicator is shown by hand for this first load, because no pull gesture started it.
        this.mLvCommentList.showRefreshing(true);
        queryHousingList();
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
    
    //---------------------------------------主逻辑(】
    
    /**
     * 查询楼盘列表
     */
    private void queryHousingList() {
        
        // Resetting here makes a pull-down restart paging. After pages 1 to 3 were requested, a
        // refresh asks for page 1 and the next pull up asks for page 2.
        this.mIntPage = 1;
        
        // Page 1 and PAGE_SIZE 10 are sent. This failure override only stops the indicator,
        // because a reload has no advanced page number to undo.
        BaseRequest request = new GetFavHouseListRequest(this.mContext, this.mApiHandler, MSG_API_QUERY_DATA, this.mIntPage, PAGE_SIZE) {
            
            @Override
            public void onResponseFail(Exception exception) {
                super.onResponseFail(exception);
                if (MyCommentActivity.this.mLvCommentList != null) {
                    MyCommentActivity.this.mLvCommentList.onRefreshComplete();
                }
            }
            
        };
        request.post();
        
    }
    
    /**
     * 查询更多楼盘列表
     */
    private void queryMoreHousingList() {
        
        // The page number advances before the request is sent, and onResponseFail moves it back if
        // the request fails.
        this.mIntPage++;
        
        // Example: with mIntPage at 2, this sends page 3. If it fails, onResponseFail puts
        // mIntPage back to 2, so the next pull up asks for page 3 again. A successful reply keeps
        // the advanced value.
        BaseRequest request = new GetFavHouseListRequest(this.mContext, this.mApiHandler, MSG_API_QUERY_MORE_DATA, this.mIntPage, PAGE_SIZE) {
            
            @Override
            public void onResponseFail(Exception exception) {
                super.onResponseFail(exception);
                MyCommentActivity.this.mIntPage--;
                if (MyCommentActivity.this.mLvCommentList != null) {
                    MyCommentActivity.this.mLvCommentList.onRefreshComplete();
                }
            }
            
        };
        request.post();
        
    }
    
    //---------------------------------------事件监听函数（】
    
    /**
     * 评论列表下拉刷新与上拉加载监听函数
     */
    class OnCommentListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
        
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The label joins the current date and time in abbreviated form and becomes the
            // last-updated text on the pull-down header.
            String label = DateUtils.formatDateTime(MyCommentActivity.this.mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            // The mode is set back to BOTH before reloading, so both gestures are available after
            // a refresh.
            MyCommentActivity.this.mLvCommentList.setMode(PullToRefreshBase.Mode.BOTH);
            
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            
            queryHousingList();
        }
        
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull up only ever asks for the page after mIntPage; it never resets the counter.
            queryMoreHousingList();
        }
        
    }
    
    //---------------------------------------内部类（】
    
    /**
     * 
     * 请求返回处理器 <br/>
     *
     */
    private class RequestHandler extends CommonHandler {
        
        public RequestHandler(Context context, boolean hasCloseProgress) {
            super(context, hasCloseProgress);
        }
        
        @Override
        public void handleMessage(Message msg) {
            // super.handleMessage runs first, so CommonHandler's shared handling happens before
            // the what-code is checked.
            super.handleMessage(msg);
            
            switch (msg.what) {
            
                // Both cases only end the pull indicator for their direction; neither one changes
                // mListComment here.
                case MSG_API_QUERY_DATA:
                    if (MyCommentActivity.this.mLvCommentList != null) {
                        MyCommentActivity.this.mLvCommentList.onRefreshComplete();
                    }
                    break;
                
                case MSG_API_QUERY_MORE_DATA:
                    if (MyCommentActivity.this.mLvCommentList != null) {
                        MyCommentActivity.this.mLvCommentList.onRefreshComplete();
                    }
                    break;
                
                default:
                    break;
                    
            }
            
        }
        
    }
}
