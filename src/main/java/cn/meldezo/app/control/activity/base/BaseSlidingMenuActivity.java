/*
 * Base for screens with a right-hand slide-out menu: onCreate stores context and application, then
 * runs initView, initSidebar and initData in that order. The SlidingMenu is attached to the whole
 * window; opening it fades in a cover view and closing it fades it out. Back first closes an open
 * menu. On HomeActivity it then needs a second press within two seconds to clear caches, close the
 * HTTP client and kill the process. On other screens it finishes. One progress dialog is tracked
 * at a time, and cancelling it cancels HTTP requests.
 */
package cn.meldezo.app.control.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.cache.ImageLoader;
import cn.meldezo.app.common.http.HttpClientManager;
import cn.meldezo.app.common.http.HttpUtil;
import cn.meldezo.app.control.APController;
import cn.meldezo.app.control.activity.HomeActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 概要：基础SlidingMenuActivity<br>
 * <p>
 * <p>
 */
public abstract class BaseSlidingMenuActivity extends Activity {

    /** 对话框 */
    public Dialog         mDialog         = null;
    /** Handler */
    protected Handler      mApiHandler;
    /** 进度对话框 */
    private ProgressDialog mDialogProgress = null;
    /** Context */
    public Context       mContext;
    /** Application */
    public APController  mApplication;
    /** 退出时间 */
    private long         exitTime        = 0;
    /** 遮罩 */
    private LinearLayout mLlCover        = null;
    /** 左右隐藏式菜单：核心类 */
    private SlidingMenu  mMenu           = null;
    /** 左右隐藏式菜单：触发 */
    private View mClickRight     = null;

    /** init widget */
    public abstract void initView();

    /** init data */
    public abstract void initData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        mApplication = (APController)getApplication();

        initView();

        // Runs after initView because it finds ll_menu and ll_cover by id, which only works once
        // the subclass has set its content view.
        initSidebar();

        initData();
    }

    /**
     * void<br>
     * 初始化侧栏<br>
     */
    private void initSidebar() {
        // Either lookup returns null when the layout lacks that id; the listeners below check for
        // null before using the views.
        mClickRight = findViewById(R.id.ll_menu);
        mLlCover = (LinearLayout) findViewById(R.id.ll_cover);

        // configure the SlidingMenu
        mMenu = new SlidingMenu(this);
        // 设置右边侧滑菜单
        mMenu.setMode(SlidingMenu.RIGHT);
        // 设置触摸屏幕的模式
        mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // 设置滑动菜单视图的宽度
        mMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // 将侧滑菜单附加到窗口(Activity)上，以整个窗口为界
        mMenu.attachToActivity(BaseSlidingMenuActivity.this, SlidingMenu.SLIDING_WINDOW);
        // 为侧滑菜单设置布局
        mMenu.setMenu(R.layout.layout_sidebar);

        // 设置隐藏式菜单打开按钮监听器
        if (mClickRight != null) {
            // The trigger only opens the menu; closing goes through onBackPressed or showContent.
            mClickRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenu.showMenu();
                }
            });
        }

        // 设置侧滑展开监听
        mMenu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                // The null check lets layouts without ll_cover use the menu with no cover
                // animation.
                if (mLlCover != null) {
                    dispCover();
                }
            }
        });

        // 设置侧滑隐藏监听
        mMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                // Same guard as on open, so hideCover never touches a missing view.
                if (mLlCover != null) {
                    hideCover();
                }
            }
        });
    }

    /**
     * 进度对话框
     */
    public void showProgressDialog() {
        showProgressDialog("请稍后...");
    }

    /**
     * void<br>
     * 进度对话框<br>
     *
     * @param msg
     *            String<br>
     */
    public void showProgressDialog(String msg) {
        // Any earlier dialog is dismissed first, so at most one is tracked.
        if (mDialogProgress != null) {
            mDialogProgress.dismiss();
            mDialogProgress = null;
        }
        mDialogProgress = ProgressDialog.show(BaseSlidingMenuActivity.this, "", "", true, true);
        // 设置不可以响应外面点击事件：
        mDialogProgress.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_progress, null);
        // msg is shown as given, with no fallback for empty text; the parameterless overload
        // supplies the wait text instead.
        TextView message = (TextView) view.findViewById(R.id.message);
        // 设置提示文字
        message.setText(msg);
        ImageView cancel = (ImageView) view.findViewById(R.id.cancel);
        // 设置点击取消按钮：点击后会取消对话框，并结束异步HTTP
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDialogProgress != null) {
                    // cancel() also triggers the cancel listener below; the field is cleared so
                    // closeProgressDialog won't dismiss it again.
                    mDialogProgress.cancel();
                    mDialogProgress = null;
                }
                HttpUtil.cancelAllRequests();
            }
        });
        mDialogProgress.setContentView(view);
        // 对话框被取消时，取消异步HTTP
        mDialogProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Requests are cancelled here only when mApiHandler has been assigned; the cancel
                // icon cancels them unconditionally.
                if (mApiHandler != null) {
                    HttpUtil.cancelAllRequests();
                }
            }
        });
    }

    /**
     * 关闭进度对话框
     */
    public void closeProgressDialog() {
        if (mDialogProgress != null) {
            mDialogProgress.dismiss();
            mDialogProgress = null;
        }
    }

    @Override
    public void onBackPressed() {
        // An open menu is closed first, so back never leaves the screen while the menu is showing.
        if (mMenu.isMenuShowing()) {
            mMenu.showContent();
        } else {

            // Only HomeActivity asks for a confirming second press; other subclasses finish at
            // once through finishActivity, which they may override since it is protected.
            if (this instanceof HomeActivity) {
                confirmExit();
            } else {
                finishActivity();
            }
        }
    }

    /**
     * Activity处理<br>
     * 退出确认<br>
     */
    public void confirmExit() {
        // 两秒内连续按两次返回键，退出程序
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            // Taken when more than 2000 ms have passed since the last press: show a toast and
            // record the time. With exitTime starting at 0, a first press takes this branch.
            // Example: presses at 10000 and 11500 ms are 1500 ms apart, so the second exits; a
            // second press at 12500 ms would toast again.
            AlertUtil.showToast(getApplicationContext(), getString(R.string.msg_confirm_exit));
            exitTime = System.currentTimeMillis();
        } else {
            // Exit path: the image cache and shared HTTP client are released before the activity
            // finishes and the process is killed.
            ImageLoader.getInstance().clearCache();
            HttpClientManager.get().close();
            finish();
            CommonUtil.killProcess();
        }
    }

    /**
     * 结束Activity<br>
     */
    protected void finishActivity() {

        finish();
    }

    /**
     * void<br>
     * 显示主界面<br>
     */
    public void showContent() {
        // mMenu is null until initSidebar has run, so this must not be called earlier in onCreate.
        mMenu.showContent();
    }

    /**
     * void<br>
     * 遮罩出现<br>
     */
    private void dispCover() {

        // fillAfter keeps the end state of the 500 ms fade from alpha 0 to 1 while the cover
        // becomes visible.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(500);
        animationSet.addAnimation(alphaAnimation);

        mLlCover.setAnimation(animationSet);
        mLlCover.setVisibility(View.VISIBLE);
    }

    /**
     * void<br>
     * 遮罩消失<br>
     */
    private void hideCover() {

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        // Reverse 500 ms fade from alpha 1 to 0, with the view set GONE at the same time.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(500);
        animationSet.addAnimation(alphaAnimation);

        mLlCover.setAnimation(animationSet);
        mLlCover.setVisibility(View.GONE);
    }
}
