/*
 * Lets the user confirm an image before a square copy of it is saved. initData decodes the whole
 * file at the "path" extra and shows it. OK shows a progress dialog and saves on a background
 * task. The result is then set and the page closed on the UI thread. mBitmap is shared between the
 * display and the saving step.
 */
package cn.meldezo.app.view.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import cn.meldezo.app.R;
import cn.meldezo.app.common.CommonConst;
import cn.meldezo.app.control.activity.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the image at the "path" extra. OK writes its centred square to a new file under
 * CommonConst.FILE_PIC_SCREENSHOT and returns RESULT_OK with that file under "path" (empty when
 * it could not be written); back returns RESULT_CANCELED.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Null when the path is missing or cannot be decoded, and then OK returns an empty path.
	 */
	private Bitmap mBitmap = null;

	@Override
	public void initView() {
		setContentView(R.layout.layout_view_photo);
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.ll_ok).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The file is decoded at full size, with no sampling.
		mBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		((ImageView) findViewById(R.id.img_pic)).setImageBitmap(mBitmap);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_back) {
			setResult(RESULT_CANCELED);
			finishActivity();
			return;
		}
		// Any click other than back, which can only be OK, starts the save.
		showProgressDialog();
		GLRequestExecutor.doAsync(new Runnable() {
			@Override
			public void run() {
				final String path = saveSquare();
				// The dialog and the result have to be handled on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeProgressDialog();
						setResult(RESULT_OK, new Intent().putExtra("path", path));
						finishActivity();
					}
				});
			}
		});
	}

	private String saveSquare() {
		// The empty-string result lets the caller test the returned path in one way for every
		// failure.
		if (mBitmap == null) {
			return "";
		}
		// Example: 400x300 gives side 300 with offsets 50 and 0, so the middle 300x300 is kept.
		int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2,
				(mBitmap.getHeight() - side) / 2, side, side);
		CommonConst.FILE_PIC_SCREENSHOT.mkdirs();
		// A millisecond timestamp in the name keeps each save a separate file.
		File file = new File(CommonConst.FILE_PIC_SCREENSHOT, "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG quality is 90.
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			return "";
		}
	}
}
