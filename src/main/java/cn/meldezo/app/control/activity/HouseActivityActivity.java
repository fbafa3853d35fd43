/*
 * Loads the items returned for one house code into a pull-to-refresh list and opens whichever row
 * is tapped. initData reads the code and the page title from the intent extras, shows the refresh
 * indicator and calls queryActivityList. That method posts a request whose reply comes back to
 * RequestHandler under MSG_API_QUERY_DATA. The handler refills mListActivity, the same list object
 * given to the adapter, and both the success path and the failure override end the refresh
 * indicator. A pull from the top repeats the same query, and a tapped row leads either to a detail
 * page or to a web page.
 */
package cn.meldezo.app.control.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.ActivityItemDto;
import cn.meldezo.app.control.dto.HouseActivityListRst;
import cn.meldezo.app.control.dto.HouseItemDto;
import cn.meldezo.app.model.dao.GetHouseActivityListRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;
import cn.meldezo.app.view.adapter.ActivityListAdapter;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshBase;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshListView;
import cn.meldezo.app.view.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 楼盘活动页
 *
 */
public class HouseActivityActivity extends BaseActivity implements View.OnClickListener {
    
    //---------------------------------------背景
    /**
     * 请求接口
     */
    private static final int MSG_API_QUERY_DATA = 1001;
    
    //---------------------------------------数据
    /**
     * 标题栏
     */
    private TextView mTvTitle = null;
    
    /**
     * 楼盘代码
     */
    private String mStrHouseCode = null;
    
    /**
     * 活动列表
     */
    private PullToRefreshListView mLvActivityList = null;
    
    /**
     * 活动列表适配器
     */
    private ActivityListAdapter mAdapterActivityList = null;
    
    /**
     * 活动列表
     */
    private List<ActivityItemDto> mListActivity = new ArrayList<ActivityItemDto>();
    
    //---------------------------------------初始化逻辑（】
    /**
     * 初始化视图
     */
    @Override
    public void initView() {

        // initView has to run before initData, because initData writes to mTvTitle and
        // mLvActivityList, and they are only looked up here.
        setContentView(R.layout.layout_house_activity);
        
        mTvTitle = (TextView) this.findViewById(R.id.tv_title);
        LinearLayout llBack = (LinearLayout) this.findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        
        this.mLvActivityList = (PullToRefreshListView) this.findViewById(R.id.lv_activity);
        // PULL_FROM_START enables only the pull-down gesture, so there is no paging here; every
        // refresh reloads the whole list.
        this.mLvActivityList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.mLvActivityList.setOnRefreshListener(new OnActivityListRefreshListener());
        
        // The adapter is built over mListActivity itself, and the handler later clears and refills
        // that same object instead of assigning a new list.
        this.mAdapterActivityList = new ActivityListAdapter(this.mContext, this.mListActivity);
        this.mLvActivityList.setAdapter(this.mAdapterActivityList);
        
        this.mLvActivityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Picks the target page from the tapped item's gameType. A match with
            // CommonConst.GAME_TYPE_LOUPAN opens DetailActivity. Anything else opens
            // WebViewActivity, and a non-matching item with an empty gameUrl does nothing at all.
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                
                // 列表带有下拉刷新头部，位置需减一
                ActivityItemDto item = mListActivity.get(position - 1);
                Bundle bundle = new Bundle();
                if(CommonConst.GAME_TYPE_LOUPAN.equals(item.gameType)){
                    // Only houseCode is filled in, so the detail page receives a HouseItemDto
                    // carrying just that one field under the key "house_info".
                    HouseItemDto houseItemDto = new HouseItemDto();
                    houseItemDto.houseCode = item.houseCode;
                    bundle.putSerializable("house_info", houseItemDto);
                    CommonUtil.jumpToPage(mContext, DetailActivity.class, bundle, false);
                }
                else{
                    if(StringUtil.isNotEmpty(item.gameUrl)){
                        // The web page gets the item's title and URL under the keys "title" and
                        // "url".
                        bundle.putString("title", item.gameTitle);
                        bundle.putString("url", item.gameUrl);
                        CommonUtil.jumpToPage(mContext, WebViewActivity.class, bundle, false);
                    }
                }
                
            }
            
        });
        
    }
    
    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        
        // The handler must exist before queryActivityList runs, since the request is built with
        // mApiHandler to deliver its reply.
        mApiHandler = new RequestHandler(mContext, true);
        
        Bundle bundle = this.getIntent().getExtras();
        
        // Each extra is checked on its own. A missing "house_name" leaves the title as laid out. A
        // missing "house_code" means no request is sent, no indicator is shown and the list stays
        // empty.
        if (bundle != null && bundle.containsKey("house_name")) {
            this.mTvTitle.setText(bundle.getString("house_name"));
        }
        if (bundle != null && bundle.containsKey("house_code")) {
            this.mStrHouseCode = bundle.getString("house_code");
            // The indicator is shown by hand because this first load was not started by a pull
            // gesture; onRefreshComplete in the handler or in the failure override hides it again.
            mLvActivityList.showRefreshing(true);
            queryActivityList();
        }
        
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
     * 查询活动列表
     */
    private void queryActivityList() {

        // The anonymous subclass keeps the base failure handling through super and then stops the
        // refresh indicator, so a failed load does not leave the list spinning.
        BaseRequest request = new GetHouseActivityListRequest(this.mContext, this.mApiHandler, MSG_API_QUERY_DATA, this.mStrHouseCode) {
            
            @Override
            public void onResponseFail(Exception exception) {
                super.onResponseFail(exception);
                if (HouseActivityActivity.this.mLvActivityList != null) {
                    HouseActivityActivity.this.mLvActivityList.onRefreshComplete();
                }
            }
            
        };
        request.post();
        
    }
    
    //---------------------------------------事件监听函数（】
    
    /**
     * 列表下拉刷新监听函数
     */
    class OnActivityListRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Each pull repeats the full query for the same mStrHouseCode; nothing here tracks
            // pages.
            queryActivityList();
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
            super.handleMessage(msg);
            
            switch (msg.what) {
            
                case MSG_API_QUERY_DATA:
                    // Example: a reply whose houseGames holds three items replaces whatever rows
                    // were shown with exactly those three. A null reply or a null houseGames
                    // leaves the old rows in place.
                    HouseActivityListRst houseActivityListRst = (HouseActivityListRst) msg.obj;
                    if (houseActivityListRst != null) {
                        if (houseActivityListRst.houseGames != null) {
                            mListActivity.clear();
                            mListActivity.addAll(houseActivityListRst.houseGames);
                            mAdapterActivityList.notifyDataSetChanged();
                        }
                    }
                    // This runs whether or not the reply held data, so the indicator stops after
                    // every successful response.
                    if (HouseActivityActivity.this.mLvActivityList != null) {
                        HouseActivityActivity.this.mLvActivityList.onRefreshComplete();
                    }
                    break;
                
                default:
                    break;
                    
            }
            
        }
        
    }
    
}
