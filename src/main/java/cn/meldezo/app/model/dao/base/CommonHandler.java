/*
 * Handles the failure messages BaseRequest posts: what -1 opens LoginActivity with a slide-in
 * animation, and what 1 shows the bundle's errorMsg as a toast. Other codes pass through for
 * subclasses, which call super first.
 */
package cn.meldezo.app.model.dao.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.control.activity.LoginActivity;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.activity.base.BaseSlidingMenuActivity;

/**
 * 所有接口requestHandle继承
 * 
 */
public class CommonHandler extends Handler {
	private Context mContext;
	/**
	 * When true, every message, including a success code, closes the host's progress dialog.
	 */
	private boolean mHasCloseProgress = true;

	public CommonHandler(Context context, boolean hasCloseProgress) {
		mContext = context;
		mHasCloseProgress = hasCloseProgress;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (mHasCloseProgress) {
			if (mContext instanceof BaseSlidingMenuActivity) {
				((BaseSlidingMenuActivity) mContext).closeProgressDialog();
			} else if (mContext instanceof BaseActivity) {
				((BaseActivity) mContext).closeProgressDialog();
			}
		}
		switch (msg.what) {
		// This branch casts mContext to BaseActivity, so the handler needs an activity of that
		// type.
		case -1: {
			// 会话超时，跳转登录
			Intent intent = new Intent(mContext, LoginActivity.class);
			((BaseActivity) mContext).startActivity(intent);
			((BaseActivity) mContext).overridePendingTransition(R.anim.slide_bottom_in, R.anim.retain);
			break;
		}
		case 1: {
			Bundle result = msg.getData();
			AlertUtil.showToast(mContext, result.getString("errorMsg"));
			break;
		}
		default:
			break;
		}

	}
}
