/*
 * Application subclass that holds one process-wide instance, reachable through getInstance, and
 * starts the Baidu map SDK when the app launches. User id, auth token and user info are each
 * written to a field and also to SystemPreference under the SYSTEM scope. Their getters read the
 * values back from preferences, so those values outlast a restart. Version parameters and the node
 * code live only in memory. getInstance returns null until onCreate has run.
 */
package cn.meldezo.app.control;

import android.app.Application;

import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.common.SystemPreference;
import cn.meldezo.app.control.dto.UserInfoRst;
import cn.meldezo.app.control.dto.VersionParam;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class APController extends Application {

	private static APController mApplication = null;

	// 版本参数
	private VersionParam mVersionParam = null;

	// 机构标识
	private String mStrNodeCode = "45001";

	// 用户ID
	private String mStrUserId = "";
	
	// 登录令牌
	private String mStrAuthToken = "";
	
	// 用户信息
	private UserInfoRst mUserInfo = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before init and SDK setup so that getInstance is already non-null for anything
		// called from here on.
		mApplication = this;
		init();

		// 使用百度地图前必须进行如下初始化
		SDKInitializer.initialize(this);
	}

	public static APController getInstance() {
		return mApplication;
	}

	private void init() {

	}


	public VersionParam getVersionParam() {
		return mVersionParam;
	}

	public void setVersionParam(VersionParam versionParam) {
		this.mVersionParam = versionParam;
	}

	/**
	 * Reads the persisted value rather than mStrUserId and returns "-1" when nothing is stored or
	 * the stored value is empty. Not named getUserId, which Context already has with an int result.
	 */
	public String getLoginUserId() {
		String userId = SystemPreference.getString(this, CommonConst.PREFERENCES_KEYS_USER_ID,CommonConst.SYSTEM);
		// An empty stored value counts as missing, so a cleared id also falls back to the default.
		if(StringUtil.isEmpty(userId)){
			userId = CommonConst.DEFAULT_USER_ID;
		}
		return userId;
	}

	public void setUserId(String strUserId) {
		mStrUserId = strUserId;
		SystemPreference.setString(this,CommonConst.PREFERENCES_KEYS_USER_ID,mStrUserId,CommonConst.SYSTEM);
	}
	
	public String getAuthToken() {
		// No default is substituted here, unlike getLoginUserId.
		return SystemPreference.getString(this, CommonConst.PREFERENCES_KEYS_AUTH_TOKEN,CommonConst.SYSTEM);
	}

	public void setAuthToken(String strAuthToken) {
		mStrAuthToken = strAuthToken;
		SystemPreference.setString(this,CommonConst.PREFERENCES_KEYS_AUTH_TOKEN,mStrAuthToken,CommonConst.SYSTEM);
	}
	
	public UserInfoRst getUserInfo() {
		String userInfo = SystemPreference.getString(this, CommonConst.PREFERENCES_KEYS_USER_INFO,CommonConst.SYSTEM);
		Gson gson = new GsonBuilder().create();
		// Gson returns null for a null or empty string, so a missing entry yields null rather than
		// an empty object.
		return gson.fromJson(userInfo,UserInfoRst.class);
	}

	public void setUserInfo(UserInfoRst userInfo) {
		mUserInfo = userInfo;
		Gson gson = new GsonBuilder().create();
		// A null userInfo is stored as the JSON text "null", which getUserInfo reads back as null.
		SystemPreference.setString(this,CommonConst.PREFERENCES_KEYS_USER_INFO,gson.toJson(mUserInfo),CommonConst.SYSTEM);
	}
	
	public String getNodeCode() {
		// Memory only: after a process restart this is back to its initial value.
		return mStrNodeCode;
	}
	
	public void setNodeCode(String strNodeCode) {
		mStrNodeCode = strNodeCode;
	}

}
