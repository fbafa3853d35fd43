/*
 * Holds app-wide constants: storage subdirectory paths under the external storage root, two
 * integer result codes, string codes for the game type, sale flag, order status, sex and favourite
 * groups, and preference key names. It also keeps one lazily created shared instance whose public
 * versionName and versionCode fields are not set here.
 */
package cn.meldezo.app.common;

import android.os.Environment;

import java.io.File;

public final class CommonConst {

	/**
	 * Each DIR_ path starts and ends with a slash, so it can be appended straight to the external
	 * storage root string, as LogUtil does with LOG_DIR before adding "error.log".
	 */
	public static final String DIR_BASE = "/yourfsd/";

	public static final String DIR_CACHE = DIR_BASE + "cache/";

	public static final String DIR_DOWNLOAD = DIR_BASE + "download/";

	public static final String DIR_SCREEN_SHOT = DIR_BASE + "screenshot/";

	public static final String LOG_DIR = DIR_BASE + "log/";

	/**
	 * Must stay declared above FILE_PIC_SCREENSHOT, because static fields initialise in textual
	 * order; if it were still null there, new File(null, child) would produce only the relative
	 * screenshot path.
	 */
	private static final File FILE_SDCARD = Environment.getExternalStorageDirectory();

    public static final int RESULT_CODE_AUTHTOKEN_ERROR = 99998;

    public static final int RESULT_CODE_NO_DATA = 34002;

    /**
     * These codes are Strings, so compare them with equals rather than ==.
     */
    public static final String GAME_TYPE_ZIXUN = "0";

    public static final String GAME_TYPE_CHOUJIANG = "1";

    public static final String GAME_TYPE_BAOMING = "2";

    public static final String GAME_TYPE_LOUPAN = "3";

	public static final String SALE_FLAG_KESHOU = "0";

    public static final String SALE_FLAG_XIADING = "1";

    public static final String SALE_FLAG_YISHOU = "2";

    public static final String ORDER_STATUS_BAOBEI = "0";

    public static final String ORDER_STATUS_CHONGFU = "1";

    public static final String ORDER_STATUS_BUCHONGFU = "2";

    public static final String ORDER_STATUS_XIADING = "3";

    public static final String ORDER_STATUS_CHENGJIAO = "4";

    public static final String ORDER_STATUS_TUIKUAN = "5";

    public static final String SEX_MALE = "0";

    public static final String SEX_FEMALE = "1";

    public static final String FAV_ON = "1";

    public static final String FAV_OFF = "0";

	public static final String DEFAULT_USER_ID = "-1";

    public static final String ENCODING_UTF_8 = "UTF-8";

    public static final String STR_COLON = ":";

	public static final String PREFERENCES_KEYS_IS_FIRST = "is_first_in";

	public static final String PREFERENCES_KEYS_UPDATE_TIME = "update_time";

	public static final String PREFERENCES_KEYS_USER_ID = "userId";

	public static final String PREFERENCES_KEYS_PHOTO = "photo";

	public static final String PREFERENCES_KEYS_AUTH_TOKEN = "authToken";

	public static final String PREFERENCES_KEYS_USER_INFO = "userInfo";

	public static final String PREFERENCES_KEYS_HOME_DATA_CACHE = "homeDataCache";

	public static final File FILE_PIC_SCREENSHOT = new File(FILE_SDCARD, DIR_SCREEN_SHOT);

	private static CommonConst constants = null;

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so
	 * versionName and versionCode set on it are seen by later callers.
	 */
	public static CommonConst getInstance(){
		if (constants == null){
			constants = new CommonConst();
		}
		return constants;
	}
	/**
	 * Unlike the constants above, this static is not final and can be reassigned.
	 */
	public static String SYSTEM = "yourfsd";

	public String versionName;
	public String versionCode;
}
