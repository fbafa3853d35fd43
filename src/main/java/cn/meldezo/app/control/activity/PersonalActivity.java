/*
 * Shows the user's own page, switching between a logged-out panel with login and register buttons
 * and a logged-in panel with avatar, name and links to bookings, activities, favourites, comments
 * and settings. initData decides from APController whether a session exists, shows the cached
 * profile at once and requests a fresh one; RequestHandler caches the reply and redraws, or clears
 * the session when the server reports an auth token error. Two broadcast receivers, registered in
 * initView and unregistered in onDestroy, redraw the screen on login or logout broadcasts.
 */
package cn.meldezo.app.control.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.ImageUtil;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.common.cache.ImageLoader;
import cn.meldezo.app.control.APController;
import cn.meldezo.app.control.activity.base.BaseSlidingMenuActivity;
import cn.meldezo.app.control.dto.UserInfoRst;
import cn.meldezo.app.model.dao.GetPersonalInfoRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;

/**
 * 我的
 */

public class PersonalActivity extends BaseSlidingMenuActivity implements
		View.OnClickListener {

	/**
	 * Intent actions the two receivers are registered for; sending either updates this screen
	 * while it exists.
	 */
	public static final String RECEIVER_LOGIN_SUCCESS = "login_success";
	public static final String RECEIVER_LOGOUT_SUCCESS = "logout_success";

	/**
	 * Code tagging the profile request so RequestHandler can match its reply.
	 */
	private static final int MSG_API_GET_USER_INFO = 1001;

	private TextView mTvTitle = null;
	private ImageView mImgNoLogin = null;// 未登录用户默认图片
	private LinearLayout mLlNoLogin = null;// 未登录页UI容器
	private LinearLayout mLlPersonalInfo1 = null;// 已登录页UI容器1
	private LinearLayout mLlPersonalInfo2 = null;// 已登录页UI容器2
	private ImageView mImgAvatar = null;// 已登录用户头像
	private TextView mTvUserName = null;// 已登录用户名
	private ImageLoader mImgLoader = null;//图片处理控件

	private LoginSuccessReceiver mLoginSuccessReceiver = null;//登陆广播实例
	private LogoutSuccessReceiver mLogoutSuccessReceiver = null;//注销广播实例

	@Override
	public void initView() {
		setContentView(R.layout.layout_personal);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mImgNoLogin = (ImageView) findViewById(R.id.img_no_login);
		mLlNoLogin = (LinearLayout) findViewById(R.id.ll_no_login);
		mLlPersonalInfo1 = (LinearLayout) findViewById(R.id.ll_personal_info_1);
		mLlPersonalInfo2 = (LinearLayout) findViewById(R.id.ll_personal_info_2);
		mImgAvatar = (ImageView) findViewById(R.id.img_avatar);
		mTvUserName = (TextView) findViewById(R.id.tv_user_name);
		((Button) findViewById(R.id.btn_login)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_regist)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_order)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_activity))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_fav)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_comment)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_setting)).setOnClickListener(this);
		// 登陆广播
		IntentFilter filter1 = new IntentFilter(RECEIVER_LOGIN_SUCCESS);
		mLoginSuccessReceiver = new LoginSuccessReceiver();
		registerReceiver(mLoginSuccessReceiver, filter1);
		// 注销广播
		IntentFilter filter2 = new IntentFilter(RECEIVER_LOGOUT_SUCCESS);
		mLogoutSuccessReceiver = new LogoutSuccessReceiver();
		registerReceiver(mLogoutSuccessReceiver, filter2);
	}

	@Override
	public void initData() {
		// true is passed for the progress flag, unlike the booking screen, which closes its dialog
		// itself.
		mApiHandler = new RequestHandler(mContext, true);
		mImgLoader = ImageLoader.getInstance();
		//获取APController中用户数据
		String userId = APController.getInstance().getLoginUserId();
		String authToken = APController.getInstance().getAuthToken();
		// A session counts as present only if the userId differs from CommonConst.DEFAULT_USER_ID
		// and the token is non-empty, so clearing the token after an auth error reads as logged
		// out on the next start.
		if (!CommonConst.DEFAULT_USER_ID.equals(userId) && StringUtil.isNotEmpty(authToken)) {
			//显示个人信息
			dispPersonalInfo();
			//请求服务端数据
			BaseRequest request = new GetPersonalInfoRequest(mContext, mApiHandler, MSG_API_GET_USER_INFO);
			request.post(getString(R.string.uics_url));
		}
	}

	@Override
	protected void onDestroy() {
		// Each receiver is unregistered only if it was created, pairing the registerReceiver calls
		// in initView.
		if(mLoginSuccessReceiver != null) unregisterReceiver(mLoginSuccessReceiver);
		if(mLogoutSuccessReceiver != null) unregisterReceiver(mLogoutSuccessReceiver);
		super.onDestroy();
	}

	/**
	 * 接收用户登陆成功广播接收器
	 */
	private class LoginSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Redraws from APController's cached profile; if no profile is cached yet, nothing
			// changes.
			dispPersonalInfo();
		}
	}

	/**
	 * 接收用户注销成功广播接收器
	 */
	private class LogoutSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets to the logged-out layout without touching APController; the auth-error branch
			// in RequestHandler makes the same view changes after also clearing the session.
			mTvTitle.setText("登录");
			mImgNoLogin.setVisibility(View.VISIBLE);
			mLlNoLogin.setVisibility(View.VISIBLE);
			mLlPersonalInfo1.setVisibility(View.GONE);
			mLlPersonalInfo2.setVisibility(View.GONE);
		}
	}

	/**
	 * 在界面上显示用户信息
	 */
	private void dispPersonalInfo() {
		UserInfoRst personalInfo = APController.getInstance().getUserInfo();
		// With no cached profile the method returns without changing any view.
		if (personalInfo != null) {
			if (StringUtil.isNotEmpty(personalInfo.headPic)) {
				// A non-null return is used at once; otherwise the default avatar shows, and the
				// callback rounds and sets any non-null bitmap it receives.
				Bitmap avatar = mImgLoader.showImage(personalInfo.headPic, mImgAvatar, new ImageLoader.ImageLoaderCallback() {
					@Override
					public void callback(Bitmap bitmap, View view) {
						if (bitmap != null) {
							((ImageView) view).setImageBitmap(ImageUtil.toRoundBitmap(bitmap));
						}
					}
				});
				if (avatar != null) {
					mImgAvatar.setImageBitmap(ImageUtil.toRoundBitmap(avatar));
				} else {
					mImgAvatar.setImageResource(R.drawable.avatar_default);
				}
			} else {
				mImgAvatar.setImageResource(R.drawable.avatar_default);
			}
			mTvUserName.setText(personalInfo.userName);
			// Title and panel visibility flip to the logged-in state, the mirror of the logout
			// receiver.
			mTvTitle.setText("我的");
			mImgNoLogin.setVisibility(View.GONE);
			mLlNoLogin.setVisibility(View.GONE);
			mLlPersonalInfo1.setVisibility(View.VISIBLE);
			mLlPersonalInfo2.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:// 跳转到登录页
			// Each entry only opens its page; nothing here checks login state.
			CommonUtil.jumpToPage(mContext, LoginActivity.class);
			break;
		case R.id.btn_regist:// 没有账户，点击进行注册
			CommonUtil.jumpToPage(mContext, RegistActivity.class);
			break;
		case R.id.ll_order:// 我的预约
			CommonUtil.jumpToPage(mContext, MyOrderActivity.class);
			break;
		case R.id.ll_activity:// 我的活动
			CommonUtil.jumpToPage(mContext, MyActivityActivity.class);
			break;
		case R.id.ll_fav:// 我的收藏
			CommonUtil.jumpToPage(mContext, MyFavActivity.class);
			break;
		case R.id.ll_comment:// 我的评论
			CommonUtil.jumpToPage(mContext, MyCommentActivity.class);
			break;
		case R.id.ll_setting:// 设置
			CommonUtil.jumpToPage(mContext, SettingActivity.class);
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private class RequestHandler extends CommonHandler {

		public RequestHandler(Context context, boolean closeProgress) {
			super(context, closeProgress);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_API_GET_USER_INFO:
				// The fresh profile replaces the cached one before redrawing, so dispPersonalInfo
				// reads the new data.
				UserInfoRst userInfoRst = (UserInfoRst) msg.obj;
				if (userInfoRst != null) {
					// 缓存用户基本信息
					APController.getInstance().setUserInfo(userInfoRst);
					// 显示个人信息
					dispPersonalInfo();
				}
				break;
			// On an auth token error the userId and token are blanked and the cached profile
			// dropped so the session reads as ended, then the logged-out panel is shown.
			case CommonConst.RESULT_CODE_AUTHTOKEN_ERROR:
				APController.getInstance().setUserId("");
				APController.getInstance().setAuthToken("");
				APController.getInstance().setUserInfo(null);
				// 清除界面数据
				mTvTitle.setText("登录");
				mImgNoLogin.setVisibility(View.VISIBLE);
				mLlNoLogin.setVisibility(View.VISIBLE);
				mLlPersonalInfo1.setVisibility(View.GONE);
				mLlPersonalInfo2.setVisibility(View.GONE);
				break;
			}
		}
	}
}
