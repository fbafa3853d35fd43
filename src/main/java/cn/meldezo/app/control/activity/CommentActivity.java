/*
 * Lets the user write a comment on a house, attach up to four photos from the camera or the
 * gallery, and submit. Attached pictures exist only as ImageViews in mLlAttrContainer, each tagged
 * with its local path, and getAllPicPath reads the paths back from those tags. On release, the
 * text is checked. If pictures are attached, an upload token is fetched and the pictures are
 * uploaded one after another to Qiniu, then their URLs go with the text to SubmitCommentRequest;
 * with no pictures the comment is sent at once. On success it broadcasts to the detail and
 * comment-list screens and closes. Before launching the camera, the current paths are saved to
 * preferences so the strip can be rebuilt when the preview returns.
 */
package cn.meldezo.app.control.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.meldezo.app.R;
import cn.meldezo.app.common.AlertUtil;
import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.common.CommonUtil;
import cn.meldezo.app.common.DensityUtil;
import cn.meldezo.app.common.ImageUtil;
import cn.meldezo.app.common.LogUtil;
import cn.meldezo.app.common.StringUtil;
import cn.meldezo.app.common.SystemPreference;
import cn.meldezo.app.control.activity.base.BaseActivity;
import cn.meldezo.app.control.dto.UploadTokenRst;
import cn.meldezo.app.model.dao.GetUploadTokenRequest;
import cn.meldezo.app.model.dao.SubmitCommentRequest;
import cn.meldezo.app.model.dao.base.BaseRequest;
import cn.meldezo.app.model.dao.base.CommonHandler;
import cn.meldezo.app.view.DispPicsActivity;
import cn.meldezo.app.view.ViewPhotoActivity;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtContent;

	private LinearLayout mLlAttrContainer;

	/**
	 * Snapshot of local paths taken at release; the upload chain walks through it by mIntPicIndex.
	 */
	private ArrayList<String> mListPicsPath = new ArrayList<String>();
	/**
	 * Index of the next picture to upload, set back to 0 when a token arrives.
	 */
	private int mIntPicIndex = 0;

	/**
	 * URLs of uploaded pictures, in the same order as mListPicsPath; a new list is made for each
	 * token.
	 */
	private ArrayList<String> mListPicsUrl = new ArrayList<String>();

	/**
	 * Static file name the camera writes to, set in openCamera and read in the take-photo result.
	 */
	private static String mStrLocalTempImgName = "";
	
	/**
	 * Stays null if the starting intent has no "house_code"; it is passed on unchanged to
	 * SubmitCommentRequest.
	 */
	private String mStrHouseCode = null;

	// 拍照
	private static final int REQUEST_CODE_TAKE_PHOTO = 101;

	// 选择图片
	private static final int REQUEST_CODE_CHOOSE_IMG = 102;

	// 显示大图
	private static final int REQUEST_CODE_VIEW_PHOTO = 103;

	private static final int REQUEST_CODE_DISP_PICS = 104;

	// 获取上传凭证
	private static final int MSG_API_GET_TOKEN = 1001;
	// 提交评论
	private static final int MSG_API_SUBMIT_COMMENT = 1002;

	@Override
	public void initView() {
		setContentView(R.layout.layout_comment);
		((LinearLayout) findViewById(R.id.ll_cancel)).setOnClickListener(this);

		((LinearLayout) findViewById(R.id.ll_release)).setOnClickListener(this);
		
		((LinearLayout) findViewById(R.id.ll_take_photo)).setOnClickListener(this);

		mEtContent = (EditText) findViewById(R.id.et_content);

		mLlAttrContainer = (LinearLayout) findViewById(R.id.attr_pic);
	}

	@Override
	public void initData() {
		// Passes false for hasCloseProgress; this class closes the progress dialog itself on
		// submit success and on upload failure.
		mApiHandler = new RequestHandler(mContext, false);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("house_code")) {
				mStrHouseCode = bundle.getString("house_code");
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The slide-to-bottom exit animation is applied on every finish.
		overridePendingTransition(0, R.anim.slide_bottom_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
				String strLocalImgPath;
				File f = new File(CommonConst.FILE_PIC_SCREENSHOT, mStrLocalTempImgName);
				// The compressed copy is made before the original temp file is deleted, since
				// compression reads that file.
				strLocalImgPath = ImageUtil.getPathWithCompress(f.getAbsolutePath());
				if (f.isFile() && f.exists()) {
					f.delete();
				}

				// 显示大图
				Intent intent = new Intent(this, ViewPhotoActivity.class);
				// The new photo is not added here; ViewPhotoActivity shows it first, and its
				// result rebuilds the strip.
				intent.putExtra("path", strLocalImgPath);
				startActivityForResult(intent, REQUEST_CODE_VIEW_PHOTO);
			}
			if (requestCode == REQUEST_CODE_CHOOSE_IMG && data != null) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				// A URI with an authority is resolved to a file path through the MediaStore DATA
				// column; otherwise the URI path itself is used as the file path.
				if (!TextUtils.isEmpty(selectedImage.getAuthority())) {
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					// The cursor is closed on every early exit; a missing row or column shows a
					// "not found" toast.
					if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(filePathColumn[0]) < 0) {
						if (cursor != null) {
							cursor.close();
						}
						AlertUtil.showToast(this, "图片没找到");
						return;
					}

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();

					LogUtil.d("原图路径=" + picturePath);

					picturePath = ImageUtil.getPathWithCompress(picturePath);

					// The index is the current child count, e.g. with two pictures shown, the new
					// one gets idx 2.
					addPics(picturePath, mLlAttrContainer.getChildCount());
				} else {
					LogUtil.d("原图路径=" + selectedImage.getPath());
					String picturePath = ImageUtil.getPathWithCompress(selectedImage.getPath());
					addPics(picturePath, mLlAttrContainer.getChildCount());
				}
			}

			if (requestCode == REQUEST_CODE_VIEW_PHOTO) {
				// The strip is rebuilt from the comma-joined paths saved in openCamera, each at
				// its own position, and then the returned photo is appended after them.
				mLlAttrContainer.removeAllViews();

				String strPicsPath = SystemPreference.getString(mContext, CommonConst.PREFERENCES_KEYS_PHOTO,CommonConst.SYSTEM);
				if (StringUtil.isNotEmpty(strPicsPath)) {
					String[] arrPicsPath = strPicsPath.split(",");
					for (int i = 0; i < arrPicsPath.length; i++) {
						addPics(arrPicsPath[i], i);
					}
				}

				String strAddPhotoPath = data.getStringExtra("path");
				if (StringUtil.isNotEmpty(strAddPhotoPath)) {
					addPics(strAddPhotoPath, mLlAttrContainer.getChildCount());
				}
			}

			// DispPicsActivity returns the edited list under "pics", so deletions made there take
			// effect; a null or empty list leaves no pictures.
			if (requestCode == REQUEST_CODE_DISP_PICS) {
				mLlAttrContainer.removeAllViews();

				@SuppressWarnings("unchecked")
				ArrayList<String> listUrls = (ArrayList<String>) data.getSerializableExtra("pics");
				if (listUrls != null && listUrls.size() > 0) {
					for (int i = 0; i < listUrls.size(); i++) {
						addPics(listUrls.get(i), i);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_cancel:
			finishActivity();
			break;
		case R.id.ll_release:
			// Trimmed first, so text made only of spaces counts as empty.
			String strContent = mEtContent.getText().toString().trim();
			if (StringUtil.isEmpty(strContent)) {
				AlertUtil.showToast(mContext, "说点什么吧");
				mEtContent.requestFocus();
				break;
			}
			// Counts characters after trimming, so any six characters pass.
			if(strContent.length() < 6){
				AlertUtil.showToast(mContext, "请至少输入6个汉字");
				mEtContent.requestFocus();
				break;
			}

			// Opened before either path; closed on submit success or on upload failure.
			showProgressDialog("评论提交中...");

			// The paths are taken from the strip at this moment.
			mListPicsPath = getAllPicPath();
			if (mListPicsPath != null && mListPicsPath.size() > 0) {
				BaseRequest getTokenRequest = new GetUploadTokenRequest(mContext, mApiHandler, MSG_API_GET_TOKEN);
				// The token request is posted to the URL in R.string.uics_url.
				getTokenRequest.post(getString(R.string.uics_url));
			} else {
				submitComment();
			}
			break;
		case R.id.ll_take_photo:
			showTakePhotoDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Each completed upload starts the next one, so mListPicsUrl keeps the same order as
	 * mListPicsPath. Once the index reaches the list size, the comment is submitted. A null key is
	 * passed, so the URL is built from the key returned in the response. A failed upload ends the
	 * chain, closes the progress dialog and says so.
	 */
	private void uploadImage(final String strToken) {
		// With 3 pictures, indexes 0, 1 and 2 upload; at index 3 the test fails and the comment is
		// submitted.
		if (mListPicsPath.size() > mIntPicIndex) {
			final UploadManager uploadManager = new UploadManager();
			uploadManager.put(mListPicsPath.get(mIntPicIndex), null, strToken, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject res) {
					try {
						// URL = pic_url_prefix + the key from the response; a null res or a
						// missing key throws into the catch.
						String strAssertUrl = getString(R.string.pic_url_prefix) + res.getString("key");
						mListPicsUrl.add(strAssertUrl);
						mIntPicIndex = mIntPicIndex + 1;
						uploadImage(strToken);
					} catch (Exception e) {
						e.printStackTrace();
						closeProgressDialog();
						AlertUtil.showToast(mContext, "图片上传失败");
					}
				}
			}, null);
		} else {
			submitComment();
		}
	}

	private void submitComment() {
		String strAssertContent = mEtContent.getText().toString().trim();
		String strAssertImg1 = "";
		String strAssertImg2 = "";
		String strAssertImg3 = "";
		String strAssertImg4 = "";
		// Up to four URLs fill four slots in order, and empty slots are sent as "": with two
		// pictures, img3 and img4 are empty.
		if (mListPicsUrl.size() > 0) {
			strAssertImg1 = mListPicsUrl.get(0);
		}
		if (mListPicsUrl.size() > 1) {
			strAssertImg2 = mListPicsUrl.get(1);
		}
		if (mListPicsUrl.size() > 2) {
			strAssertImg3 = mListPicsUrl.get(2);
		}
		if (mListPicsUrl.size() > 3) {
			strAssertImg4 = mListPicsUrl.get(3);
		}
		BaseRequest submitCommentRequest = new SubmitCommentRequest(mContext, mApiHandler, MSG_API_SUBMIT_COMMENT, mStrHouseCode, strAssertContent, "",strAssertImg1, strAssertImg2, strAssertImg3, strAssertImg4);
		submitCommentRequest.post();
	}

	private void showTakePhotoDialog() {

		// The four-picture cap is checked against the number of views in the strip.
		if (mLlAttrContainer.getChildCount() == 4) {
			AlertUtil.showToast(mContext, "暂最多支持上传4张图片");
		} else {
			AlertUtil.showAlertNoTitle(mContext, getResources().getStringArray(R.array.take_photo_item), new AlertUtil.OnAlertSelectId() {

				@Override
				public void onClick(int whichButton) {
					// 0 opens the camera and 1 picks from the gallery, following the order of the
					// take_photo_item array.
					switch (whichButton) {
					case 0:
						openCamera();
						break;
					case 1:
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, REQUEST_CODE_CHOOSE_IMG);
						break;
					}
				}
			});
		}
	}

	private void openCamera() {
		String state = Environment.getExternalStorageState();
		// The camera is only offered when external storage is mounted; the file name is the
		// current time in milliseconds plus ".jpg".
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			mStrLocalTempImgName = "";
			mStrLocalTempImgName = String.valueOf(new Date().getTime()) + ".jpg";

			File filePath = CommonConst.FILE_PIC_SCREENSHOT;
			if (!filePath.exists()) {
				// The directory is created if missing so the camera has somewhere to write.
				filePath.mkdirs();
			}

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定调用相机拍照后照片的储存路径
			File f = new File(filePath, mStrLocalTempImgName);
			Uri u = Uri.fromFile(f);

			intent.putExtra("orientation", 0);
			// 照片路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);

			// The current paths are joined with commas, e.g. a and b become "a,b", and stored
			// under PREFERENCES_KEYS_PHOTO for the view-photo result to restore.
			StringBuilder strSbPhotoPath = new StringBuilder();
			ArrayList<String> listPath = getAllPicPath();
			for (String strPath : listPath) {
				if (StringUtil.isNotEmpty(strSbPhotoPath.toString())) {
					strSbPhotoPath.append(",");
				}
				strSbPhotoPath.append(strPath);
			}
			SystemPreference.setString(mContext, CommonConst.PREFERENCES_KEYS_PHOTO,strSbPhotoPath.toString(),CommonConst.SYSTEM);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
		} else {
			AlertUtil.showToast(mContext, "空间不足或者内存卡不存在");
		}
	}

	private class RequestHandler extends CommonHandler {
		public RequestHandler(Context context, boolean hasCloseProgress) {
			super(context, hasCloseProgress);
		}

		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			UploadTokenRst rst = null;
			switch (msg.what) {
			case MSG_API_GET_TOKEN:
				rst = (UploadTokenRst) msg.obj;
				// Resets the index and URL list so each token starts a fresh upload chain.
				if (rst != null && StringUtil.isNotEmpty(rst.token)) {
					mIntPicIndex = 0;
					mListPicsUrl = new ArrayList<String>();

					uploadImage(rst.token);
				}
				break;
			case MSG_API_SUBMIT_COMMENT:
				// Each of the two broadcasts uses the RECEIVER_ADD_COMMENT action of
				// DetailActivity or CommentListActivity.
				CommentActivity.this.closeProgressDialog();
				
				Intent intent = new Intent(DetailActivity.RECEIVER_ADD_COMMENT);
				sendBroadcast(intent);
				
				Intent intent1 = new Intent(CommentListActivity.RECEIVER_ADD_COMMENT);
				sendBroadcast(intent1);
				
				finishActivity();
				break;
			}

		}
	}

	private void addPics(String path, final int idx) {
		// A file that fails to decode is skipped with no message, so it is left out of the strip
		// and of getAllPicPath.
		Bitmap bitmap = BitmapFactory.decodeFile(path);

		if (bitmap != null) {
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

			LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 80), DensityUtil.dip2px(mContext, 80));
			// Margins are in raw pixels, while the 80 size is converted from dp.
			lay.setMargins(7, 0, 7, 0);
			iv.setLayoutParams(lay);
			iv.setImageBitmap(bitmap);
			// The tag holds the path; getAllPicPath relies on every child having one.
			iv.setTag(path);

			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle aBundle = new Bundle();
					aBundle.putString("mode", DispPicsActivity.PIC_DISP_MODE_EDIT);
					// idx is fixed when the view is created; the full path list goes along, and
					// the result returns as REQUEST_CODE_DISP_PICS.
					aBundle.putInt("selectedIdx", idx);
					aBundle.putSerializable("picsUrl", getAllPicPath());
					CommonUtil.jumpToPage(mContext, DispPicsActivity.class, aBundle, true, REQUEST_CODE_DISP_PICS, false);
					overridePendingTransition(R.anim.zoom_in, R.anim.zoom_stay);
				}
			});

			mLlAttrContainer.addView(iv);
		}
	}

	/**
	 * Child order is attachment order, so the upload and URL order follow the strip.
	 */
	private ArrayList<String> getAllPicPath() {
		ArrayList<String> rtn = new ArrayList<String>();

		int cnt = mLlAttrContainer.getChildCount();
		for (int j = 0; j < cnt; j++) {
			rtn.add(mLlAttrContainer.getChildAt(j).getTag().toString());
		}
		return rtn;
	}
}
