/*
 * Registration screen where the user enters a phone number, a password twice and an SMS code, then
 * accepts the service agreement. onClick validates the input and posts requests, and each reply
 * comes back to RequestHandler tagged with one of the MSG_API_* codes. A non-empty code reply
 * starts a one-second countdown on mCountdownHandler, which keeps the resend link disabled until
 * it ends. A registration reply stores the returned user id and token and fetches the profile;
 * when the profile arrives, the screen broadcasts login success and closes. Both handlers write to
 * views looked up in initView.
 */
package cn.meldezo.app.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.control.APController;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.RegistRst;
import cn.meldezo.app.control.dto.UserInfoRst;
import cn.meldezo.app.model.dao.GetCheckCodeRequest;
import cn.meldezo.app.model.dao.GetPersonalInfoRequest;
import cn.meldezo.app.model.dao.RegistRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;
import cn.meldezo.app.view.webview.WebViewActivity;

/**
 * desc: 注册页
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request tags passed into each request and matched in RequestHandler to tell which call a
     * reply belongs to.
     */
    private static final int MSG_API_GET_CHECK_CODE = 1001;
    private static final int MSG_API_REGIST = 1002;
    private static final int MSG_API_GET_USER_INFO = 1003;
    /**
     * Tick code, used only on mCountdownHandler.
     */
    private static final int MSG_WHAT_COUNTDOWN = 1;
    /**
     * Countdown start value; because each tick decrements before it displays, the link shows 60
     * down to 0 and re-enables about 61 seconds after the first tick.
     */
    private static final int COUNT_TIME = 61;
    private EditText mEtPhoneNum = null;
    private EditText mEtPassword = null;
    private EditText mEtCfmPwd = null;
    private EditText mEtVerifyCode = null;
    private TextView mTvVerifyCode = null;
    private CheckBox mChkAccept = null;

    /**
     * Drives the resend countdown; it is created in initData, and its pending ticks are removed in
     * onDestroy.
     */
    private Handler mCountdownHandler = null;

    @Override public void initView() {
        setContentView(R.layout.layout_regist);
        mChkAccept = (CheckBox) findViewById(R.id.chk_accept);
        TextView tvAccept = (TextView) findViewById(R.id.tv_accept);
        // Underlines the agreement link text.
        tvAccept.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvAccept.getPaint().setAntiAlias(true);
        tvAccept.setOnClickListener(this);
        mEtPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtCfmPwd = (EditText) findViewById(R.id.et_cfm_pwd);
        mEtVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        mTvVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
        mTvVerifyCode.setOnClickListener(this);
        Button btnRegist = (Button) findViewById(R.id.btn_regist);
        btnRegist.setOnClickListener(this);
    }

    @Override protected void onDestroy() {
        // A countdown still running would keep ticking on this closed screen.
        if (mCountdownHandler != null) {
            mCountdownHandler.removeMessages(MSG_WHAT_COUNTDOWN);
        }
        super.onDestroy();
    }

    @Override public void initData() {
        // Replies to every request posted from this screen arrive on this handler.
        mApiHandler = new RequestHandler(mContext, true);
        mCountdownHandler = new Handler() {
            // The counter lives in the handler and persists between countdowns; it is set back to
            // COUNT_TIME only when a countdown finishes, so the next run again starts from 61.
            int cnt = COUNT_TIME;

            @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WHAT_COUNTDOWN:
                        // Decrementing first means the start value 61 shows as 60 on the first
                        // tick. At 0 one more tick is still scheduled; that tick drops the counter
                        // to -1, takes the else branch and at once replaces the (-1) text.
                        cnt--;
                        // A disabled view takes no taps, so the link cannot be used again until
                        // the countdown ends.
                        mTvVerifyCode.setEnabled(false);
                        mTvVerifyCode.setText(Html.fromHtml(
                                                  String.format("重新发送(%s)", cnt)));
                        if (cnt >= 0) {
                            mCountdownHandler.sendEmptyMessageDelayed(MSG_WHAT_COUNTDOWN, 1000);
                        } else {
                            cnt = COUNT_TIME;
                            mTvVerifyCode.setEnabled(true);
                            mTvVerifyCode.setText("验证码");
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finishActivity();
                break;
            // Checks run in a fixed order and stop at the first failure, which shows a toast and
            // focuses the offending field; the agreement check comes last and moves no focus.
            case R.id.btn_regist: {
                String phoneNum = mEtPhoneNum.getText().toString().trim();
                String password = mEtPassword.getText().toString().trim();
                String cfmPwd = mEtCfmPwd.getText().toString().trim();
                String verifyCode = mEtVerifyCode.getText().toString().trim();
                if (StringUtil.isEmpty(phoneNum)) {
                    AlertUtil.showToast(mContext, "请输入手机号码");
                    mEtPhoneNum.requestFocus();
                    return;
                }
                if (!StringUtil.isPhoneNum(phoneNum)) {
                    AlertUtil.showToast(mContext, "请输入正确的手机号码");
                    mEtPhoneNum.requestFocus();
                    return;
                }
                if (StringUtil.isEmpty(password)) {
                    AlertUtil.showToast(mContext, "请输入密码");
                    mEtPassword.requestFocus();
                    return;
                }
                if (!StringUtil.isPasswordCorrect(password)) {
                    AlertUtil.showToast(mContext, "密码只能是6-16位的数字，字母或下划线");
                    mEtPassword.requestFocus();
                    return;
                }
                if (StringUtil.isEmpty(cfmPwd)) {
                    AlertUtil.showToast(mContext, "请输入确认密码");
                    mEtCfmPwd.requestFocus();
                    return;
                }
                if (!StringUtil.isPasswordCorrect(cfmPwd)) {
                    AlertUtil.showToast(mContext, "密码只能是6-16位的数字，字母或下划线");
                    mEtCfmPwd.requestFocus();
                    return;
                }
                if (StringUtil.isEmpty(verifyCode)) {
                    AlertUtil.showToast(mContext, "请输入验证码");
                    mEtVerifyCode.requestFocus();
                    return;
                }
                // The two passwords are compared only after both have passed the format check; on
                // a mismatch, focus goes to the first password field.
                if (!password.equals(cfmPwd)) {
                    AlertUtil.showToast(mContext, "两次密码不一致");
                    mEtPassword.requestFocus();
                    return;
                }
                if (!mChkAccept.isChecked()) {
                    AlertUtil.showToast(mContext, "请阅读并同意服务协议");
                    return;
                }

                // Sends the trimmed phone number, password and code; the reply comes back tagged
                // MSG_API_REGIST.
                BaseRequest request = new RegistRequest(mContext,
                                                        mApiHandler, MSG_API_REGIST,
                                                        phoneNum, password, verifyCode);
                request.post(getString(R.string.uics_url));
            }
            break;
            // Only the phone number is validated before a code is requested, and the countdown
            // starts only after a non-empty reply.
            case R.id.tv_get_verify_code: {
                String phoneNum = mEtPhoneNum.getText().toString().trim();
                if (StringUtil.isEmpty(phoneNum)) {
                    AlertUtil.showToast(mContext, "请输入手机号码");
                    mEtPhoneNum.requestFocus();
                    return;
                }
                if (!StringUtil.isPhoneNum(phoneNum)) {
                    AlertUtil.showToast(mContext, "请输入正确的手机号码");
                    mEtPhoneNum.requestFocus();
                    return;
                }

                // The fixed argument "0" is passed as is; the reset screen passes "2" to the same
                // request type.
                BaseRequest request = new GetCheckCodeRequest(mContext,
                                                              mApiHandler, MSG_API_GET_CHECK_CODE,
                                                              phoneNum, "0");
                request.post(getString(R.string.uics_url));
            }
            break;
            // Opens the agreement in WebViewActivity, passing its title and URL in a Bundle.
            case R.id.tv_accept: {
                Bundle bundle = new Bundle();
                bundle.putString("title", "云栖屋服务协议");
                bundle.putString("url", getString(R.string.service_proxy_url));
                CommonUtil.jumpToPage(mContext, WebViewActivity.class, bundle, false);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Receives API replies: msg.what is the tag given to the request, and msg.obj is its result,
     * whose type depends on the tag.
     */
    private class RequestHandler extends CommonHandler {
        public RequestHandler(Context context, boolean hasCloseProgress) {
            super(context, hasCloseProgress);
        }

        @Override public void handleMessage(Message msg) {
            // The base handling runs before any branch below acts on the result.
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_API_GET_CHECK_CODE: { // 获取验证码
                    String verifyCode = (String) msg.obj;
                    // A null or empty result starts no countdown and leaves the link enabled.
                    if (StringUtil.isNotEmpty(verifyCode)) {
                        mCountdownHandler.sendEmptyMessage(MSG_WHAT_COUNTDOWN);
                        AlertUtil.showToast(mContext, "短信验证已发送，请注意查收");
                    }
                }
                break;
                case MSG_API_REGIST: { // 注册成功,自动登录并获取用户信息
                    RegistRst rst = (RegistRst) msg.obj;
                    // The id and token are stored before the profile request is sent, so they stay
                    // set even if that request yields nothing and the screen stays open.
                    if (rst != null) {
                        APController.getInstance().setUserId(rst.userId);
                        APController.getInstance().setAuthToken(rst.authToken);
                        BaseRequest request = new GetPersonalInfoRequest(mContext,
                                mApiHandler, MSG_API_GET_USER_INFO);
                        request.post(getString(R.string.uics_url));
                    }
                }
                break;
                case MSG_API_GET_USER_INFO: {
                    UserInfoRst userInfoRst = (UserInfoRst) msg.obj;
                    // The screen closes only once the profile has arrived and been stored; the
                    // broadcast action constant comes from PersonalActivity.
                    if (userInfoRst != null) {
                        APController.getInstance().setUserInfo(userInfoRst);
                        //发自定义广播接收登录成功事件
                        Intent intent = new Intent(PersonalActivity.RECEIVER_LOGIN_SUCCESS);
                        sendBroadcast(intent);
                        finishActivity();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }
}
