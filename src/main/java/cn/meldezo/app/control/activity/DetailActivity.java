/*
 * Shows one property's detail screen and drives it from server responses. initView inflates the
 * layout, builds the three info pages (details, location, comments) for an inner ViewPager, sets
 * up a static Baidu map preview and registers two broadcast receivers. initData reads the
 * "house_info" extra and posts the detail request; RequestHandler then fills the views, the photo
 * gallery, the paged house-type strip and the map marker. The favourite flag lives in the fav
 * icon's view tag, which the detail response, the favourite requests, a broadcast and the photo
 * viewer launch all read or write. initData uses views and the title set up by initView, so
 * initView must run first.
 */
package cn.meldezo.app.control.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.control.APController;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.CommentItemDto;
import cn.meldezo.app.control.dto.CommentListRst;
import cn.meldezo.app.control.dto.HouseDetailRst;
import cn.meldezo.app.control.dto.HouseItemDto;
import cn.meldezo.app.control.dto.HousePicDto;
import cn.meldezo.app.control.dto.HouseShapeDto;
import cn.meldezo.app.model.dao.DelFavRequest;
import cn.meldezo.app.model.dao.FavRequest;
import cn.meldezo.app.model.dao.GetCommentListRequest;
import cn.meldezo.app.model.dao.GetHouseDetailRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;
import cn.meldezo.app.view.DetailTopPicsDispActivity;
import cn.meldezo.app.view.GalleryViewPager;
import cn.meldezo.app.view.InnerScrollView;
import cn.meldezo.app.view.ListViewLinearLayout;
import cn.meldezo.app.view.ObservableScrollView;
import cn.meldezo.app.view.adapter.HousePicsAdapter;
import cn.meldezo.app.view.adapter.HousingTypeAdapter;
import cn.meldezo.app.view.adapter.TopCommentListAdapter;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 售房详情画面
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Each request is posted with one of these codes, and RequestHandler.handleMessage switches on
	 * it to pick the response type, so the four values must stay distinct.
	 */
	private static final int MSG_API_QUERY_DETAIL = 1000;
	private static final int MSG_API_QUERY_COMMENT = 1001;
	private static final int MSG_API_FAV = 1002;
	private static final int MSG_API_DEL_FAV = 1003;

	/**
	 * These values are also page positions in mVpHousingDetail (0 details, 1 location, 2
	 * comments).
	 */
	private static final int TAB_STATUS_TAB_1 = 0;
	private static final int TAB_STATUS_TAB_2 = 1;
	private static final int TAB_STATUS_TAB_3 = 2;

	/**
	 * Filled only in initData from the "house_info" extra; its houseCode keys the favourite,
	 * comment and navigation actions, and it is read without a null check in those paths.
	 */
	private HouseItemDto mParamHouseInfo = null; // 用户指定的房屋

	private TextView mTvTitle = null;
	private ImageView mImgFav = null;

	private ObservableScrollView mSvDetail = null; // 详细信息
	private ImageView mImgUpArrow = null;
	private GalleryViewPager mVPTopPics = null;
	private TextView mTvTopPicsPI = null;
	/**
	 * initView seeds this with one empty HousePicDto so the gallery has a single placeholder page;
	 * the detail response replaces the whole list only when it carries at least one picture.
	 */
	private List<HousePicDto> mListTopPics = new ArrayList<HousePicDto>();
	private TextView mTvAveragePrice = null;
	private LinearLayout mLlHouseFavorable = null;
	private TextView mTvHouseFavorable = null;
	private TextView mTvPerOrderNum = null;
	private TextView mTvOverNum = null;

	private LinearLayout mLlOperation01 = null;
	private LinearLayout mLlOperation02 = null;

	// 房源类型
	private ViewPager mVpHousingType = null;
	private LinearLayout mLlPageIndicator = null;
	/**
	 * Pages of main house shapes, two per page with a shorter last page, built by the detail
	 * response; its size also sets how many page-indicator dots exist.
	 */
	private List<List<HouseShapeDto>> mListHousingType = null;

	private TextView mTvTab1 = null;
	private View mViewTab1 = null;
	private TextView mTvTab2 = null;
	private View mViewTab2 = null;
	private TextView mTvTab3 = null;
	private View mViewTab3 = null;
	private TextView mTvCnt = null;

	// 详细信息部分
	private List<View> mListViewsHousingDetail = new ArrayList<View>();
	private InnerScrollView mInnerScrollView1 = null;
	private TextView mTvHouseOpenTime = null;
	private TextView mTvHouseLiveTime = null;
	private TextView mTvHouseModeName = null;
	private TextView mTvAveragePrice2 = null;
	private TextView mTvUsFee = null;
	private TextView mTvHouseType = null;
	private TextView mTvDectName = null;
	private TextView mTvDpName = null;
	private TextView mTvHouseAddress = null;
	private TextView mTvPropertyNum = null;
	private TextView mTvUsCompany = null;
	// 地理位置
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView mTvHouseAddress2 = null;
	// 评价部分
	private ViewPager mVpHousingDetail = null;
	private InnerScrollView mInnerScrollView3 = null;
	private ListViewLinearLayout mLvTopComment = null;
	private List<CommentItemDto> mListTopComment = new ArrayList<CommentItemDto>();

	/**
	 * Null until the detail response arrives; the location and all-types clicks check it before
	 * opening other screens.
	 */
	private HouseDetailRst mHouseDetail = null;

	/**
	 * Starts at the details tab, matching the pager's first page, so that setTabStatus can ignore
	 * a repeat selection of the current tab.
	 */
	private int mIntCurrentTab = TAB_STATUS_TAB_1;

	/**
	 * Scroll positions for one gesture: the start is taken from the first scroll callback's old y,
	 * the stop from the latest callback's y, and handleStop resets both to 0 afterwards.
	 */
	private int mIntStartY = 0;
	private int mIntStopY = 0;

	// 广播过滤条件
	public static final String RECEIVER_ADD_COMMENT = "add_comment";
	/**
	 * Intent actions for the receivers registered in initView; both are public so they can be
	 * referenced outside this class.
	 */
	public static final String RECEIVER_FAV = "add_or_del_fav";

	/**
	 * Kept so onDestroy can unregister exactly the receiver instances registered in initView.
	 */
	private AddCommentSuccessReceiver mAddCommentSuccessReceiver = null;
	private AddOrDelFavReceiver mAddOrDelFavReceiver = null;

	@Override
	protected void onDestroy() {
		// Both receivers are unregistered before super.onDestroy, and the map view gets its own
		// onDestroy so it follows the activity lifecycle.
		if (mAddCommentSuccessReceiver != null) {
			unregisterReceiver(mAddCommentSuccessReceiver);
		}
		if (mAddOrDelFavReceiver != null) {
			unregisterReceiver(mAddOrDelFavReceiver);
		}
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view is paused and resumed together with the activity.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void initView() {
		setContentView(R.layout.layout_detail);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mImgFav = (ImageView) findViewById(R.id.img_fav);

		// 滚动监听
		mSvDetail = (ObservableScrollView) findViewById(R.id.sv_detail);
		mSvDetail.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x,
					int y, int oldx, int oldy) {
				// Only the first callback of a gesture sets the start; for example callbacks (oldy
				// 120, y 150) then (150, 400) give start 120 and stop 400.
				if (mIntStartY == 0) {
					mIntStartY = oldy;
				}
				mIntStopY = y;
			}
		});

		// On finger release the handler polls the scroll position every 5 ms until two polls
		// agree, so handleStop runs only after any fling has come to rest.
		mSvDetail.setOnTouchListener(new View.OnTouchListener() {
			// 手指松开时handler接收事件
			private int startY = 0; // 开始滑动Y轴坐标
			private int lastY = 0; // 用于存储最后一次滚动时的y轴坐标
			// Only tags this listener's own messages so handleMessage can tell them apart.
			private int touchEventId = -9983761; // 事件id

			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View scroller = (View) msg.obj;
					if (msg.what == touchEventId) {
						// Example: polls reading 300, 340, 340 keep rescheduling until the third
						// one matches the stored 340, which ends the loop.
						if (lastY == scroller.getScrollY()) { // 判断滚动停止
							handleStop(scroller);
						} else {
							handler.sendMessageDelayed(
									handler.obtainMessage(touchEventId, scroller),
									5);
							lastY = scroller.getScrollY(); // 记录当前y轴坐标
						}
					}
				}
			};

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) { // 判断手指松开
					handler.sendMessageDelayed(
							handler.obtainMessage(touchEventId, v), 5);
				}
				// Returning false lets the scroll view process the touch itself; this listener
				// only observes the release.
				return false;
			}

			private void handleStop(Object view) {
				// Scrolling down to a non-zero position hides the up arrow and shows the second
				// operation bar; scrolling up does the reverse. With start 120 and stop 400 the
				// first branch runs; with both 0 nothing changes.
				if (mIntStopY >= mIntStartY) {
					if (mIntStopY != 0) {
						mImgUpArrow.setVisibility(View.INVISIBLE);
						mLlOperation02.setVisibility(View.VISIBLE);
					}
				} else {
					mImgUpArrow.setVisibility(View.VISIBLE);
					mLlOperation02.setVisibility(View.GONE);
				}
				// Reset so the next gesture captures a fresh start position from its first scroll
				// callback.
				mIntStartY = 0;
				mIntStopY = 0;
			}
		});

		// 顶部图片之类
		mVPTopPics = (GalleryViewPager) findViewById(R.id.gallery);
		mTvTopPicsPI = (TextView) findViewById(R.id.tv_page_indicator);
		mVPTopPics.setOnPageChangeListener(new OnPicsPagerChangeListener());

		// 设置预览图片
		HousePicDto housePicDto = new HousePicDto();
		// Placeholder page shown until setHousePics installs the real pictures.
		mListTopPics.add(housePicDto);
		HousePicsAdapter topPicsAdapter = new HousePicsAdapter(mContext,
				mListTopPics);
		mVPTopPics.setAdapter(topPicsAdapter);

		mVPTopPics.setOnSingleTouchListener(new GalleryViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				// Joins every picture url with commas, e.g. urls a and b give "a,b", and hands
				// them to the full-screen viewer together with the house code, name, favourite tag
				// and current page.
				if (mListTopPics == null || mListTopPics.size() == 0) {
					return;
				}
				StringBuilder sb = new StringBuilder();
				for (HousePicDto item : mListTopPics) {
					if (StringUtil.isNotEmpty(sb.toString())) {
						sb.append(",");
					}
					sb.append(item.picUrl);
				}

				Bundle bundle = new Bundle();
				bundle.putString("house_code", mParamHouseInfo.houseCode);
				bundle.putString("house_name", mTvTitle.getText().toString());
				// The tag holds the favourite flag string ("1" or "0") set from the detail
				// response, a broadcast or a favourite request; before any of them it is the layout's "-".
				bundle.putString("fav_flag", String.valueOf(mImgFav.getTag()));
				// Passing the current page lets the viewer open on the same picture that was
				// tapped.
				bundle.putInt("selectedIdx", mVPTopPics.getCurrentItem());
				bundle.putString("picsUrl", sb.toString());

				CommonUtil.jumpToPage(mContext,
						DetailTopPicsDispActivity.class, bundle, false);
				DetailActivity.this.overridePendingTransition(R.anim.zoom_in,
						R.anim.zoom_stay);
			}
		});

		// 平均单价
		mTvAveragePrice = (TextView) findViewById(R.id.tv_average_price);
		mLlHouseFavorable = (LinearLayout) findViewById(R.id.ll_house_favorable);
		mTvHouseFavorable = (TextView) findViewById(R.id.tv_house_favorable);
		mTvPerOrderNum = (TextView) findViewById(R.id.tv_per_order_num);
		mTvOverNum = (TextView) findViewById(R.id.tv_over_num);

		mImgUpArrow = (ImageView) findViewById(R.id.img_up_arrow);

		mLlOperation01 = (LinearLayout) findViewById(R.id.ll_operation_01);
		mLlOperation02 = (LinearLayout) findViewById(R.id.ll_operation_02);

		// 底部操作按钮
		((LinearLayout) findViewById(R.id.ll_contact))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_sign_up))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_sell_table)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_activity)).setOnClickListener(this);

		// 房源类型
		((LinearLayout) findViewById(R.id.ll_all_type)).setOnClickListener(this);
		mVpHousingType = (ViewPager) findViewById(R.id.vp_housing_type);
		mLlPageIndicator = (LinearLayout) findViewById(R.id.ll_page_indicator);
		// Dots are added only by the detail response, so the container starts empty.
		mLlPageIndicator.removeAllViews();
		// 列表
		mListHousingType = new ArrayList<List<HouseShapeDto>>();
		mVpHousingType.setOnPageChangeListener(new OnHousingTypePagerChangeListener());

		mTvTab1 = (TextView) findViewById(R.id.tv_housing_detail);
		mViewTab1 = findViewById(R.id.view_housing_detail);
		mTvTab2 = (TextView) findViewById(R.id.tv_housing_location);
		mViewTab2 = findViewById(R.id.view_housing_location);
		mTvTab3 = (TextView) findViewById(R.id.tv_housing_comment);
		mTvCnt = (TextView) findViewById(R.id.tv_housing_comment_cnt);
		mViewTab3 = findViewById(R.id.view_housing_comment);

		LayoutInflater inflater = getLayoutInflater();
		mVpHousingDetail = (ViewPager) findViewById(R.id.vp_housing_info);
		// Three pages are inflated once and kept for the whole activity; their list order must
		// match the tab constants because the adapter and the tab code both index by position.
		mListViewsHousingDetail.add(inflater.inflate(
				R.layout.include_housing_info_tab_01, null));
		mListViewsHousingDetail.add(inflater.inflate(
				R.layout.include_housing_info_tab_02, null));
		mListViewsHousingDetail.add(inflater.inflate(
				R.layout.include_housing_info_tab_03, null));

		// 基本信息
		mInnerScrollView1 = (InnerScrollView) mListViewsHousingDetail.get(0)
				.findViewById(R.id.inner_sv_1);
		// Both inner scroll views receive the outer detail scroll view through this field.
		mInnerScrollView1.parentScrollView = mSvDetail;
		mTvHouseOpenTime = (TextView) mListViewsHousingDetail.get(0)
				.findViewById(R.id.tv_house_open_time);
		mTvHouseLiveTime = (TextView) mListViewsHousingDetail.get(0)
				.findViewById(R.id.tv_house_live_time);
		mTvHouseModeName = (TextView) mListViewsHousingDetail.get(0)
				.findViewById(R.id.tv_house_mode_name);
		mTvAveragePrice2 = (TextView) mListViewsHousingDetail.get(0)
				.findViewById(R.id.tv_average_price);
		mTvUsFee = (TextView) mListViewsHousingDetail.get(0).findViewById(
				R.id.tv_us_fee);
		mTvHouseType = (TextView) mListViewsHousingDetail.get(0).findViewById(
				R.id.tv_house_type);
		mTvDectName = (TextView) mListViewsHousingDetail.get(0).findViewById(
				R.id.tv_dect_name);
		mTvDpName = (TextView) mListViewsHousingDetail.get(0).findViewById(
				R.id.tv_dp_name);
		mTvHouseAddress = (TextView) mListViewsHousingDetail.get(0)
				.findViewById(R.id.tv_house_address);
		mTvPropertyNum = (TextView) mListViewsHousingDetail.get(0)
				.findViewById(R.id.tv_property_num);
		mTvUsCompany = (TextView) mListViewsHousingDetail.get(0).findViewById(
				R.id.tv_us_company);

		// 地理位置
		mTvHouseAddress2 = (TextView) mListViewsHousingDetail.get(1)
				.findViewById(R.id.tv_house_address);

		// 评价
		mInnerScrollView3 = (InnerScrollView) mListViewsHousingDetail.get(2)
				.findViewById(R.id.inner_sv_3);
		mInnerScrollView3.parentScrollView = mSvDetail;
		mVpHousingDetail.setAdapter(new HousingInfoViewPagerAdapter());
		mVpHousingDetail
				.setOnPageChangeListener(new OnHousingInfoViewPagerChangeListener());

		mMapView = (MapView) mListViewsHousingDetail.get(1).findViewById(
				R.id.bmap_view);
		// The map is a fixed preview: zoom controls are hidden and scroll and zoom gestures are
		// off, while tapping the location area opens the full map screen.
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		UiSettings uiSettings = mBaiduMap.getUiSettings();
		uiSettings.setScrollGesturesEnabled(false);
		uiSettings.setZoomGesturesEnabled(false);

		((LinearLayout) mListViewsHousingDetail.get(1).findViewById(
				R.id.ll_location_view)).setOnClickListener(this);

		mLvTopComment = (ListViewLinearLayout) mListViewsHousingDetail.get(2)
				.findViewById(R.id.lv_comment);
		((LinearLayout) mListViewsHousingDetail.get(2).findViewById(
				R.id.ll_comment)).setOnClickListener(this);
		((LinearLayout) mListViewsHousingDetail.get(2).findViewById(
				R.id.ll_all_list)).setOnClickListener(this);

		((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_fav)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_housing_detail))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_housing_location))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_housing_comment))
				.setOnClickListener(this);

		// 注册添加评价成功广播
		IntentFilter filter = new IntentFilter(RECEIVER_ADD_COMMENT);
		// Registered here and unregistered in onDestroy; while registered, a new comment refreshes
		// the comment list and a favourite change elsewhere updates the icon.
		mAddCommentSuccessReceiver = new AddCommentSuccessReceiver();
		registerReceiver(mAddCommentSuccessReceiver, filter);

		// 注册收藏成功广播
		IntentFilter filter1 = new IntentFilter(RECEIVER_FAV);
		mAddOrDelFavReceiver = new AddOrDelFavReceiver();
		registerReceiver(mAddOrDelFavReceiver, filter1);
	}

	@Override
	public void initData() {
		// One handler serves every request posted by this screen; responses are told apart by
		// message code.
		mApiHandler = new RequestHandler(mContext, true);

		Bundle bundle = getIntent().getExtras();
		// Without the extra, or with a null value, no request is posted and the screen keeps its
		// layout defaults.
		if (bundle != null && bundle.containsKey("house_info")) {
			mParamHouseInfo = (HouseItemDto) bundle
					.getSerializable("house_info");
			if (mParamHouseInfo != null) {
				mTvTitle.setText(mParamHouseInfo.houseName);
				// 调用接口获取房屋详细信息
				BaseRequest request = new GetHouseDetailRequest(mContext,
						mApiHandler, MSG_API_QUERY_DETAIL,
						mParamHouseInfo.houseCode);
				request.post();
			}
		}
	}

	// 接口响应处理
	private class RequestHandler extends CommonHandler {
		public RequestHandler(Context context, boolean hasCloseProgress) {
			super(context, hasCloseProgress);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_API_QUERY_DETAIL: // 查看房屋详细信息
				// msg.obj is cast according to the message code; a null detail leaves every view
				// unchanged.
				mHouseDetail = (HouseDetailRst) msg.obj;
				if (mHouseDetail != null) {
					mTvTitle.setText(mHouseDetail.houseName);
					// 是否收藏
					mImgFav.setTag(mHouseDetail.isUserStore);
					if (CommonConst.FAV_ON.equals(mHouseDetail.isUserStore)) {
						mImgFav.setBackgroundResource(R.drawable.title_fav_on);
					} else {
						mImgFav.setBackgroundResource(R.drawable.title_fav);
					}
					// 顶部图片
					if (mHouseDetail.housePicInfos != null
							&& mHouseDetail.housePicInfos.size() > 0) {
						mListTopPics = mHouseDetail.housePicInfos;
						setHousePics();
					}
					mTvAveragePrice.setText(mHouseDetail.averagePrice);
					if (StringUtil.isNotEmpty(mHouseDetail.houseFavorable)) {
						mLlHouseFavorable.setVisibility(View.VISIBLE);
						mTvHouseFavorable.setText("安居汇专享优惠："
								+ mHouseDetail.houseFavorable);
					} else {
						mLlHouseFavorable.setVisibility(View.GONE);
					}
					mTvPerOrderNum.setText(mHouseDetail.perOrderNum);
					mTvOverNum.setText(mHouseDetail.overNum);

					// 先找出主力房型，每两个一页
					List<HouseShapeDto> list = new ArrayList<HouseShapeDto>();
					if (mHouseDetail.houseShapeInfos != null)
					for (HouseShapeDto houseShapeDto : mHouseDetail.houseShapeInfos) {
						if ("1".equals(houseShapeDto.isMainShape)) {
							list.add(houseShapeDto);
							if (list.size() >= 2) {
								mListHousingType.add(list);
								// A fresh list is started after each full page so the pages
								// already added are not changed.
								list = new ArrayList<HouseShapeDto>();
							}
						}
					}
					if (list.size() != 0) {
						mListHousingType.add(list);
					}

					// The click callback passes the adapter's position together with the full
					// houseShapeInfos list to the house-type detail screen.
					mVpHousingType.setAdapter(new HousingTypeAdapter(mContext,
							mListHousingType,
							new HousingTypeAdapter.OnItemClickListener() {
								@Override
								public void onClick(int position,
										HouseShapeDto dto) {
									/**
									 * 到房型详细画面
									 */
									Bundle bundle = new Bundle();
									bundle.putInt("position", position);
									bundle.putParcelableArrayList("shape_list",
											mHouseDetail.houseShapeInfos);
									CommonUtil.jumpToPage(mContext,
											HousingTypeDetailActivity.class,
											bundle, false);
								}
							}));
					mVpHousingType.setCurrentItem(0);

					// 添加指示子点
					if (mListHousingType.size() > 1) {
						for (int i = 1; i <= mListHousingType.size(); i++) {
							ImageView img = new ImageView(mContext);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							lp.setMargins(5, 0, 5, 0);
							img.setLayoutParams(lp);
							mLlPageIndicator.addView(img);
						}

						for (int i = 0; i < mListHousingType.size(); i++) {
							ImageView img = (ImageView) mLlPageIndicator
									.getChildAt(i);
							if (i != 0) {
								img.setImageResource(R.drawable.page_indicator_off);
							} else {
								img.setImageResource(R.drawable.page_indicator_on);
							}
						}
					}

					// 评价
					mTvCnt.setText(mHouseDetail.assertNum);
					// 房屋详细信息
					mTvHouseOpenTime.setText(mHouseDetail.houseOpenTime);
					mTvHouseLiveTime.setText(mHouseDetail.houseLiveTime);
					mTvHouseModeName.setText(mHouseDetail.houseModeName);
					mTvAveragePrice2.setText(mHouseDetail.averagePrice);
					mTvUsFee.setText(mHouseDetail.usFee);
					mTvHouseType.setText(mHouseDetail.houseType);
					mTvDectName.setText(mHouseDetail.dectName);
					mTvDpName.setText(mHouseDetail.dpName);
					mTvHouseAddress.setText(mHouseDetail.houseAddress);
					mTvPropertyNum.setText(mHouseDetail.propertyNum);
					mTvUsCompany.setText(mHouseDetail.usCompany);
					// 地址
					mTvHouseAddress2.setText(mHouseDetail.houseAddress);
					// LatLng takes latitude then longitude, so lbsx is used as latitude and lbsy
					// as longitude; the map centres on it at zoom 19.
					LatLng point = new LatLng(mHouseDetail.lbsx,
							mHouseDetail.lbsy);
					MapStatus mapStatus = new MapStatus.Builder().target(point)
							.zoom(19).build();
					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
							.newMapStatus(mapStatus);
					mBaiduMap.setMapStatus(mapStatusUpdate);
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.icon_mark);
					OverlayOptions option = new MarkerOptions().position(point)
							.icon(bitmap);
					// Clearing first leaves exactly one marker even if the detail response is
					// handled again.
					mBaiduMap.clear();
					mBaiduMap.addOverlay(option);

				}
				break;
			case MSG_API_QUERY_COMMENT: // 查询评价消息
				CommentListRst commentListRst = (CommentListRst) msg.obj;
				// Only a non-empty comment list updates the count text and the list; an empty or
				// null result keeps whatever was shown before.
				if (commentListRst != null
						&& commentListRst.houseAssertInfos != null
						&& commentListRst.houseAssertInfos.size() > 0) {
					// 为评价数赋值
					mTvCnt.setText(commentListRst.totalPageCount);
					// 展示最新评价
					mListTopComment = commentListRst.houseAssertInfos;
					TopCommentListAdapter adapter = new TopCommentListAdapter(
							mContext, mListTopComment);
					mLvTopComment.setAdapter(adapter);
					// The list layout is built only after the adapter is set, from that adapter's
					// items.
					mLvTopComment.bindLinearLayout();
				}
				break;
			case MSG_API_FAV: // 收藏
				AlertUtil.showToast(mContext, "成功收藏");
				// The tag changes to FAV_ON so the next fav click sends a delete.
				mImgFav.setTag(CommonConst.FAV_ON);
				mImgFav.setBackgroundResource(R.drawable.title_fav_on);
				break;
			case MSG_API_DEL_FAV: // 取消收藏
				AlertUtil.showToast(mContext, "取消收藏");
				// The tag changes to FAV_OFF so the next fav click sends an add again.
				mImgFav.setTag(CommonConst.FAV_OFF);
				mImgFav.setBackgroundResource(R.drawable.title_fav);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back: // 返回
			finishActivity();
			break;
		case R.id.ll_fav: // 收藏
			// "0" sends an add and "1" sends a delete; any other tag value, or none, does nothing.
			final String flag = String.valueOf(mImgFav.getTag());
			if (StringUtil.isNotEmpty(flag) && CommonConst.FAV_OFF.equals(flag)) {
				// Both favourite requests post to the uics_url string resource, unlike the detail
				// and comment requests, which call post with no argument.
				BaseRequest request = new FavRequest(mContext, mApiHandler,
						MSG_API_FAV, mParamHouseInfo.houseCode);
				request.post(getString(R.string.uics_url));
			} else if (StringUtil.isNotEmpty(flag) && CommonConst.FAV_ON.equals(flag)) {
				BaseRequest request = new DelFavRequest(mContext, mApiHandler,
						MSG_API_DEL_FAV, mParamHouseInfo.houseCode);
				request.post(getString(R.string.uics_url));
			}
			break;
		case R.id.ll_location_view:
			/**
			 * 到地图页面 begin
			 */
			if (mHouseDetail == null) {
				break;
			}
			HouseDetailRst dto = new HouseDetailRst();
			dto.houseCode = mHouseDetail.houseCode;
			dto.houseName = mHouseDetail.houseName;
			dto.lbsx = mHouseDetail.lbsx;
			dto.lbsy = mHouseDetail.lbsy;

			Bundle bundle = new Bundle();
			bundle.putSerializable("hosue_info", dto);
			CommonUtil.jumpToPage(mContext, LocationActivity.class, bundle,
					false);
			/**
			 * 到地图画面 end
			 */
			break;
		case R.id.ll_comment: // 添加评价
			// A login id equal to DEFAULT_USER_ID means no user is logged in, so the login screen
			// opens instead of the comment editor.
			if (CommonConst.DEFAULT_USER_ID.equals(APController.getInstance().getLoginUserId())) {
				// 未登录状态
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_bottom_in, R.anim.retain);
			} else {
				/**
				 * 已经登录状态，跳转到评价画面
				 */
				bundle = new Bundle();
				// 传入开盘的代码
				bundle.putString("house_code", mParamHouseInfo.houseCode);
				CommonUtil.jumpToPage(mContext, CommentActivity.class, bundle, false);
				// 跳转到添加评价画面
				overridePendingTransition(R.anim.slide_bottom_in, R.anim.retain);
			}
			break;
		case R.id.ll_all_list: // 所有评论
			// 到评价画面
			bundle = new Bundle();
			// 传入开盘的代码
			bundle.putString("house_code", mParamHouseInfo.houseCode);
			CommonUtil.jumpToPage(mContext, CommentListActivity.class, bundle, false);
			break;
		case R.id.ll_all_type: // 所有类型
			/**
			 * 到房型详细画面 begin
			 */
			if (mHouseDetail == null || mHouseDetail.houseShapeInfos == null
					|| mHouseDetail.houseShapeInfos.size() <= 0) {
				break;
			}
			bundle = new Bundle();
			bundle.putInt("position", 0);
			bundle.putParcelableArrayList("shape_list",
					mHouseDetail.houseShapeInfos);
			CommonUtil.jumpToPage(mContext, HousingTypeDetailActivity.class,
					bundle, false);
			/**
			 * 到房型详细画面 end
			 */
			break;
		case R.id.ll_housing_detail: // 详细信息选项卡
			// Moving the pager also fires onPageSelected, which calls setTabStatus again; the
			// current-tab guard turns that second call into a no-op.
			mVpHousingDetail.setCurrentItem(TAB_STATUS_TAB_1);
			setTabStatus(TAB_STATUS_TAB_1);
			break;
		case R.id.ll_housing_location:
			// 地理位置tab
			mVpHousingDetail.setCurrentItem(TAB_STATUS_TAB_2);
			setTabStatus(TAB_STATUS_TAB_2);
			break;
		case R.id.ll_housing_comment: // 评价选项卡
			mVpHousingDetail.setCurrentItem(TAB_STATUS_TAB_3);
			setTabStatus(TAB_STATUS_TAB_3);
			break;
		case R.id.ll_contact: // 联系咨询
			// 确认后拨打客服电话
			AlertUtil.showDialDialog(mContext, new AlertUtil.OnPositiveButtonClick() {
				@Override
				public void onClick() {
					Intent phoneIntent = new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + getString(R.string.tel_customer_service)));
					startActivity(phoneIntent);
				}
			}, null);
			break;
		case R.id.ll_sign_up: // 抢号
			/**
			 * 抢号页面
			 */
			bundle = new Bundle();
			bundle.putSerializable("house_info", mParamHouseInfo);
			CommonUtil.jumpToPage(mContext, OrderActivity.class, bundle, false);
			overridePendingTransition(R.anim.slide_bottom_in, R.anim.retain);
			break;
		case R.id.ll_sell_table: // 查看卖房
			/**
			 * 查看卖房页面
			 */
			bundle = new Bundle();
			bundle.putSerializable("house_info", mParamHouseInfo);
			CommonUtil.jumpToPage(mContext, SellTableActivity.class, bundle, false);
			break;
		case R.id.ll_activity: // 查看活动
			/**
			 * 查看活动
			 */
			bundle = new Bundle();
			bundle.putString("house_code", mParamHouseInfo.houseCode);
			bundle.putString("house_name", mParamHouseInfo.houseName);
			CommonUtil.jumpToPage(mContext, HouseActivityActivity.class, bundle, false);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击顶部tab切换tab
	 * 
	 * @param tabIdx
	 */
	private void setTabStatus(int tabIdx) {
		// Selecting the tab that is already current changes nothing and triggers no request.
		if (tabIdx == mIntCurrentTab) {
			return;
		}

		mIntCurrentTab = tabIdx;
		if (tabIdx == TAB_STATUS_TAB_1) {
			// 详细信息页
			mTvTab1.setTextColor(getResources().getColor(R.color.tab_text_on));
			mTvTab2.setTextColor(getResources().getColor(R.color.tab_text_off));
			mTvTab3.setTextColor(getResources().getColor(R.color.tab_text_off));
			mTvCnt.setTextColor(getResources().getColor(R.color.tab_text_off));

			mViewTab1.setVisibility(View.VISIBLE);
			mViewTab2.setVisibility(View.INVISIBLE);
			mViewTab3.setVisibility(View.INVISIBLE);
		} else if (TAB_STATUS_TAB_2 == tabIdx) {
			// 地理位置tab
			mTvTab1.setTextColor(getResources().getColor(R.color.tab_text_off));
			mTvTab2.setTextColor(getResources().getColor(R.color.tab_text_on));
			mTvTab3.setTextColor(getResources().getColor(R.color.tab_text_off));
			mTvCnt.setTextColor(getResources().getColor(R.color.tab_text_off));

			mViewTab1.setVisibility(View.INVISIBLE);
			mViewTab2.setVisibility(View.VISIBLE);
			mViewTab3.setVisibility(View.INVISIBLE);
		} else if (TAB_STATUS_TAB_3 == tabIdx) {
			// 评价tab
			mTvTab1.setTextColor(getResources().getColor(R.color.tab_text_off));
			mTvTab2.setTextColor(getResources().getColor(R.color.tab_text_off));
			mTvTab3.setTextColor(getResources().getColor(R.color.tab_text_on));
			mTvCnt.setTextColor(getResources().getColor(R.color.tab_text_on));

			mViewTab1.setVisibility(View.INVISIBLE);
			mViewTab2.setVisibility(View.INVISIBLE);
			mViewTab3.setVisibility(View.VISIBLE);
			// 调用接口获取房屋评论
			if (mListTopComment == null || mListTopComment.size() == 0) {
				BaseRequest request = new GetCommentListRequest(mContext,
						mApiHandler, MSG_API_QUERY_COMMENT,
						mParamHouseInfo.houseCode, 1, 3);
				request.post();
			}
		}
	}

	private void setHousePics() {
		// 设置预览图片
		mVPTopPics.setAdapter(new HousePicsAdapter(mContext, mListTopPics));
		mVPTopPics.setCurrentItem(0);
		// 显示页面指示器
		mTvTopPicsPI.setVisibility(View.VISIBLE);
		mTvTopPicsPI.setText(String.format("%s/%s", "1", mListTopPics.size()
				+ ""));

	}

	/**
	 * 最上面图片页面改变时回调函数
	 */
	final class OnPicsPagerChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Positions are zero-based, so selecting position 2 of 5 pictures shows "3/5".
			mTvTopPicsPI.setText(String.format("%s/%s", (position + 1) + "",
					mListTopPics.size() + ""));
		}
	}

	/**
	 * 添加评论成功后回调函数,重新加载评论信息
	 */
	private class AddCommentSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 如果接收到添加成功后的广播后重新加载数据
			// 调用接口获取房屋评论
			BaseRequest request = new GetCommentListRequest(mContext,
					mApiHandler, MSG_API_QUERY_COMMENT,
					mParamHouseInfo.houseCode, 1, 3);
			request.post();
		}
	}

	/**
	 * 收藏前一个页面回调
	 */
	private class AddOrDelFavReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The tag stores the extra as received, while the icon shows on only for FAV_ON and
			// off for any other value.
			String flag = intent.getStringExtra("fav_flag");
			mImgFav.setTag(flag);
			if (CommonConst.FAV_ON.equals(flag)) {
				mImgFav.setBackgroundResource(R.drawable.title_fav_on);
			} else {
				mImgFav.setBackgroundResource(R.drawable.title_fav);
			}
		}
	}

	/**
	 * 房屋信息的ViewPager适配器
	 */
	final class HousingInfoViewPagerAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View v, Object obj) {
			// Each page's view is itself the key object returned by instantiateItem.
			return v == obj;
		}

		@Override
		public int getCount() {
			return mListViewsHousingDetail.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same stored view instances are added and removed each time rather than inflated
			// again.
			container.addView(mListViewsHousingDetail.get(position), 0);
			return mListViewsHousingDetail.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView(mListViewsHousingDetail.get(position));
		}
	}

	/**
	 * 房屋信息页面切换时回调函数
	 */
	final class OnHousingInfoViewPagerChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Any position other than the first two selects the comment tab, which is the third
			// and last page.
			if (position == TAB_STATUS_TAB_1) {
				setTabStatus(TAB_STATUS_TAB_1);
			} else if (position == TAB_STATUS_TAB_2) {
				setTabStatus(TAB_STATUS_TAB_2);
			} else {
				setTabStatus(TAB_STATUS_TAB_3);
			}
		}
	}

	/**
	 * 房型滚动回调
	 */
	final class OnHousingTypePagerChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// With one page or none no dots exist, so there is nothing to update.
			if (mListHousingType.size() <= 1) {
				return;
			}
			// 设置底部图标状态
			for (int i = 0; i < mListHousingType.size(); i++) {
				// Exactly the dot at the selected position is on; with 3 pages and position 1 the
				// dots read off, on, off.
				ImageView img = (ImageView) mLlPageIndicator.getChildAt(i);
				// 设置选中与否的状态
				if (position != i) {
					img.setImageResource(R.drawable.page_indicator_off);
				} else {
					img.setImageResource(R.drawable.page_indicator_on);
				}
			}
		}
	}
}
