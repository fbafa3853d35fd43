/*
 * Shows the settings screen: the user's avatar, the combined size of two external-storage
 * directories, and rows that open other pages, clear those directories or log out. Changing the
 * avatar is a chain of activity results and API replies. A camera capture or gallery pick yields a
 * file path, and CropImageActivity returns a cropped path. RequestHandler then receives an upload
 * token, uploadImage sends the file and posts the new avatar URL, and that reply updates the
 * cached user info and redraws the avatar. The static temp name and path fields carry the file
 * between these steps, so each step relies on the one before it having set them.
 */
package cn.meldezo.app.control.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.ImageUtil;
import cn.meldezo.app.common.LogUtil;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.common.cache.ImageLoader;
import cn.meldezo.app.control.APController;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.UploadTokenRst;
import cn.meldezo.app.control.dto.UserInfoRst;
import cn.meldezo.app.model.dao.GetUploadTokenRequest;
import cn.meldezo.app.model.dao.UpdateAvatarRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;
import cn.meldezo.app.view.crop.CropImageActivity;
import cn.meldezo.app.view.webview.WebViewActivity;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes given to the requests and switched on in RequestHandler.handleMessage: the
     * token reply starts the file upload, and the avatar reply finishes the change.
     */
    private static final int MSG_API_GET_TOKEN = 1001;
    private static final int MSG_API_MODIFY_AVATAR = 1002;

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult. Both the capture
     * and the pick results lead to a crop request under REQUEST_CODE_MODIFY_FINISH.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 101;
    private static final int REQUEST_CODE_CHOOSE_IMG = 102;
    private static final int REQUEST_CODE_MODIFY_FINISH = 103;

    /**
     * Static, so the value is shared by every instance of this activity. Only the camera branch
     * sets it. It is read again when the capture returns and when the crop returns, to delete the
     * raw capture. After a gallery pick it still holds whatever an earlier capture set, or is
     * empty.
     */
    private static String mStrLocalTempImgName = "";
    /**
     * Cropped image path taken from the crop result. It is kept here because the upload starts
     * later, when the token reply arrives in RequestHandler.
     */
    private static String mStrLocalTempImgPath = "";

    private ImageLoader mImgLoader = null;

    private ImageView mImgAvatar = null;

    /**
     * Full URL of the uploaded avatar, built in uploadImage and written into the shared user info
     * when the avatar-update reply arrives.
     */
    private String mStrAvatarUrl = null;
    private TextView mTvCache = null;

    /**
     * Binds the avatar and cache-size views and routes every clickable row and the logout button
     * to onClick.
     */
    @Override
    public void initView() {
        setContentView(R.layout.layout_setting);
        mImgAvatar = (ImageView) findViewById(R.id.img_avatar);
        mTvCache = (TextView) findViewById(R.id.tv_cache);
        ((LinearLayout) findViewById(R.id.ll_avatar)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ll_complete_info)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ll_set_pwd)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ll_clean_cache)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ll_about)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_logout)).setOnClickListener(this);
    }

    /**
     * Creates the API handler before any request can be sent, draws the current avatar, and shows
     * the cache size in MB.
     */
    @Override
    public void initData() {
        mApiHandler = new RequestHandler(mContext, false);
        mImgLoader = ImageLoader.getInstance();

        dispPersonalInfo();

        // getDirSize returns MB as text with a US-locale dot, so parseDouble can read it; for
        // example "1.25" plus "0.50" gives 1.75. A missing directory counts as 0.
        double size = Double.parseDouble(getDirSize(
                Environment.getExternalStorageDirectory().toString() + CommonConst.DIR_CACHE))
                + Double.parseDouble(getDirSize(
                Environment.getExternalStorageDirectory().toString() + CommonConst.DIR_SCREEN_SHOT));

        // No symbols are passed here, so the decimal separator follows the default locale. The
        // clear-cache dialog label later shows this same text.
        DecimalFormat df = new DecimalFormat("0.00");
        mTvCache.setText(df.format(size));
    }

    @Override
    public void onClick(View v) {
        // Ids that are not listed match no case, and the click does nothing.
        switch (v.getId()) {
            case R.id.ll_back:
                finishActivity();
                break;
            case R.id.ll_avatar:
                // 本地获取，或相机获取
                AlertUtil.showAlertNoTitle(mContext, getResources().getStringArray(R.array.take_photo_item),
                        new AlertUtil.OnAlertSelectId() {
                            @Override
                            public void onClick(int whichButton) {
                                // whichButton is the index into the take_photo_item array: 0
                                // starts the camera, 1 the gallery picker, and any other value
                                // does nothing.
                                switch (whichButton) {
                                    case 0:
                                        // The camera writes straight to a file, so external
                                        // storage must be mounted; otherwise only a toast is
                                        // shown.
                                        if (Environment.getExternalStorageState().equals(
                                                Environment.MEDIA_MOUNTED)) {
                                            mStrLocalTempImgName = "";
                                            // A millisecond timestamp keeps each capture's name
                                            // distinct. The name is stored statically so
                                            // onActivityResult can rebuild the same path.
                                            mStrLocalTempImgName =
                                                    String.valueOf(new Date().getTime()) + ".png";
                                            File filePath = CommonConst.FILE_PIC_SCREENSHOT;
                                            // Creates the target directory so the camera app has
                                            // somewhere to write.
                                            if (!filePath.exists()) {
                                                filePath.mkdirs();
                                            }
                                            Intent intent =
                                                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            File f = new File(filePath, mStrLocalTempImgName);
                                            Uri u = Uri.fromFile(f);
                                            intent.putExtra("orientation", 0);
                                            // With EXTRA_OUTPUT set, the camera saves the full
                                            // image to this file URI instead of returning a
                                            // thumbnail in the result. That is why the result
                                            // handler reads the file and not the intent.
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                                            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
                                        } else {
                                            AlertUtil.showToast(SettingActivity.this, "空间不足或者内存卡不存在");
                                        }
                                        break;
                                    case 1:
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_PICK);
                                        intent.setType("image/*");
                                        startActivityForResult(intent, REQUEST_CODE_CHOOSE_IMG);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                break;
            case R.id.ll_complete_info:
                CommonUtil.jumpToPage(mContext, CompleteInfoActivity.class);
                break;
            case R.id.ll_set_pwd:
                CommonUtil.jumpToPage(mContext, SetPwdActivity.class);
                break;
            case R.id.ll_clean_cache:
                // A one-item dialog whose label shows the size currently on screen. Choosing it
                // deletes both directories and resets the shown size to 0.
                AlertUtil.showAlertNoTitle(SettingActivity.this,
                        new String[] { MessageFormat.format("清除缓存 {0}M", mTvCache.getText().toString()) },
                        new AlertUtil.OnAlertSelectId() {
                            @Override
                            public void onClick(int whichButton) {
                                switch (whichButton) {
                                    case 0:
                                        // The directories themselves are removed as well as their
                                        // contents, so getDirSize reports 0 for them while they
                                        // are absent.
                                        deleteDirectory(Environment.getExternalStorageDirectory()
                                                .toString() + CommonConst.DIR_CACHE);
                                        deleteDirectory(Environment.getExternalStorageDirectory()
                                                .toString() + CommonConst.DIR_SCREEN_SHOT);
                                        mTvCache.setText("0");
                                    default:
                                        break;
                                }
                            }
                        });
                break;
            case R.id.ll_about:
                Bundle bundle = new Bundle();
                bundle.putString("title", "关于安居宝");
                bundle.putString("url", getString(R.string.about_us_url));
                CommonUtil.jumpToPage(mContext, WebViewActivity.class, bundle, false);
                break;
            case R.id.btn_logout:
                // The session in the shared controller is cleared before the broadcast, so
                // anything reading APController afterwards finds no user id, token or user info.
                APController.getInstance().setUserId("");
                APController.getInstance().setAuthToken("");
                APController.getInstance().setUserInfo(null);

                // 发送退出登录广播
                Intent intent = new Intent(PersonalActivity.RECEIVER_LOGOUT_SUCCESS);
                sendBroadcast(intent);

                finishActivity();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and the temp fields keep their earlier values.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                // Rebuilds the path the camera was told to write to, from the same directory and
                // static name.
                File f = new File(CommonConst.FILE_PIC_SCREENSHOT, mStrLocalTempImgName);
                Intent intent = new Intent(this, CropImageActivity.class);
                intent.putExtra("path", f.getAbsolutePath());
                startActivityForResult(intent, REQUEST_CODE_MODIFY_FINISH);
            } else if (requestCode == REQUEST_CODE_CHOOSE_IMG) {
                if (data != null) {
                    Uri uri = data.getData();
                    // A URI with an authority is resolved to a file path through the DATA column.
                    // A URI without one, such as a file URI, is used as a path directly.
                    if (!StringUtil.isEmpty(uri.getAuthority())) {
                        Cursor cursor = getContentResolver().query(uri,
                                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                        // A null cursor, an empty result or a missing DATA column each end in a
                        // not-found toast. The cursor is closed on every branch that opened one.
                        if (cursor == null || !cursor.moveToFirst()
                                || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
                            if (cursor != null) {
                                cursor.close();
                            }
                            AlertUtil.showToast(this, "图片没找到");
                        } else {
                            String path = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Images.Media.DATA));
                            cursor.close();
                            LogUtil.d("头像原图路径=" + path);

                            Intent intent = new Intent(this, CropImageActivity.class);
                            intent.putExtra("path", path);
                            startActivityForResult(intent, REQUEST_CODE_MODIFY_FINISH);
                        }
                    } else {
                        LogUtil.d("头像原图路径=" + uri.getPath());
                        Intent intent = new Intent(this, CropImageActivity.class);
                        intent.putExtra("path", uri.getPath());
                        startActivityForResult(intent, REQUEST_CODE_MODIFY_FINISH);
                    }
                }
            } else if (requestCode == REQUEST_CODE_MODIFY_FINISH) {
                if (data != null) {
                    // Deletes the raw camera capture now that a cropped copy exists. After a
                    // gallery pick, the name is the last camera one or empty. An empty name points
                    // at the directory itself, and the isFile check then skips the delete.
                    File img = new File(CommonConst.FILE_PIC_SCREENSHOT, mStrLocalTempImgName);
                    if (img.isFile() && img.exists()) {
                        img.delete();
                    }
                    // Kept in the static field because the upload only starts once the token reply
                    // arrives in RequestHandler.
                    mStrLocalTempImgPath = data.getStringExtra("path");
                    LogUtil.d("截取到的图片路径=" + mStrLocalTempImgPath);
                    if (StringUtil.isEmpty(mStrLocalTempImgPath)) {
                        AlertUtil.showToast(this, "头像文件处理错误");
                    } else {
                        // 开始上传
                        showProgressDialog("头像上传中...");
                        // First step of the upload chain: the reply comes back to RequestHandler
                        // as MSG_API_GET_TOKEN.
                        BaseRequest request = new GetUploadTokenRequest(mContext, mApiHandler,
                                MSG_API_GET_TOKEN);
                        request.post(getString(R.string.uics_url));
                    }
                }
            }
        }
    }

    /*************************
     * API回调接口
     *********************************************************************/
    private class RequestHandler extends CommonHandler {
        public RequestHandler(Context context, boolean hasCloseProgress) {
            super(context, hasCloseProgress);
        }

        /**
         * Runs the base handling first, then continues the avatar chain according to the message
         * code.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_API_GET_TOKEN:
                    UploadTokenRst uploadTokenRst = (UploadTokenRst) msg.obj;
                    // Without a token there is no upload and no further message, so the chain
                    // stops here.
                    if (uploadTokenRst != null && StringUtil.isNotEmpty(uploadTokenRst.token)) {
                        uploadImage(uploadTokenRst.token, mStrLocalTempImgPath);
                    }
                    break;
                case MSG_API_MODIFY_AVATAR:
                    closeProgressDialog();
                    // The new URL is written into the shared user info and the avatar is redrawn
                    // here before the login-success broadcast goes out to other listeners.
                    UserInfoRst userInfo = APController.getInstance().getUserInfo();
                    userInfo.headPic = mStrAvatarUrl;
                    APController.getInstance().setUserInfo(userInfo);
                    dispPersonalInfo();

                    // 发送消息改变头像
                    Intent intent = new Intent(PersonalActivity.RECEIVER_LOGIN_SUCCESS);
                    sendBroadcast(intent);

                    AlertUtil.showToast(mContext, "头像更新成功");
                    break;
            }
        }
    }

    /*************************
     * 私有方法
     ********************************************************************/
    private void dispPersonalInfo() {
        // Nothing is drawn when there is no user info or no avatar URL.
        UserInfoRst personalInfo = APController.getInstance().getUserInfo();
        if (personalInfo != null && StringUtil.isNotEmpty(personalInfo.headPic)) {
            // A bitmap returned here, when not null, is drawn at once; one delivered later arrives
            // through the callback. Both paths round the bitmap before setting it.
            Bitmap bitmap = mImgLoader.showImage(personalInfo.headPic, mImgAvatar,
                    new ImageLoader.ImageLoaderCallback() {
                        @Override
                        public void callback(Bitmap bitmap, View imageView) {
                            if (bitmap != null) {
                                ((ImageView) imageView).setImageBitmap(ImageUtil
                                        .toRoundBitmap(bitmap));
                            }
                        }
                    });
            if (bitmap != null) {
                mImgAvatar.setImageBitmap(ImageUtil.toRoundBitmap(bitmap));
            }
        }
    }

    /**
     * Returns the total size of the tree in megabytes, formatted "0.00" with a dot in any locale,
     * as Double.parseDouble reads it. It returns "0" for an empty path or a non-directory.
     * Subdirectory sizes come back rounded in MB and are converted back to bytes, so each nested
     * level can lose up to about 0.005 MB.
     */
    private String getDirSize(String strPath) {
        if (StringUtil.isEmpty(strPath)) {
            return "0";
        }
        File file = new File(strPath);
        if (!file.isDirectory()) {
            return "0";
        }
        long size = 0;
        // Only lengths are summed, so the listing order does not matter.
        File[] fileList = file.listFiles();
        for (File f : fileList) {
            if (f.isFile()) {
                size += f.length();
            } else if (f.isDirectory()) {
                // 子目录大小以MB返回，换算回字节
                size += (long) (Double.parseDouble(getDirSize(f.toString())) * 1024 * 1024);
            }
        }
        // Adding 0.0 forces floating-point division, so fractions of a MB are kept; 3,145,728
        // bytes gives 3.00.
        double sizeMB = (size + 0.0) / (1024 * 1024);

        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return df.format(sizeMB);
    }

    /**
     * Deletes the path depth first: each child is removed by a recursive call before the directory
     * itself, since only an empty directory can be deleted. A missing path or unmounted storage
     * does nothing, and the mount check repeats on every recursive call.
     */
    private void deleteDirectory(String strPath) {
        // 如果sdcard不存在或无效
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }

        File f = new File(strPath);
        if (f.exists()) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                File delFiles[] = f.listFiles();
                for (int i = 0; i < delFiles.length; i++) {
                    deleteDirectory(delFiles[i].toString());
                }
            }
            // Runs for plain files too; there the second delete just returns false.
            f.delete();
        }
    }

    /**
     * Uploads with a null key, so the stored name is read back from the response's "key" field.
     * A failed upload closes the progress dialog and says so, and the avatar update request is
     * then not sent.
     */
    private void uploadImage(String uploadToken, String filePath) {
        UploadManager uploadManager = new UploadManager();
        // The completion handler is the only place the chain continues. Its body runs whatever the
        // upload's outcome, and the response decides what happens next.
        uploadManager.put(filePath, null, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                try {
                    // Throws when the response is null or has no key field, which sends control to
                    // the catch.
                    mStrAvatarUrl = getString(R.string.pic_url_prefix) + response.getString("key");
                    BaseRequest request = new UpdateAvatarRequest(mContext, mApiHandler,
                            MSG_API_MODIFY_AVATAR, mStrAvatarUrl);
                    // The reply arrives as MSG_API_MODIFY_AVATAR, which stores mStrAvatarUrl into
                    // the user info.
                    request.post(getString(R.string.uics_url));
                } catch (Exception e) {
                    e.printStackTrace();
                    closeProgressDialog();
                    AlertUtil.showToast(mContext, "头像上传失败");
                }
            }
        }, null);
    }
}
