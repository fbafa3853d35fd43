/*
 * Shows the rooms of one building grouped by floor and lets the user book an available room
 * through a bottom-sheet form. initData reads the SellTableDto passed under "floor_info", sets the
 * title and posts a detail query. RequestHandler then handles every API reply by its request code:
 * it groups the rooms into floors, binds them to the list, and on a room click inflates the
 * booking dialog into fields that onClick reads later. A successful booking stores the returned
 * user id and token, then fetches personal info. A separate countdown handler keeps the check-code
 * button disabled while the SMS wait runs.
 */
package cn.meldezo.app.control.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.control.APController;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.LayerInfoDto;
import cn.meldezo.app.control.dto.LoginRst;
import cn.meldezo.app.control.dto.RoomInfoDto;
import cn.meldezo.app.control.dto.SellTableDetailRst;
import cn.meldezo.app.control.dto.SellTableDto;
import cn.meldezo.app.control.dto.UserInfoRst;
import cn.meldezo.app.model.dao.GetCheckCodeRequest;
import cn.meldezo.app.model.dao.GetPersonalInfoRequest;
import cn.meldezo.app.model.dao.GetSellTableDetailRequest;
import cn.meldezo.app.model.dao.SubmitSignUpRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;
import cn.meldezo.app.view.ListViewLinearLayout;
import cn.meldezo.app.view.adapter.SellTableDetailAdapter;

import java.util.ArrayList;
import java.util.List;

