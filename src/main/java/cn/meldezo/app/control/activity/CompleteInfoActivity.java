/*
 * Lets the logged-in user edit a nickname, phone, sex, age, address and QQ number, prefilled from
 * the user info cached in the application. Submitting checks the nickname, shows a progress dialog
 * and posts the fields to the uics_url endpoint. When the handler gets the submit result, it sends
 * a second request for fresh personal info. That reply is stored in APController, a success toast
 * is shown, and the login-success action is broadcast. Sex is held as a code in the tag of the sex
 * TextView, and its shown label is kept in step with the code.
 */
package cn.meldezo.app.control.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.AlertUtil.OnAlertSelectId;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.control.APController;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.UserInfoRst;
import cn.meldezo.app.model.dao.CompleteInfoRequest;
import cn.meldezo.app.model.dao.GetPersonalInfoRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;

public class CompleteInfoActivity extends BaseActivity implements OnClickListener {
	private static final int MSG_API_SUBMIT = 1001;
	private static final int MSG_API_GET_USER_INFO = 1002;

	private EditText mEtNickName = null;
	private EditText mTvPhoneNum = null;
	/**
	 * The tag holds the sex code (CommonConst.SEX_MALE or SEX_FEMALE), and the text holds its
	 * display label.
	 */
	private TextView mTvSex = null;
	private EditText mEtAge = null;
	private EditText mEtAddress = null;
	private EditText mEtQQ = null;

	@Override
	public void initView() {
		setContentView(R.layout.layout_complete_info);

		((LinearLayout) findViewById(R.id.ll_sex)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_ok)).setOnClickListener(this);

		mEtNickName = (EditText) findViewById(R.id.et_nick_name);
		mTvPhoneNum = (EditText) findViewById(R.id.tv_phone_num);
		mTvSex = (TextView) findViewById(R.id.tv_sex);
		mEtAge = (EditText) findViewById(R.id.et_age);
		mEtAddress = (EditText) findViewById(R.id.et_address);
		mEtQQ = (EditText) findViewById(R.id.et_qq);
	}

	@Override
	public void initData() {
		// The progress dialog opened on submit is closed in this handler only when the second,
		// user-info reply arrives.
		mApiHandler = new RequestHandler(mContext, false);

		UserInfoRst userInfoRst = mApplication.getUserInfo();
		if (userInfoRst != null) {
			mEtNickName.setText(userInfoRst.userName);
			// Moves the cursor to the end of the prefilled nickname.
			mEtNickName.setSelection(userInfoRst.userName.length());
			mTvPhoneNum.setText(userInfoRst.telenetNum);
			mTvSex.setTag(userInfoRst.userSex);
			// Any code other than SEX_FEMALE, null included, shows the male label.
			String sex = "男";
			if (CommonConst.SEX_FEMALE.equals(userInfoRst.userSex)) {
				sex = "女";
			}
			mTvSex.setText(sex);
			mEtAge.setText(userInfoRst.userAge);
			mEtAddress.setText(userInfoRst.address);
			mEtQQ.setText(userInfoRst.qq);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finishActivity();
			break;

		case R.id.ll_ok:
			String nickName = mEtNickName.getText().toString().trim();
			// Sends the code stored in the tag, not the displayed label.
			String sex = mTvSex.getTag().toString();
			String age = mEtAge.getText().toString().trim();
			String address = mEtAddress.getText().toString().trim();
			String qq = mEtQQ.getText().toString().trim();

			// Only the nickname is required; the other fields may be sent empty.
			if (StringUtil.isEmpty(nickName)) {
				AlertUtil.showToast(mContext, "请输入昵称");
				mEtNickName.requestFocus();
				return;
			}

			CommonUtil.hideKeyboard(mEtNickName);
			CommonUtil.hideKeyboard(mEtAge);
			CommonUtil.hideKeyboard(mEtAddress);
			CommonUtil.hideKeyboard(mEtQQ);
			// The dialog stays open across both chained requests until the user-info reply closes
			// it.
			showProgressDialog();
			BaseRequest request = new CompleteInfoRequest(mContext,
					mApiHandler, MSG_API_SUBMIT,
					nickName, sex, age, address, qq);
			request.post(getString(R.string.uics_url));
			break;

		case R.id.ll_sex:
			// The choices come from arr_sex_type; index 0 sets male, index 1 sets female, and any
			// other index leaves both tag and label unchanged.
			AlertUtil.showAlertNoTitle(mContext,
					getResources().getStringArray(R.array.arr_sex_type),
					new OnAlertSelectId() {

						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							case 0:
								mTvSex.setTag(CommonConst.SEX_MALE);
								mTvSex.setText("男");
								break;

							case 1:
								mTvSex.setTag(CommonConst.SEX_FEMALE);
								mTvSex.setText("女");
								break;
							}
						}
					});

			break;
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
			case MSG_API_SUBMIT:
				// The submit reply itself is not read; reloading the profile brings the cached
				// user info up to date with the server.
				BaseRequest request = new GetPersonalInfoRequest(mContext,
						mApiHandler, MSG_API_GET_USER_INFO);
				request.post(getString(R.string.uics_url));
				break;
			case MSG_API_GET_USER_INFO:
				closeProgressDialog();
				UserInfoRst userInfoRst = (UserInfoRst) msg.obj;
				// If the reply is null the dialog still closes, but no toast appears and no
				// broadcast is sent.
				if (userInfoRst != null) {
					APController.getInstance().setUserInfo(userInfoRst);
					AlertUtil.showToast(mContext, "完善资料提交成功");
					// Tells the personal screen, through its login-success action, to show the
					// updated profile.
					Intent intent = new Intent(PersonalActivity.RECEIVER_LOGIN_SUCCESS);
					sendBroadcast(intent);
				}
				break;
			}
		}
	}
}
