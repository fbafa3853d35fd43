/*
 * Shows the splash screen. It records the app's version code and name, animates the logo in, and
 * then moves on to HomeActivity. With a network, a version-check request runs while a two-second
 * timer counts down. The reply stores the returned version in the application only when its code
 * differs from the installed one, and the timer's end opens the home page. Without a network a
 * toast is shown and the home page opens at once.
 */
package cn.meldezo.app.control.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.LogUtil;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.VersionParam;
import cn.meldezo.app.model.dao.GetVersionUpdateRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;

public class WelcomeActivity extends BaseActivity {
    private static final int MSG_API_CHECK_UPDATE = 1001;
    private static final int MSG_WHAT_DISP_LOGO = 1;

    private ImageView mImgLogo = null;

    /**
     * Drawing the logo is posted, not called directly, so it runs on a later pass of the main
     * looper after initData returns. dispLogo reads the logo's height for its start offset.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_DISP_LOGO:
                    dispLogo();
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private boolean mIsLoaded = false;

    private int mIntLastTime = 2000;

    @Override
    public void initView() {
        setContentView(R.layout.layout_welcome);

        mImgLogo = (ImageView) findViewById(R.id.img_logo);

        // 获取应用版本信息
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Stored as a string so RequestHandler can compare it with the versionCode the server
            // returns.
            CommonConst.getInstance().versionCode = info.versionCode + "";
            CommonConst.getInstance().versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d("取应用版本信息出错");
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        mApiHandler = new RequestHandler(mContext, true);
        mHandler.sendEmptyMessage(MSG_WHAT_DISP_LOGO);

        if (CommonUtil.isNetworkAvailable(mContext)) {
            // 异步线程-获取升级信息
            startUpdateThread();

            // Waits two seconds whatever the version reply does. The home page opens on finish
            // even if the reply has not arrived.
            final CountDownTimer timer = new CountDownTimer(2000, 1) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mIntLastTime--;
                }

                @Override
                public void onFinish() {
                    handleUpVersionCallback();
                }
            };
            timer.start();
        } else {
            AlertUtil.showToast(mContext, getString(R.string.msg_noconnection_error));
            handleUpVersionCallback();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the splash cannot be closed during the wait.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /*************************
     * API回调接口
     *********************************************************************/
    private class RequestHandler extends CommonHandler {
        public RequestHandler(Context context, boolean hasCloseProgress) {
            super(context, hasCloseProgress);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_API_CHECK_UPDATE:
                    VersionParam versionInfoRt = (VersionParam) msg.obj;
                    if (null != versionInfoRt) {
                        // 如果版本号码不同，提示升级
                        if (!CommonConst.getInstance().versionCode
                                .equals(versionInfoRt.versionCode)) {
                            mApplication.setVersionParam(versionInfoRt);
                        } else {
                            mApplication.setVersionParam(null);
                        }
                    }
                    break;
            }
        }
    }

    /*************************
     * 私有方法
     ********************************************************************/
    private void dispLogo() {
        // The true argument makes both animations share the set's interpolator, and fillAfter
        // keeps the final state once they end.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);

        TranslateAnimation translateAnimation =
                new TranslateAnimation(0, 0, mImgLogo.getHeight() + 115, 0);
        translateAnimation.setDuration(800);
        animationSet.addAnimation(translateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(800);
        animationSet.addAnimation(alphaAnimation);

        mImgLogo.setAnimation(animationSet);
        mImgLogo.setVisibility(View.VISIBLE);
    }

    /**
     * 启动更新线程
     */
    private void startUpdateThread() {
        BaseRequest request = new GetVersionUpdateRequest(mContext, mApiHandler,
                MSG_API_CHECK_UPDATE) {
            @Override
            public void onResponseFail(Exception e) {
                super.onResponseFail(e);
                // On a failed version check, the activity is finished 1.5 s later through the API
                // handler's looper.
                mApiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishActivity();
                    }
                }, 1500);
            }
        };
        request.post();
    }

    /**
     * 跳转到首页
     */
    private void handleUpVersionCallback() {
        // Reached when the timer ends, or at once when there is no network.
        CommonUtil.jumpToPage(mContext, HomeActivity.class, null, true);
    }
}