public class SellTableDetailActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Each request carries one of these codes, and RequestHandler.handleMessage switches on it to
	 * know which API reply has arrived.
	 */
	private static final int MSG_API_QUERY_DATA = 1001;
	private static final int MSG_API_GET_CHECK_CODE = 1002;
	private static final int MSG_API_SUBMIT = 1003;
	private static final int MSG_API_GET_USER_INFO = 1004;

	/**
	 * Only mCountdownHandler handles this code; it never reaches RequestHandler.
	 */
	private static final int MSG_WHAT_COUNTDOWN = 1;

	/**
	 * The counter is decremented before it is shown, so starting at 61 the button counts 60 down
	 * to 0, one second apart.
	 */
	private static final int COUNT_TIME = 61;
	
	private TextView mTvTitle = null;
	private LinearLayout mLlStep1 = null;
	private LinearLayout mLlStep2 = null;
	
	private ListViewLinearLayout mLvLayer = null;
	private List<LayerInfoDto> mListLayer = new ArrayList<LayerInfoDto>();

    /**
     * Created in initData but only started from the check-code reply, by which time the dialog has
     * been inflated and mBtnGetCheckCode is set.
     */
    private Handler mCountdownHandler = null;

	/** 弹框视图元素 */
	private TextView mTvRoomInfo1 = null;
	/**
	 * mTvRoomInfo1 also carries the chosen room's fhName as its tag, which is read back when the
	 * booking is submitted.
	 */
	private TextView mTvRoomInfo2 = null;
	private EditText mEtUserName = null;
	private EditText mEtPhoneNum = null;
	/**
	 * The visibility of this row decides whether onClick requires a check code before submitting.
	 */
	private LinearLayout mLlCheckCode = null;
	private EditText mEtCheckCode = null;
	private Button mBtnGetCheckCode = null;
	/** 弹框视图元素 */
	
	private SellTableDto mSellTableDto = null;

	/**
	 * initData writes to mTvTitle, so this must have run first.
	 */
	public void initView()
	{
		setContentView(R.layout.layout_sell_table_detail);

		mTvTitle = (TextView) findViewById(R.id.tv_title);
		((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_close)).setOnClickListener(this);

		mLvLayer = (ListViewLinearLayout) findViewById(R.id.lv_sell_table_detail);
	}

	@Override
	protected void onDestroy()
	{
		// A countdown still running would keep ticking on this closed screen.
		if (mCountdownHandler != null)
			mCountdownHandler.removeMessages(MSG_WHAT_COUNTDOWN);
		super.onDestroy();
	}

	public void initData()
	{
		// Built with hasCloseProgress false; the user-info branch closes the progress dialog
		// itself.
		mApiHandler = new RequestHandler(mContext, false);

        mCountdownHandler = new Handler()
        {
            // cnt is a field of the anonymous handler, so it persists between ticks and is reset
            // to COUNT_TIME only when the countdown ends.
            int cnt = COUNT_TIME;

            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case MSG_WHAT_COUNTDOWN:
                        cnt--;
                        mBtnGetCheckCode.setEnabled(false);
                        mBtnGetCheckCode.setText(Html.fromHtml(String.format(
                                "<FONT color=\"#888888\">重新发送  </FONT>  <FONT color=\"#ff4645\">%s</FONT>", cnt)));
                        // At cnt 0 one more tick is scheduled; that tick drops cnt to -1, and the
                        // else branch resets the counter and restores the button text at once.
                        if (cnt >= 0)
                            mCountdownHandler.sendEmptyMessageDelayed(MSG_WHAT_COUNTDOWN, 1000);
                        else
                        {
                            cnt = COUNT_TIME;
                            mBtnGetCheckCode.setEnabled(true);
                            mBtnGetCheckCode.setText("获取短信验证码");
                        }
                        break;
                }

                super.handleMessage(msg);
            }
        };

		Bundle bundle = getIntent().getExtras();
		// Without this extra no query is sent and the floor list stays empty.
		if (bundle != null && bundle.containsKey("floor_info"))
		{
			mSellTableDto = (SellTableDto) bundle.getSerializable("floor_info");
			if (mSellTableDto != null)
			{
				mTvTitle.setText(mSellTableDto.lhName);
				// houseCode and lhName identify the building; the reply comes back as
				// MSG_API_QUERY_DATA.
				BaseRequest request = new GetSellTableDetailRequest(mContext, mApiHandler, MSG_API_QUERY_DATA,
						mSellTableDto.houseCode, mSellTableDto.lhName);
				request.post(getString(R.string.uics_url));
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		String userName, telenetNum, verifyCode;
		
		switch (v.getId())
		{
		case R.id.ll_back:
		case R.id.ll_close:
			finishActivity();
			break;

		case R.id.btn_get_check_code:
			telenetNum = mEtPhoneNum.getText().toString().trim();
			if (StringUtil.isEmpty(telenetNum))
			{
				AlertUtil.showToast(mContext, "请输入手机号码");
				mEtPhoneNum.requestFocus();
			}
			else if (!StringUtil.isPhoneNum(telenetNum))
			{
				AlertUtil.showToast(mContext, "请输入正确的手机号码");
				mEtPhoneNum.requestFocus();
			}
			else
			{
				BaseRequest request = new GetCheckCodeRequest(mContext, mApiHandler, MSG_API_GET_CHECK_CODE,
						telenetNum, "4");
	            request.post(getString(R.string.uics_url));
			}
			break;
			
		case R.id.btn_submit:
			userName = mEtUserName.getText().toString().trim();
			telenetNum = mEtPhoneNum.getText().toString().trim();
			verifyCode = mEtCheckCode.getText().toString().trim();
			// Checks run in order and stop at the first failure, which shows a toast and takes
			// focus. The code is required only while its row is visible, meaning no user info was
			// found when the dialog opened.
			if (StringUtil.isEmpty(userName))
			{
				AlertUtil.showToast(mContext, "请输入联系人");
				mEtUserName.requestFocus();
			}
			else if (StringUtil.isEmpty(telenetNum))
			{
				AlertUtil.showToast(mContext, "请输入手机号码");
				mEtPhoneNum.requestFocus();
			}
			else if (!StringUtil.isPhoneNum(telenetNum))
			{
				AlertUtil.showToast(mContext, "请输入正确的手机号码");
				mEtPhoneNum.requestFocus();
			}
			else if (mLlCheckCode.getVisibility() == View.VISIBLE && StringUtil.isEmpty(verifyCode))
			{
				AlertUtil.showToast(mContext, "请输入短信验证码");
				mEtCheckCode.requestFocus();
			}
			else
			{
				CommonUtil.hideKeyboard(mEtUserName);
				CommonUtil.hideKeyboard(mEtPhoneNum);
				CommonUtil.hideKeyboard(mEtCheckCode);
				
				// The room name is the tag set on mTvRoomInfo1 when the dialog opened. The code is
				// sent even when its row was hidden, and may then be empty.
				BaseRequest request = new SubmitSignUpRequest(mContext, mApiHandler, MSG_API_SUBMIT, userName,
						telenetNum, verifyCode, "", "", mSellTableDto.houseCode,
						"", "", "", mSellTableDto.lhName, mTvRoomInfo1.getTag().toString());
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
			// The base handling runs before the per-code branches below.
			super.handleMessage(msg);

			switch (msg.what)
			{
			case MSG_API_QUERY_DATA:
				SellTableDetailRst data = (SellTableDetailRst) msg.obj;
				if (data != null && data.houseSaleFhs != null && data.houseSaleFhs.size() > 0)
				{
					// A new floor group starts whenever fhLevel differs from the previous room's.
					// For example, levels 1,1,2,2,1 give three groups, [1,1], [2,2] and [1], so
					// one floor's rooms form one group only if they arrive next to each other.
					String fhLevel = "";
					LayerInfoDto layerInfoDto = new LayerInfoDto();
					
					for (RoomInfoDto item : data.houseSaleFhs)
					{
						if(StringUtil.isNotEmpty(fhLevel) && !fhLevel.equals(item.fhLevel))
						{
							mListLayer.add(layerInfoDto);
							layerInfoDto = new LayerInfoDto();
						}
						
						layerInfoDto.roomList.add(item);
						fhLevel = item.fhLevel;
					}
					
					// The loop only adds a group when the level changes, so the last group is
					// added here.
					if(layerInfoDto.roomList.size() > 0)
						mListLayer.add(layerInfoDto);
					
					SellTableDetailAdapter adapter = new SellTableDetailAdapter(mContext, mListLayer,
							new SellTableDetailAdapter.OnItemClickListener()
					{
						@Override
						public void onItemClick(RoomInfoDto info)
						{
							// Only rooms whose saleFlag equals SALE_FLAG_KESHOU open the booking
							// form; clicks on any other room do nothing.
							if (!CommonConst.SALE_FLAG_KESHOU.equals(info.saleFlag)) // 房间不可售
								return;

							// This stops a second dialog from stacking on one that is showing.
							// Each open re-inflates the layout and rebinds every dialog field, so
							// onClick always reads the current dialog.
							if (mDialog == null || !mDialog.isShowing())
							{
								View view = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog_order, null);
								
								mLlStep1 = (LinearLayout) view.findViewById(R.id.ll_step_1);
								mLlStep2 = (LinearLayout) view.findViewById(R.id.ll_step_2);
								mTvRoomInfo1 = (TextView) view.findViewById(R.id.tv_room_info_1);
								mTvRoomInfo2 = (TextView) view.findViewById(R.id.tv_room_info_2);
								mEtUserName = (EditText) view.findViewById(R.id.et_user_name);
								mEtPhoneNum = (EditText) view.findViewById(R.id.et_phone_num);
								mLlCheckCode = (LinearLayout) view.findViewById(R.id.ll_check_code);
								mEtCheckCode = (EditText) view.findViewById(R.id.et_check_code);
								mBtnGetCheckCode = (Button) view.findViewById(R.id.btn_get_check_code);
								mBtnGetCheckCode.setOnClickListener(SellTableDetailActivity.this);
								((Button) view.findViewById(R.id.btn_submit)).setOnClickListener(SellTableDetailActivity.this);
								
								mTvRoomInfo1.setText(String.format("%s-%s室   %s",
										mSellTableDto.lhName, info.fhName, info.shapeName));
								
								// 记录所选房间名称
								mTvRoomInfo1.setTag(info.fhName);
								
								// The total is in units of ten thousand yuan, rounded up. For
								// example, 89.5 ㎡ × 12000 = 1,074,000, which is 107.4 and shows as
								// 108.
								mTvRoomInfo2.setText(String.format("面积%s㎡   单价%s元/㎡   总价%s万元",
										StringUtil.subZeroAndDot(info.fhAllArea + ""),
										StringUtil.subZeroAndDot(info.fhPrice + ""), (int) Math.ceil(info.fhAllArea * info.fhPrice / 10000.0) + ""));
								
								// With user info present, the name and phone are filled in, the
								// phone is locked, and the code row is hidden, so submit skips the
								// code check. INVISIBLE keeps the row's space in the layout.
								UserInfoRst userInfo = mApplication.getUserInfo();
								if (userInfo != null)
								{
									mEtUserName.setText(userInfo.userName);
									mEtUserName.setSelection(userInfo.userName.length());
									
									mEtPhoneNum.setText(userInfo.telenetNum);
									mEtPhoneNum.setEnabled(false);
									
									mLlCheckCode.setVisibility(View.INVISIBLE);
								}
								else
								{
									mEtPhoneNum.setEnabled(true);
									mLlCheckCode.setVisibility(View.VISIBLE);
								}
								
								mDialog = AlertUtil.showSheetDialog(mContext, view);
					            // The keyboard stays hidden when the dialog opens, and the window
					            // resizes when the keyboard appears.
					            mDialog.getWindow().setSoftInputMode(
					                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
					                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
								mDialog.show();
							}
						}
					});

					mLvLayer.setAdapter(adapter);
					mLvLayer.bindLinearLayout();
				}
				break;
				
			case MSG_API_GET_CHECK_CODE:
				String verifyCode = (String) msg.obj;
				// The countdown starts only when the server returned a non-empty code.
				if (StringUtil.isNotEmpty(verifyCode))
				{
				    mCountdownHandler.sendEmptyMessage(MSG_WHAT_COUNTDOWN);
					AlertUtil.showToast(mContext, "短信验证已发送，请注意查收");
				}
				break;
				
			case MSG_API_SUBMIT:
				// A non-null result switches the dialog to its second step. The id and token are
				// stored before the personal-info request is posted.
				LoginRst submitRst = (LoginRst) msg.obj;
				if (submitRst != null)
				{
					// 预约成功
					mLlStep1.setVisibility(View.GONE);
					mLlStep2.setVisibility(View.VISIBLE);
					
					// 存储用户ID, Token
					APController.getInstance().setUserId(submitRst.userId);
					APController.getInstance().setAuthToken(submitRst.authToken);
					
					// 获取个人信息
					BaseRequest request = new GetPersonalInfoRequest(mContext, mApiHandler, MSG_API_GET_USER_INFO);
		            request.post(getString(R.string.uics_url));
				}
				break;
				
			case MSG_API_GET_USER_INFO:
				// This is the last reply in the submit chain.
				closeProgressDialog();
				
				UserInfoRst dto = (UserInfoRst)msg.obj;
				if (dto != null)
				{
					APController.getInstance().setUserInfo(dto);
				}
				break;
			}
		}
	}
}
