/*
 * Lets a user change their password. onClick checks the old, new and confirmation fields and posts
 * a ModifyPwdRequest only when all of them pass. The reply comes back to RequestHandler as
 * MSG_API_MODIFY_PWD, which shows a success dialog and clears the three fields.
 */
package cn.meldezo.app.control.activity;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.model.dao.ModifyPwdRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener
{
	private static final int MSG_API_MODIFY_PWD = 1001;

	private EditText mEtOldPwd = null;
	private EditText mEtNewPwd = null;
	private EditText mEtCfmPwd = null;

	public void initView()
	{
		setContentView(R.layout.layout_set_pwd);

		((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_ok)).setOnClickListener(this);

		mEtOldPwd = (EditText) findViewById(R.id.et_old_pwd);
		mEtNewPwd = (EditText) findViewById(R.id.et_new_pwd);
		mEtCfmPwd = (EditText) findViewById(R.id.et_cfm_pwd);
	}

	public void initData()
	{
		// Built with hasCloseProgress true, so the base handler is left to manage the progress
		// dialog.
		mApiHandler = new RequestHandler(mContext, true);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_back:
			finishActivity();
			break;

		case R.id.ll_ok:
			String oldPwd = mEtOldPwd.getText().toString().trim();
			String newPwd = mEtNewPwd.getText().toString().trim();
			String cfmPwd = mEtCfmPwd.getText().toString().trim();
			// Inputs are trimmed, and checks stop at the first failure with a toast and focus. The
			// new and confirmation passwords must each pass isPasswordCorrect before they are
			// compared; on a mismatch, focus returns to the new-password field.
			if (StringUtil.isEmpty(oldPwd))
			{
				AlertUtil.showToast(mContext, "请输入原密码");
				mEtOldPwd.requestFocus();
			}
			else if (StringUtil.isEmpty(newPwd))
			{
				AlertUtil.showToast(mContext, "请输入新密码");
				mEtNewPwd.requestFocus();
			}
			else if (!StringUtil.isPasswordCorrect(newPwd))
			{
				AlertUtil.showToast(mContext, "密码只能是6-16位的数字，字母或下划线");
				mEtNewPwd.requestFocus();
			}
			else if (StringUtil.isEmpty(cfmPwd))
			{
				AlertUtil.showToast(mContext, "请输入确认密码");
				mEtCfmPwd.requestFocus();
			}
			else if (!StringUtil.isPasswordCorrect(cfmPwd))
			{
				AlertUtil.showToast(mContext, "密码只能是6-16位的数字，字母或下划线");
				mEtCfmPwd.requestFocus();
			}
			else if (!newPwd.equals(cfmPwd))
			{
				AlertUtil.showToast(mContext, "两次密码不一致");
				mEtNewPwd.requestFocus();
			}
			else
			{
				// The keyboard is hidden from all three fields before the request goes out.
				CommonUtil.hideKeyboard(mEtOldPwd);
				CommonUtil.hideKeyboard(mEtNewPwd);
				CommonUtil.hideKeyboard(mEtCfmPwd);
				
				BaseRequest request = new ModifyPwdRequest(mContext, mApiHandler, MSG_API_MODIFY_PWD, oldPwd, newPwd);
	            request.post(getString(R.string.uics_url));
			}
			break;
		}
	}

	private class RequestHandler extends CommonHandler
	{
		public RequestHandler(Context context, boolean hasCloseProgress)
		{
			super(context, hasCloseProgress);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
			case MSG_API_MODIFY_PWD:
				// msg.obj is not read here; reaching this code is taken as success. The fields are
				// then cleared so the form cannot be resubmitted unchanged.
				AlertUtil.showInfoDialog(mContext, "提示", "密码修改成功", null);
				mEtOldPwd.setText("");
				mEtNewPwd.setText("");
				mEtCfmPwd.setText("");
				break;
			}
		}
	}
}
