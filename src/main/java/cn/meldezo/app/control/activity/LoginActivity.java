/*
 * Signs a user in with a phone number and password through two chained requests, then announces
 * success by broadcast and closes. onClick validates the fields and posts LoginRequest.
 * RequestHandler receives that result under MSG_API_LOGIN, stores the user id and auth token in
 * the APController singleton, and posts GetPersonalInfoRequest. Its result arrives under
 * MSG_API_GET_USER_INFO and is stored as the user info; then the
 * PersonalActivity.RECEIVER_LOGIN_SUCCESS broadcast is sent and the page finishes. Both requests
 * share mApiHandler and are posted to the address in R.string.uics_url.
 */
package cn.meldezo.app.control.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.control.APController;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.LoginRst;
import cn.meldezo.app.control.dto.UserInfoRst;
import cn.meldezo.app.model.dao.GetPersonalInfoRequest;
import cn.meldezo.app.model.dao.LoginRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;

/**
 * 登入页面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    
    //---------------------------------------背景
    /**
     * 请求类型 登入
     */
    private static final int MSG_API_LOGIN = 1001;
    
    /**
     * 请求类型 获取用户信息
     */
    private static final int MSG_API_GET_USER_INFO = 1002;
    
    //---------------------------------------数据
    
    /**
     * 手机号码
     */
    private EditText mEtPhoneNum = null;
    
    /**
     * 密码
     */
    private EditText mEtPassword = null;
    
    //---------------------------------------初始化逻辑（】
    /**
     * 初始化视图
     */
    @Override
    public void initView() {

        setContentView(R.layout.layout_login);
        
        LinearLayout llBack = (LinearLayout) this.findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        
        Button btnLogin = (Button) this.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        
        TextView tvRegist = (TextView) this.findViewById(R.id.tv_regist);
        tvRegist.setOnClickListener(this);
        
        TextView tvResetPwd = (TextView) this.findViewById(R.id.tv_reset_pwd);
        tvResetPwd.setOnClickListener(this);
        
        this.mEtPhoneNum = (EditText) this.findViewById(R.id.et_phone_num);
        this.mEtPassword = (EditText) this.findViewById(R.id.et_password);
        
    }
    
    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        
        // The handler must be set before any button press, since the login request is built with
        // mApiHandler.
        mApiHandler = new RequestHandler(mContext, true);
        
    }
    
    /**
     * Overriding finish means every close of this page, including the one after a successful
     * login, plays slide_bottom_out as the exit animation, with 0 meaning no enter animation.
     */
    @Override
    public void finish() {
        
        super.finish();
        this.overridePendingTransition(0, R.anim.slide_bottom_out);
        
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
            case R.id.btn_login:
                // Both inputs are trimmed, so a field holding only spaces counts as empty.
                String phoneNum = this.mEtPhoneNum.getText().toString().trim();
                String password = this.mEtPassword.getText().toString().trim();
                
                // The checks run in order and stop at the first failure: empty phone, then a phone
                // that fails StringUtil.isPhoneNum, then empty password. Each failure shows a
                // toast, focuses the field and breaks out before any request is built.
                if (StringUtil.isEmpty(phoneNum)) {
                    AlertUtil.showToast(this.mContext, "请输入手机号码");
                    this.mEtPhoneNum.requestFocus();
                    break;
                } else if (!StringUtil.isPhoneNum(phoneNum)) {
                    AlertUtil.showToast(this.mContext, "请输入正确的手机号码");
                    this.mEtPhoneNum.requestFocus();
                    break;
                } else if (StringUtil.isEmpty(password)) {
                    AlertUtil.showToast(this.mContext, "请输入密码");
                    this.mEtPassword.requestFocus();
                    break;
                }
                // Reached only when all three checks pass; the request is posted to the
                // R.string.uics_url address rather than through the no-argument post().
                LoginRequest request = new LoginRequest(this.mContext, this.mApiHandler, MSG_API_LOGIN, phoneNum, password);
                request.post(getString(R.string.uics_url));
                break;
            case R.id.tv_regist:
                CommonUtil.jumpToPage(this.mContext, RegistActivity.class, null, true);
                break;
            case R.id.tv_reset_pwd:
                CommonUtil.jumpToPage(this.mContext, ResetPwdActivity.class);
                break;
            default:
                break;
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
                case MSG_API_LOGIN:
                    // A null LoginRst ends the chain here: nothing is stored, no second request is
                    // sent and the page stays open.
                    LoginRst loginRst = (LoginRst) msg.obj;
                    if (loginRst != null) {
                        // The id and token are stored before the follow-up request is built, and
                        // GetPersonalInfoRequest is given neither of them as an argument.
                        APController.getInstance().setUserId(loginRst.userId);
                        APController.getInstance().setAuthToken(loginRst.authToken);
                        
                        // The follow-up reuses the same handler with a different what-code, so its
                        // reply comes back into this switch under MSG_API_GET_USER_INFO.
                        BaseRequest request = new GetPersonalInfoRequest(LoginActivity.this.mContext, LoginActivity.this.mApiHandler, MSG_API_GET_USER_INFO);
                        request.post(getString(R.string.uics_url));
                    }
                    break;
                case MSG_API_GET_USER_INFO:
                    UserInfoRst userInfoRst = (UserInfoRst) msg.obj;
                    if (userInfoRst != null) {
                        // The user info is stored before the broadcast, so a receiver of
                        // RECEIVER_LOGIN_SUCCESS can already read it from APController. A null
                        // result skips storing, broadcasting and closing.
                        APController.getInstance().setUserInfo(userInfoRst);
                        Intent intent = new Intent(PersonalActivity.RECEIVER_LOGIN_SUCCESS);
                        LoginActivity.this.sendBroadcast(intent);
                        LoginActivity.this.finishActivity();
                    }
                    break;
                
                default:
                    break;
                    
            }
            
        }
        
    }
}
