/*
 * Password reset screen where the user enters a phone number, an SMS code and the new password
 * twice. onClick validates the input and posts either a code request or the reset request, and
 * replies return to RequestHandler by MSG_API_* tag. A non-empty code reply starts the same
 * one-second countdown used at registration, which keeps the resend link disabled until it ends. A
 * reset reply shows a success toast and closes the screen.
 */
package cn.meldezo.app.control.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.model.dao.GetCheckCodeRequest;
import cn.meldezo.app.model.dao.ResetPwdRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;

/**
 * desc: 重置密码
 */
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tags for the two requests posted here; RequestHandler switches on them.
     */
    private static final int MSG_API_GET_CHECK_CODE = 1001;
    private static final int MSG_API_RESET_PWD = 1002;
    private static final int MSG_WHAT_COUNTDOWN = 1;
    /**
     * The first tick shows 60 and the last shows 0, then the link resets, about 61 seconds after
     * the first tick.
     */
    private static final int COUNT_TIME = 61;
    private EditText mEtPhoneNum = null;
    private EditText mEtVerifyCode = null;
    private TextView mTvVerifyCode = null;
    private EditText mEtPassword = null;
    private EditText mEtCfmPwd = null;
    /**
     * Drives the resend countdown; it is created in initData and cleared of pending ticks in
     * onDestroy.
     */
    private Handler mCountdownHandler = null;

    @Override public void initView() {
        setContentView(R.layout.layout_reset_pwd);
        LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        Button btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        Button btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        mTvVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
        mTvVerifyCode.setOnClickListener(this);
        mEtPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        mEtVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtCfmPwd = (EditText) findViewById(R.id.et_cfm_pwd);
    }

    @Override protected void onDestroy() {
        // A countdown still running would keep ticking on this closed screen.
        if (mCountdownHandler != null) {
            mCountdownHandler.removeMessages(MSG_WHAT_COUNTDOWN);
        }
        super.onDestroy();
    }

    @Override public void initData() {
        // Replies to both requests posted from this screen arrive on this handler.
        mApiHandler = new RequestHandler(mContext, true);
        mCountdownHandler = new Handler() {
            // The counter persists across countdowns and goes back to COUNT_TIME only when one
            // finishes.
            int cnt = COUNT_TIME;

            @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WHAT_COUNTDOWN:
                        // Decrementing first means 61 shows as 60. After 0 one more tick runs; it
                        // reaches -1 and takes the else branch, which at once overwrites the (-1)
                        // text.
                        cnt--;
                        // A disabled view takes no taps, so no new code can be requested while the
                        // countdown runs.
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
            // Unlike registration, the code is checked before the passwords. The first failure
            // shows a toast, focuses its field and returns.
            case R.id.btn_ok: {
                String phoneNum = mEtPhoneNum.getText().toString().trim();
                String verifyCode = mEtVerifyCode.getText().toString().trim();
                String password = mEtPassword.getText().toString().trim();
                String cfmPwd = mEtCfmPwd.getText().toString().trim();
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
                if (StringUtil.isEmpty(verifyCode)) {
                    AlertUtil.showToast(mContext, "请输入验证码");
                    mEtVerifyCode.requestFocus();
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
                // Compared only after both passwords have passed the format check; on a mismatch,
                // focus goes to the first password field.
                if (!password.equals(cfmPwd)) {
                    AlertUtil.showToast(mContext, "两次密码不一致");
                    mEtPassword.requestFocus();
                    return;
                }

                // The argument order here is phone, code, password; the reply arrives tagged
                // MSG_API_RESET_PWD.
                BaseRequest request = new ResetPwdRequest(mContext,
                                                          mApiHandler, MSG_API_RESET_PWD,
                                                          phoneNum, verifyCode, password);
                request.post(getString(R.string.uics_url));
            }
            break;
            // Only the phone number is checked before a code is requested.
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

                // The fixed argument "2" is passed as is, where registration passes "0".
                BaseRequest request = new GetCheckCodeRequest(mContext,
                                                              mApiHandler, MSG_API_GET_CHECK_CODE,
                                                              phoneNum, "2");
                request.post(getString(R.string.uics_url));
            }
            break;
            default:
                break;
        }
    }

    /**
     * Routes replies by msg.what; for a code reply, msg.obj holds a String.
     */
    private class RequestHandler extends CommonHandler {
        public RequestHandler(Context context, boolean hasCloseProgress) {
            super(context, hasCloseProgress);
        }

        @Override public void handleMessage(Message msg) {
            // The base handling runs before the branches below.
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_API_GET_CHECK_CODE: { // 获取验证码
                    String verifyCode = (String) msg.obj;
                    // A null or empty result starts no countdown, so the link stays enabled for
                    // another try.
                    if (StringUtil.isNotEmpty(verifyCode)) {
                        mCountdownHandler.sendEmptyMessage(MSG_WHAT_COUNTDOWN);
                        AlertUtil.showToast(mContext, "短信验证已发送，请注意查收");
                    }
                }
                break;
                // Any reply with this tag is treated as success; msg.obj is not read.
                case MSG_API_RESET_PWD: // 重设密码
                    AlertUtil.showToast(mContext, "密码重置成功");
                    finishActivity();
                    break;
                default:
                    break;
            }
        }
    }
}
