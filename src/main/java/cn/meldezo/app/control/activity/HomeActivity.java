/*
 * Drives the home screen: an auto-rotating ad carousel sits as a header above a pull-to-refresh
 * list of housing items, loaded in pages of six. initData first shows the cached first page, then
 * posts the ad and first-page requests; every response comes back to RequestHandler, keyed by the
 * MSG_API_* code it was posted with. Pull-down reloads page one and the ads, and pull-up appends
 * the next page. The filter icon fetches filter options once, builds the filter dialog, and a
 * confirmed filter query opens FilterRstActivity when it returns results. On start, a version
 * check may offer an update dialog at most once per day.
 */
package cn.meldezo.app.control.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.DensityUtil;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.common.SystemPreference;
import cn.meldezo.app.common.http.RequestException;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.activity.base.BaseSlidingMenuActivity;
import cn.meldezo.app.control.dialog.FilterSelectDialog;
import cn.meldezo.app.control.dto.ActivityItemDto;
import cn.meldezo.app.control.dto.ActivityListRst;
import cn.meldezo.app.control.dto.FilterCondCustom;
import cn.meldezo.app.control.dto.FilterCondDto;
import cn.meldezo.app.control.dto.FilterCondRst;
import cn.meldezo.app.control.dto.HouseItemDto;
import cn.meldezo.app.control.dto.HouseListRst;
import cn.meldezo.app.control.dto.NodeConfigRst;
import cn.meldezo.app.control.dto.VersionParam;
import cn.meldezo.app.model.dao.GetAdInfoRequest;
import cn.meldezo.app.model.dao.GetFilterCondRequest;
import cn.meldezo.app.model.dao.GetHouseListRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;
import cn.meldezo.app.view.GalleryViewPager;
import cn.meldezo.app.view.PopAreaSelect;
import cn.meldezo.app.view.adapter.HousingListAdapter;
import cn.meldezo.app.view.adapter.TopRecAdapter;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshBase;
import cn.meldezo.app.view.pulltorefresh.PullToRefreshListView;
import cn.meldezo.app.view.update.AutoUpdateAsyncTask;
import cn.meldezo.app.view.webview.WebViewActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseSlidingMenuActivity implements
		View.OnClickListener {
	/**
	 * Message codes passed to each request and switched on in RequestHandler, so each response
	 * reaches the branch that posted it.
	 */
	private static final int MSG_API_QUERY_DATA = 1003;
	private static final int MSG_API_QUERY_MORE_DATA = 1004;
	private static final int MSG_API_QUERY_DATA_BY_FILTER = 1005;
	/**
	 * Items per page. A page shorter than this is taken as the last one and turns off pull-up
	 * loading.
	 */
	private static final int PAGE_SIZE = 6;

	/**
	 * One-based page of the last housing request. It is reset to 1 on refresh, raised before each
	 * load-more and lowered again if that load fails.
	 */
	private int mIntPage = 1;
	
	private RelativeLayout mTopBar = null;
	private PopAreaSelect mPopAreaSelect = null;
	private GalleryViewPager mVPTopRec = null;
	private LinearLayout mLlPageIndicator = null;
	/**
	 * Starts with one blank item so the carousel has a page to show before any ads arrive. A
	 * successful ad response replaces this reference with a new list.
	 */
	private List<ActivityItemDto> mListTopRec = new ArrayList<ActivityItemDto>();
	private PullToRefreshListView mLvHousingList = null;
	private HousingListAdapter mHousingListAdapter = null;
	private List<HouseItemDto> mListHousing = new ArrayList<HouseItemDto>();
	/**
	 * Filter groups for FilterSelectDialog. It stays empty until the first filter-condition
	 * response fills it, and the filter icon checks that emptiness to decide between fetching and
	 * showing.
	 */
	private List<FilterCondCustom> mListFilter = new ArrayList<FilterCondCustom>();
	/**
	 * Kept after the dialog is confirmed so that the by-filter response can copy the chosen keys
	 * and values into the FilterRstActivity intent.
	 */
	private Map<String, String> mCondition = null;	// 过滤条件
	private static final int MSG_API_QUERY_GPORTAL = 1000; // 查询商户配置信息
	private static final int MSG_API_QUERY_TOP_REC = 1001; // 查询轮播广告信息
	private static final int MSG_API_QUERY_FILTER_COND = 1002; // 查询下拉筛选框信息
	
	@Override
	public void initView() {
		setContentView(R.layout.layout_home);

		mTopBar = (RelativeLayout)findViewById(R.id.top_bar);
		mLvHousingList = (PullToRefreshListView)findViewById(R.id.lv_housing);
		// BOTH enables pull-down (reload page one) and pull-up (next page), both handled by
		// OnHousingListRefreshListener.
		mLvHousingList.setMode(PullToRefreshBase.Mode.BOTH);
		mLvHousingList.setOnRefreshListener(new OnHousingListRefreshListener());
		final View header = LayoutInflater.from(mContext).inflate(R.layout.include_home_top_rec, null);
		// The carousel is added as a non-selectable header, so it scrolls with the list and shifts
		// the item positions that the list reports.
		mLvHousingList.getRefreshableView().addHeaderView(header, null, false);
		mHousingListAdapter = new HousingListAdapter(mContext, mListHousing);
		mLvHousingList.setAdapter(mHousingListAdapter);
		mLvHousingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int position, long arg3) {
				Bundle bundle = new Bundle();
				// Subtracts 2 from the reported position to index mListHousing, which assumes that
				// exactly two rows, one of them the carousel header, come before the first housing
				// item.
				bundle.putSerializable("house_info", mListHousing.get(position - 2));
				CommonUtil.jumpToPage(mContext, DetailActivity.class, bundle, false);
			}
		});
		
		mVPTopRec = (GalleryViewPager)header.findViewById(R.id.gallery);
		mLlPageIndicator = (LinearLayout)header.findViewById(R.id.ll_page_indicator);
		mVPTopRec.setOnPageChangeListener(new OnTopRecPagerChangeListener());
		ActivityItemDto advertInfosDto = new ActivityItemDto();
		mListTopRec.add(advertInfosDto);
		TopRecAdapter topRecAdapter = new TopRecAdapter(mContext, mListTopRec);
		mVPTopRec.setAdapter(topRecAdapter);
		mVPTopRec.setOnSingleTouchListener(new GalleryViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				// Reads the item under the pager's current page. A loupan-type ad opens
				// DetailActivity with only houseCode filled in. Other types open the web view only
				// when gameUrl is non-empty, so a tap on the blank placeholder does nothing.
				ActivityItemDto dto = mListTopRec.get(mVPTopRec.getCurrentItem());
				Bundle bundle = new Bundle();
				if(CommonConst.GAME_TYPE_LOUPAN.equals(dto.gameType)){
					HouseItemDto houseItemDto = new HouseItemDto();
					houseItemDto.houseCode = dto.houseCode;
					
					bundle.putSerializable("house_info", houseItemDto);
					CommonUtil.jumpToPage(mContext, DetailActivity.class, bundle, false);
				} else {
					if (StringUtil.isNotEmpty(dto.gameUrl)) {
						bundle.putString("title", dto.gameTitle);
						bundle.putString("url", dto.gameUrl);
						CommonUtil.jumpToPage(mContext, WebViewActivity.class, bundle, false);
					}
				}
			}
		});
		
		((LinearLayout)findViewById(R.id.ll_area)).setOnClickListener(this);
		((ImageView)findViewById(R.id.img_filter)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.ll_search)).setOnClickListener(this);
		
		// The update prompt is considered only when the application holds version info.
		// showUpdateDialog reads that same object.
		if (mApplication.getVersionParam() != null) {
			update();
		}
	}

	@Override
	public void initData() {
		// Created here rather than in initView, so every request below and every later one reports
		// through this handler.
		mApiHandler = new RequestHandler(mContext, true);
		// 系统缓存机制
		String cacheData = SystemPreference.getString(this, CommonConst.PREFERENCES_KEYS_HOME_DATA_CACHE, CommonConst.SYSTEM);
		Gson gson = new GsonBuilder().create();
		// Restores the last first page saved by the MSG_API_QUERY_DATA branch, so the list has
		// content while the network request runs. Nothing is shown unless the cache parses to a
		// non-empty list.
		HouseListRst houseListRst = gson.fromJson(cacheData, HouseListRst.class);
		if (houseListRst != null && houseListRst.houseInfoList != null
				&& houseListRst.houseInfoList.size() > 0) {
			mListHousing.clear();
			mListHousing.addAll(houseListRst.houseInfoList);
			mHousingListAdapter.notifyDataSetChanged();
		}
		
		BaseRequest request = new GetAdInfoRequest(mContext, 
				mApiHandler, MSG_API_QUERY_TOP_REC);
		request.post();
		
		// Shows the refreshing header at once. The response branch, or the failure override in
		// queryHousingList, calls onRefreshComplete to hide it.
		mLvHousingList.showRefreshing(true);
		queryHousingList();
	}
	
	/**
	 * 停止轮播定时器
	 */
	@Override
	protected void onDestroy() {
		// notifyTopRecChanged keeps the carousel Timer in the pager's tag. Cancelling it here
		// stops the rotation task from running after the screen is gone.
		if(mVPTopRec != null && mVPTopRec.getTag() != null) {
			Timer timer = (Timer)mVPTopRec.getTag();
			timer.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_area:
			mPopAreaSelect = new PopAreaSelect(mContext, new PopAreaSelect.OnMenuItemClickListener() {
				@Override
				public void onClick(int menuResId) {
					mPopAreaSelect.dismiss();
				}
			});
			mPopAreaSelect.showAsDropDown(mTopBar);
			break;
		case R.id.ll_search:
			CommonUtil.jumpToPage(mContext, SearchActivity.class);
			break;
		case R.id.img_filter:
			// Ignores the tap while the filter dialog is already up, so repeated taps do not stack
			// dialogs.
			if (mDialog != null && mDialog.isShowing()) {
				return;
			}
			// The first tap only requests the options, and the response branch opens the dialog.
			// Later taps reuse the stored groups without a request.
			if (mListFilter == null || mListFilter.size() == 0) {
				BaseRequest request = new GetFilterCondRequest(mContext,
						mApiHandler, MSG_API_QUERY_FILTER_COND);
				request.post();
			} else {
				mDialog = new FilterSelectDialog(mContext, mListFilter, new FilterSelectDialog.OnOKClickListener() {
					@Override
					public void onOKClick(Map<String, String> condition) {
						mCondition = condition;						
						queryListByFilter(mCondition);
					}
				});
				mDialog.show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 轮播广告栏刷新
	 */
	private void notifyTopRecChanged() {
		// Guards against an empty list by putting back a blank placeholder, so the pager always
		// has a page.
		if(mListTopRec.size() == 0) {
			ActivityItemDto advertInfosDto = new ActivityItemDto();
			mListTopRec.add(advertInfosDto);
		}
		// A new adapter is needed because the ad response replaces mListTopRec with another list,
		// and the old adapter still holds the previous one.
		mVPTopRec.setAdapter(new TopRecAdapter(mContext, mListTopRec));
		mLlPageIndicator.removeAllViews();
		// Dots are drawn only for two or more ads. A single ad gets no indicator, and
		// onPageSelected applies the same size check before touching the dots.
		if (mListTopRec != null && mListTopRec.size() > 1) {
			for (int i = 1; i <= mListTopRec.size(); i++) {
				ImageView img = new ImageView(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						DensityUtil.dip2px(mContext, 18),
						DensityUtil.dip2px(mContext, 15));
				lp.setMargins(8, 0, 8, 0);
				img.setLayoutParams(lp);
				mLlPageIndicator.addView(img);
			}
		}
		mVPTopRec.setCurrentItem(0);
		if (mListTopRec != null && mListTopRec.size() > 1) {
			for (int i = 0; i < mListTopRec.size(); i++) {
				ImageView img = (ImageView) mLlPageIndicator.getChildAt(i);
				// Marks dot 0 as on to match the setCurrentItem(0) just above, and every other dot
				// as off.
				if (i != 0) {
					img.setImageResource(R.drawable.rec_pic_off);
				} else {
					img.setImageResource(R.drawable.rec_pic_on);
				}
			}
		}
		
		final int count = mListTopRec.size();
		// Receives page indexes from the timer thread and applies them on the thread that created
		// this handler. Exceptions from setCurrentItem are swallowed.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				GalleryViewPager gvp = (GalleryViewPager) msg.obj;
				int index = msg.what;
				try {
					gvp.setCurrentItem(index, true);
				} catch (Exception e) {

				}
			}
		};

		TimerTask task = new TimerTask() {
			
			public void run() {
				Message msg = new Message();
				int currentIndex = mVPTopRec.getCurrentItem();
				// Advances one page and wraps around at the end. With 3 ads, page 0 gives 1, page
				// 1 gives 2, and page 2 gives 0.
				if (currentIndex == count - 1) {
					msg.what = 0;
				} else {
					msg.what = currentIndex + 1;
				}
				msg.obj = mVPTopRec;
				handler.sendMessage(msg);
			}
		};
		// A Timer cannot be rescheduled after cancel, so any previous one is cancelled and
		// replaced. Storing the new Timer in the tag lets the next call and onDestroy find it.
		Timer timer = (Timer) mVPTopRec.getTag();
		if (timer == null) {
			timer = new Timer();
		} else {
			timer.cancel();
			timer = new Timer();
		}
		mVPTopRec.setTag(timer);
		// First step after 3 seconds, then one every 3 seconds.
		timer.schedule(task, 3*1000, 3*1000);
	}

	private class RequestHandler extends CommonHandler {
		
		public RequestHandler(Context context, boolean hasCloseProgress) {
			super(context, hasCloseProgress);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Passes every message to CommonHandler before handling it here. The handler was built
			// with hasCloseProgress set to true.
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_API_QUERY_GPORTAL:
				NodeConfigRst nodeConfigRst = (NodeConfigRst)msg.obj;
				if(nodeConfigRst != null && nodeConfigRst.nodeConfigList != null
						&& nodeConfigRst.nodeConfigList.size() > 0) {
				}
				break;
			case MSG_API_QUERY_TOP_REC:
				ActivityListRst topRecRst = (ActivityListRst)msg.obj;
				if (topRecRst != null && topRecRst.gameInfos != null
						&& topRecRst.gameInfos.size() > 0) {
					// Only a non-empty ad list replaces the current one, so a failed or empty
					// response leaves the placeholder or the previous ads in place.
					mListTopRec = topRecRst.gameInfos;
					notifyTopRecChanged();
				}
				break;
			case MSG_API_QUERY_FILTER_COND:
				FilterCondRst filterCondRst = (FilterCondRst)msg.obj;
				if (filterCondRst == null) {
					return ;
				}
				try {
					// Builds six filter groups in display order: area, type, unit price, floor
					// area, layout and total price. All except type come from the response, and
					// type is a fixed local list with codes 0 to 5.
					FilterCondCustom dto = new FilterCondCustom();
					dto.filterCode = "areaCode";
					dto.filterName = "区域";
					dto.filterDetailList = filterCondRst.areaConfigs;
					mListFilter.add(dto);
					
					List<FilterCondDto> houseMode = new ArrayList<FilterCondDto>();
					FilterCondDto filterCondDto = new FilterCondDto();
					filterCondDto.dictCode = "0";
					filterCondDto.dictDisName = "商住两用";
					houseMode.add(filterCondDto);
					
					FilterCondDto filterCondDto1 = new FilterCondDto();
					filterCondDto1.dictCode = "1";
					filterCondDto1.dictDisName = "公寓";
					houseMode.add(filterCondDto1);
					
					FilterCondDto filterCondDto2 = new FilterCondDto();
					filterCondDto2.dictCode = "2";
					filterCondDto2.dictDisName = "商铺";
					houseMode.add(filterCondDto2);
					
					FilterCondDto filterCondDto3 = new FilterCondDto();
					filterCondDto3.dictCode = "3";
					filterCondDto3.dictDisName = "写字楼";
					houseMode.add(filterCondDto3);
					
					FilterCondDto filterCondDto4 = new FilterCondDto();
					filterCondDto4.dictCode = "4";
					filterCondDto4.dictDisName = "住宅";
					houseMode.add(filterCondDto4);
					
					FilterCondDto filterCondDto5 = new FilterCondDto();
					filterCondDto5.dictCode = "5";
					filterCondDto5.dictDisName = "其他";
					houseMode.add(filterCondDto5);
					
					FilterCondCustom dto1 = new FilterCondCustom();
					dto1.filterCode = "houseMode";
					dto1.filterName = "类型";
					dto1.filterDetailList = houseMode;
					mListFilter.add(dto1);
					  
					FilterCondCustom dto2 = new FilterCondCustom();
					dto2.filterCode = "priceCode";
					dto2.filterName = "单价";
					dto2.filterDetailList = filterCondRst.priceConfigs;
					mListFilter.add(dto2);
					
					FilterCondCustom dto3 = new FilterCondCustom();
					dto3.filterCode = "wideCode";
					dto3.filterName = "面积";
					dto3.filterDetailList = filterCondRst.wideConfigs;
					mListFilter.add(dto3);
					
					FilterCondCustom dto4 = new FilterCondCustom();
					dto4.filterCode = "shapeCode";
					dto4.filterName = "户型";
					dto4.filterDetailList = filterCondRst.shapeConfigs;
					mListFilter.add(dto4);
					
					FilterCondCustom dto5 = new FilterCondCustom();
					dto5.filterCode = "sumPriceCode";
					dto5.filterName = "总价";
					dto5.filterDetailList = filterCondRst.sumPriceConfigs;
					mListFilter.add(dto5);
					
					// Opens the dialog right away, so the tap that caused the fetch still leads to
					// the filter screen. Any exception while building the groups is swallowed, and
					// no dialog is shown.
					mDialog = new FilterSelectDialog(mContext, mListFilter, new FilterSelectDialog.OnOKClickListener() {
						@Override
						public void onOKClick(Map<String, String> condition) {
							mCondition = condition;							
							queryListByFilter(mCondition);
						}
					});
					mDialog.show();
				} catch (Exception e) {
				}
				break;
			case MSG_API_QUERY_DATA:
				HouseListRst houseListRst = (HouseListRst)msg.obj;
				if (houseListRst != null && houseListRst.houseInfoList != null) {
					// Saves the whole first-page result as JSON under the key that initData reads,
					// so the next launch starts from it.
					Gson gson = new GsonBuilder().create();
					// 系统缓存机制
					SystemPreference.setString(mContext, 
							CommonConst.PREFERENCES_KEYS_HOME_DATA_CACHE, gson.toJson(houseListRst), CommonConst.SYSTEM);
					mListHousing.clear();
					mListHousing.addAll(houseListRst.houseInfoList);
					mHousingListAdapter.notifyDataSetChanged();
					// With PAGE_SIZE 6, a full page of 6 keeps pull-up enabled, and a page of 4
					// marks the end of the list.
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
				// Runs even when the result is null, so the refreshing header never stays open.
				if (mLvHousingList != null) {
					mLvHousingList.onRefreshComplete();
				}
				break;
			case MSG_API_QUERY_MORE_DATA:
				HouseListRst houseListMoreRst = (HouseListRst)msg.obj;
				if (houseListMoreRst != null && houseListMoreRst.houseInfoList != null) {
					// Appends to the loaded items. This branch can only turn load-more off; it is
					// turned back on only by a fresh first page.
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
			case MSG_API_QUERY_DATA_BY_FILTER:
				HouseListRst houseListByFilterRst = (HouseListRst)msg.obj;
				// Navigates only when the filter matched at least one house. The results
				// themselves are not passed on, only the condition, copied key by key into a
				// Bundle.
				if (houseListByFilterRst != null && houseListByFilterRst.houseInfoList != null
						&& houseListByFilterRst.houseInfoList.size() > 0) {
					Bundle bundle = new Bundle();
					Set<String> keySet = mCondition.keySet();
					Iterator<String> iter = keySet.iterator();
					while(iter.hasNext()) {
						String key = iter.next();
						bundle.putString(key, mCondition.get(key));
					}
					Intent intent = new Intent();
					intent.setClass(mContext, FilterRstActivity.class);
					intent.putExtra("condition", bundle);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Requests page 1 with no condition. On failure it still ends the refresh animation and keeps
	 * the base failure handling through super.
	 */
	private void queryHousingList() {
		mIntPage = 1;
		BaseRequest request = new GetHouseListRequest(mContext,
				mApiHandler, MSG_API_QUERY_DATA, null, "", mIntPage, PAGE_SIZE) {
			@Override
			public void onResponseFail(Exception e) {
				super.onResponseFail(e);
				if (mLvHousingList != null) {
					mLvHousingList.onRefreshComplete();
				}
			}
		};
		request.post();
	}
	
	/**
	 * Loads the page after mIntPage. For example, after page 1 succeeds, a pull-up asks for page 2
	 * and its rows are appended by the MSG_API_QUERY_MORE_DATA branch.
	 */
	private void queryMoreHousingList() {
		mIntPage++;
		BaseRequest request = new GetHouseListRequest(mContext,
				mApiHandler, MSG_API_QUERY_MORE_DATA, null, "", mIntPage, PAGE_SIZE) {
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
		request.post();
	}
	
	/**
	 * 版本更新
	 */
	private void update() {
		String updateTime = SystemPreference.getString(mContext, 
				CommonConst.PREFERENCES_KEYS_UPDATE_TIME, CommonConst.SYSTEM);
		// Compares day strings, not times. Once the user picks "not now", the saved day equals
		// today and the dialog is skipped until the date changes.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		final String today = df.format(new Date());
		if (StringUtil.isEmpty(updateTime) || !updateTime.equals(today)) {
			showUpdateDialog();
		}
	}
	
	/**
	 * 版本更新提示框
	 */
	private void showUpdateDialog() {
		final Dialog dlg = new Dialog(mContext, R.style.dialog);
		dlg.setCancelable(true);
		View textEntryView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_update, null);
		
		// 提示内容
		final VersionParam versionParam = mApplication.getVersionParam();
		TextView tvTitle = (TextView) textEntryView.findViewById(R.id.tv_dialog_title);  
		tvTitle.setText(MessageFormat.format("更新至最新版本V{0}", versionParam.versionName));
        LinearLayout llContent = (LinearLayout) textEntryView.findViewById(R.id.llContent);  
        TextView textView = new TextView(mContext);  
        textView.setText(versionParam.updateDesc);
        textView.setTextColor(mContext.getResources().getColor(R.color.label_text_color));
        llContent.addView(textView); 
		
		// 立即更新
		TextView positiveButton = (TextView) textEntryView
				.findViewById(R.id.tv_dialog_positive);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Starts the download with the versionParam URL, using the dialog title text as
				// its label.
				AutoUpdateAsyncTask auat = new AutoUpdateAsyncTask(HomeActivity.this, 
						versionParam.downloadUrl, tvTitle.getText().toString(), true);
				auat.execute(new String[] { versionParam.downloadUrl });
			}
		});
		// 暂不更新
		TextView negativeButton = (TextView) textEntryView
				.findViewById(R.id.tv_dialog_negative);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records today in the same yyyy-MM-dd form that update compares against.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				final String today = df.format(new Date());
				SystemPreference.setString(mContext, 
						CommonConst.PREFERENCES_KEYS_UPDATE_TIME, today, CommonConst.SYSTEM);
				dlg.dismiss();
			}
		});
		// Makes the dialog width 80% of the first value returned by getWindowSize. For example,
		// 1080 gives 864, and the height wraps the content.
		dlg.setContentView(textEntryView, new ViewGroup.LayoutParams(
								(int)(CommonUtil.getWindowSize(this)[0] * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
		dlg.show();
	}
	
	class OnHousingListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Stamps the header with the time of this pull, then reloads page one and the ads
			// together.
			String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			mLvHousingList.setMode(PullToRefreshBase.Mode.BOTH);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			queryHousingList();
			
			BaseRequest request = new GetAdInfoRequest(mContext, 
					mApiHandler, MSG_API_QUERY_TOP_REC);
			request.post();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			queryMoreHousingList();
		}
	}
	
	/**
	 * 广告轮播
	 * 
	 */
	final class OnTopRecPagerChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Only acts when there are dots to update, which notifyTopRecChanged adds only for two
			// or more ads. It switches on only the dot at the selected position.
			if (mListTopRec != null && mListTopRec.size() > 1) {
				for (int i = 0; i < mListTopRec.size(); i++) {
					ImageView img = (ImageView) mLlPageIndicator.getChildAt(i);
					if (position != i) {
						img.setImageResource(R.drawable.rec_pic_off);
					} else {
						img.setImageResource(R.drawable.rec_pic_on);
					}
				}
			}
		}
	}
	
	/**
	 * Always asks for page 1 with the chosen condition. On success the handler opens
	 * FilterRstActivity, and the list shown on this screen is left unchanged.
	 */
	private void queryListByFilter(Map<String, String> condition) {
		BaseRequest request = new GetHouseListRequest(mContext, mApiHandler,
				MSG_API_QUERY_DATA_BY_FILTER, condition, "", 1, PAGE_SIZE) {
			@Override
			public void onResponseFail(Exception e) {
				// Replaces the base failure handling. It closes the progress dialog on whichever
				// activity type mContext is, then sends a code to mHandler.
				if (mContext instanceof BaseSlidingMenuActivity) {
					((BaseSlidingMenuActivity)mContext).closeProgressDialog();
				} else if (mContext instanceof BaseActivity) {
					((BaseActivity)mContext).closeProgressDialog();
				}
				int errorCode = ((RequestException) e).getCode();
				Message msg = mHandler.obtainMessage();
				Bundle data = new Bundle();
				// An auth token error sends what = -1 with no message. "No data" sends what = 1
				// with a prompt to change the conditions, and any other error sends what = 1 with
				// the server's message.
				if (errorCode == CommonConst.RESULT_CODE_AUTHTOKEN_ERROR) {
					msg.what = -1;
					msg.setData(data);
				} else if (errorCode == CommonConst.RESULT_CODE_NO_DATA) {
				// 未找到数据
					data.putString("errorMsg",
							"抱歉，没有符合已选条件的楼盘，要不更改下条件再试试吧");
					msg.what = 1;
					msg.setData(data);
				} else {
					String errorMsg = ((RequestException) e).getMsg();
					data.putString("errorMsg", errorMsg);
					msg.what = 1;
					msg.setData(data);
				}
				mHandler.sendMessage(msg);
			}
		};
		request.post();
	}
}
