/*
 * Base for screens without a title bar: onCreate drops the title feature, stores the context and
 * the application cast to APController, then calls the subclass hooks initView and initData in
 * that order. One progress dialog is tracked in mDialogProgress. Showing a new one dismisses the
 * old one. Closing it, or onDestroy, clears the field. Cancelling it through its cancel icon
 * cancels pending HttpUtil requests.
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.common.http.HttpUtil;
import cn.meldezo.app.control.APController;

/**
 * 概要：基础Activity<br>
 * <p/>
 */
public abstract class BaseActivity extends Activity {

    /** 返回码 */
    public static final int RESULT_CUSTOM      = 9;
    /** 请求码:登录 */
    public static final int REQUEST_CODE_LOGIN = 91;
    /** 请求码:注册 */
    public static final int REQUEST_CODE_REGIST = 92;
    /** 对话框 */
    protected Dialog          mDialog          = null;
    /** Handler */
    protected Handler         mApiHandler;
    /** 进度对话框 */
    public ProgressDialog mDialogProgress  = null;
    /** Context */
    public Context        mContext;
    /** Application */
    public APController   mApplication;

    /** init widget */
    public abstract void initView();

    /** init data */
    public abstract void initData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only takes effect before any content is set, so it has to run ahead
        // of initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.mContext = this;
        // The cast throws ClassCastException unless the application class is APController.
        mApplication = (APController)getApplication();

        initView();

        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-showing progress dialog from outliving the activity's
        // window.
        closeProgressDialog();
    }

    /**
     * 进度对话框
     */
    public void showProgressDialog(String msg) {
        // At most one dialog is tracked: an earlier one is dismissed before the field is replaced.
        if (mDialogProgress != null) {
            mDialogProgress.dismiss();
            mDialogProgress = null;
        }
        // Shown indeterminate and cancelable, with an empty title and message; the visible text
        // comes from the custom layout set below.
        mDialogProgress = ProgressDialog.show(BaseActivity.this, "", "", true, true);
        // 设置不可以响应外面点击事件：
        mDialogProgress.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_progress, null);
        // A msg that StringUtil.isEmpty reports as empty falls back to the default wait text, so
        // showProgressDialog("") reads the same as the no-argument form.
        TextView message = (TextView) view.findViewById(R.id.message);
        // 设置提示文字
        message.setText(StringUtil.isEmpty(msg) ? "请稍后..." : msg);
        ImageView cancel = (ImageView) view.findViewById(R.id.cancel);
        // 设置点击取消按钮：点击后会取消对话框，并结束异步HTTP
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogProgress != null) {
                    // cancel() rather than dismiss() also fires the cancel listener set below;
                    // clearing the field makes a later closeProgressDialog a no-op.
                    mDialogProgress.cancel();
                    mDialogProgress = null;
                }
                // This path cancels requests whether or not mApiHandler is set.
                HttpUtil.cancelAllRequests();
            }
        });
        mDialogProgress.setContentView(view);
        // 对话框被取消时，取消异步HTTP
        mDialogProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // On this path requests are cancelled only when a subclass has assigned
                // mApiHandler.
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

    /**
     * 显示进度对话框
     */
    public void showProgressDialog() {
        showProgressDialog("请稍后...");
    }

    /**
     * 结束Activity<br>
     */
    protected void finishActivity() {

        finish();
    }
}
