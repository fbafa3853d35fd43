/*
 * Lets a user book the house passed in the launching intent: step 1 collects a contact name and
 * phone number, plus an SMS code when no user is cached, and step 2 replaces it once the booking
 * reply arrives. initData prefills the form from the cached user or builds the resend countdown,
 * and onClick validates input and posts requests. RequestHandler receives each reply: a booking
 * result stores the returned userId and authToken, then a profile request follows and its result
 * is cached.
 */
package cn.meldezo.app.control.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.control.APController;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.HouseItemDto;
import cn.meldezo.app.control.dto.LoginRst;
import cn.meldezo.app.control.dto.UserInfoRst;
import cn.meldezo.app.model.dao.GetCheckCodeRequest;
import cn.meldezo.app.model.dao.GetPersonalInfoRequest;
import cn.meldezo.app.model.dao.SubmitSignUpRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;

/**
 * 预约页面
 */

public class OrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for the three requests; RequestHandler switches on them to tell which reply
	 * arrived.
	 */
	private static final int MSG_API_GET_CHECK_CODE = 1001;
	private static final int MSG_API_SUBMIT = 1002;// 提交预约
	private static final int MSG_API_GET_USER_INFO = 1003;

	/**
	 * Countdown ticks are posted to mCountdownHandler with this code; COUNT_TIME is one above the
	 * seconds shown because each tick decrements before displaying, so the first tick shows 60.
	 */
	private static final int MSG_WHAT_COUNTDOWN = 1;
	private static final int COUNT_TIME = 61;// 60秒读秒

	private LinearLayout mLlStep1 = null;
	private LinearLayout mLlStep2 = null;

	private EditText mEtUserName = null;// 联系人姓名
	private EditText mEtPhoneNum = null;// 手机号码
	private LinearLayout mLlCheckCode = null;
	private EditText mEtCheckCode = null;// 验证码
	private Button mBtnGetCheckCode = null;// 获取验证码

	/**
	 * Created in initData only when no cached user info exists; otherwise it stays null.
	 */
	private Handler mCountdownHandler = null;
	/**
	 * Read from the intent's "house_info" extra; its houseCode is sent with the booking.
	 */
	private HouseItemDto mHouseItemDto = null;// 房源信息

	@Override
	public void initView() {
		setContentView(R.layout.layout_order);
		((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_close)).setOnClickListener(this);
		mLlStep1 = (LinearLayout) findViewById(R.id.ll_step_1);
		mLlStep2 = (LinearLayout) findViewById(R.id.ll_step_2);
		mEtUserName = (EditText) findViewById(R.id.et_user_name);
		mEtPhoneNum = (EditText) findViewById(R.id.et_phone_num);
		mLlCheckCode = (LinearLayout) findViewById(R.id.ll_check_code);
		mEtCheckCode = (EditText) findViewById(R.id.et_check_code);
		mBtnGetCheckCode = (Button) findViewById(R.id.btn_get_check_code);
		mBtnGetCheckCode.setOnClickListener(this);
		((Button) findViewById(R.id.btn_submit)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_go)).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// A countdown still running would keep ticking on this closed screen.
		if (mCountdownHandler != null) {
			mCountdownHandler.removeMessages(MSG_WHAT_COUNTDOWN);
		}
		super.onDestroy();
	}

	@Override
	public void initData() {
		// false is passed for the progress flag; the submit chain closes its progress dialog
		// itself in the user-info reply.
		mApiHandler = new RequestHandler(mContext, false);
		// 联系人姓名、手机号码处理
		UserInfoRst userInfo = mApplication.getUserInfo();
		// A known user books under the stored phone number: the field is locked and the SMS code
		// row hidden, which also makes the submit check skip the code.
		if (userInfo != null) {
			mEtUserName.setText(userInfo.userName);
			mEtUserName.setSelection(userInfo.userName.length());
			mEtPhoneNum.setText(userInfo.telenetNum);
			mEtPhoneNum.setEnabled(false);
			mLlCheckCode.setVisibility(View.GONE);
		} else {
			mEtPhoneNum.setEnabled(true);
			mLlCheckCode.setVisibility(View.VISIBLE);
			mCountdownHandler = new Handler() {
				// cnt persists across ticks. Trace: 61 becomes 60 on the first tick and is shown,
				// ticks repeat every 1000 ms down to 0, and the tick that reaches -1 resets it to
				// 61, re-enables the button and restores its label.
				int cnt = COUNT_TIME;

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_WHAT_COUNTDOWN:
						cnt--;
						mBtnGetCheckCode.setEnabled(false);
						mBtnGetCheckCode
								.setText(Html
										.fromHtml(String
												.format("<FONT color=\"#888888\">重新发送  </FONT>  <FONT color=\"#ff4645\">%s</FONT>",
														cnt)));
						if (cnt >= 0) {
							mCountdownHandler.sendEmptyMessageDelayed(
									MSG_WHAT_COUNTDOWN, 1000);
						} else {
							cnt = COUNT_TIME;
							mBtnGetCheckCode.setEnabled(true);
							mBtnGetCheckCode.setText("获取短信验证码");
						}
						break;
					}
					super.handleMessage(msg);
				}
			};
		}
		// 房源信息处理
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.containsKey("house_info")) {
			mHouseItemDto = (HouseItemDto) bundle.getSerializable("house_info");
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Swaps in a slide-to-bottom exit animation after finishing.
		this.overridePendingTransition(0, R.anim.slide_bottom_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
		case R.id.ll_close:
			finishActivity();
			break;
		case R.id.btn_get_check_code:
			// The phone is checked for empty, then for format, before a code is requested; each
			// failure shows a toast, focuses the field and breaks out of the switch.
			String phoneNum = mEtPhoneNum.getText().toString().trim();
			if (StringUtil.isEmpty(phoneNum)) {
				AlertUtil.showToast(mContext, "请输入手机号码");
				mEtPhoneNum.requestFocus();
				break;
			}
			if (!StringUtil.isPhoneNum(phoneNum)) {
				AlertUtil.showToast(mContext, "请输入正确的手机号码");
				mEtPhoneNum.requestFocus();
				break;
			}
			// 获取短信验证码
			BaseRequest request1 = new GetCheckCodeRequest(mContext, mApiHandler, MSG_API_GET_CHECK_CODE, phoneNum, "4");
			// The countdown starts only when the reply carries a non-empty string.
			request1.post(getString(R.string.uics_url));
			break;
		case R.id.btn_submit:
			String userName = mEtUserName.getText().toString().trim();
			// Reuses phoneNum declared in the previous case, since switch cases share one scope.
			phoneNum = mEtPhoneNum.getText().toString().trim();
			String valiCode = mEtCheckCode.getText().toString().trim();
			if (StringUtil.isEmpty(userName)) {
				AlertUtil.showToast(mContext, "请输入联系人");
				mEtUserName.requestFocus();
				break;
			}
			if (StringUtil.isEmpty(phoneNum)) {
				AlertUtil.showToast(mContext, "请输入手机号码");
				mEtPhoneNum.requestFocus();
				break;
			}
			if (!StringUtil.isPhoneNum(phoneNum)) {
				AlertUtil.showToast(mContext, "请输入正确的手机号码");
				mEtPhoneNum.requestFocus();
				break;
			}
			// The code is required only while its row is visible, that is when no user was cached
			// at startup; otherwise valiCode may be empty and is sent as is.
			if (mLlCheckCode.getVisibility() == View.VISIBLE
					&& StringUtil.isEmpty(valiCode)) {
				AlertUtil.showToast(mContext, "请输入短信验证码");
				mEtCheckCode.requestFocus();
				break;
			}
			// 收起输入框键盘
			CommonUtil.hideKeyboard(mEtUserName);
			CommonUtil.hideKeyboard(mEtPhoneNum);
			CommonUtil.hideKeyboard(mEtCheckCode);
			// 提交预约
			showProgressDialog();
			BaseRequest request2 = new SubmitSignUpRequest(mContext, mApiHandler, MSG_API_SUBMIT,
					userName, phoneNum, valiCode, "", "", mHouseItemDto.houseCode, "", "", "", "", "");
			request2.post(getString(R.string.uics_url));
			break;
		case R.id.btn_go:
			// Opens the booking list and closes this screen so going back does not return to the
			// finished form.
			CommonUtil.jumpToPage(mContext, MyOrderActivity.class);
			finishActivity();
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
			case MSG_API_GET_CHECK_CODE:
				String retVal = (String) msg.obj;
				// A null or empty reply starts no countdown and leaves the button enabled.
				if (StringUtil.isNotEmpty(retVal)) {
					// 启动读秒
					mCountdownHandler.sendEmptyMessage(MSG_WHAT_COUNTDOWN);
					// 提示短信已发送
					AlertUtil.showToast(mContext, "短信验证已发送，请注意查收");
				}
				break;
			case MSG_API_SUBMIT:
				// A non-null result switches the screen to step 2 and supplies the userId and
				// authToken that are stored in APController before the profile request is posted.
				LoginRst loginRst = (LoginRst) msg.obj;
				if (loginRst != null) {
					// 显示步骤2提示
					mLlStep1.setVisibility(View.GONE);
					mLlStep2.setVisibility(View.VISIBLE);
					// 控制中心缓存userId & authToken
					APController.getInstance().setUserId(loginRst.userId);
					APController.getInstance().setAuthToken(loginRst.authToken);
					// 获取用户信息
					BaseRequest request = new GetPersonalInfoRequest(mContext, mApiHandler, MSG_API_GET_USER_INFO);
					request.post(getString(R.string.uics_url));
				}
				break;
			case MSG_API_GET_USER_INFO:
				// Closed before the null check so the dialog ends whether or not profile data came
				// back.
				closeProgressDialog();//验证码登陆需要关闭进度框
				UserInfoRst userInfoRst = (UserInfoRst) msg.obj;
				if (userInfoRst != null) {
					// 缓存用户基本信息
					APController.getInstance().setUserInfo(userInfoRst);
				}
				break;
			}
		}
	}
}
