/*
 * Shows the image file named by the "path" extra and returns a result. Confirming returns the same
 * path, while the back button or system back returns an empty path; both use RESULT_OK, so the
 * caller tells them apart only by the path. initData uses the image view that initView sets up.
 */
package cn.meldezo.app.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import cn.meldezo.app.R;
import cn.meldezo.app.control.activity.base.BaseActivity;

public class ViewPhotoActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mImgPic = null;
	
	private String mStrPath = null;
	
	@Override
	public void initView(){
		setContentView(R.layout.layout_view_photo);
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.ll_ok).setOnClickListener(this);
		mImgPic = (ImageView)findViewById(R.id.img_pic);
	}

	@Override
	public void initData(){
		mStrPath = getIntent().getStringExtra("path");
		// If the file cannot be decoded, decodeFile returns null and the view shows no image.
		mImgPic.setImageBitmap(BitmapFactory.decodeFile(mStrPath));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.ll_back:
				Intent intent = new Intent();
				intent.putExtra("path", "");
				setResult(RESULT_OK, intent);
				finishActivity();
				break;
			
			case R.id.ll_ok:
				intent = new Intent();
				intent.putExtra("path", mStrPath);
				setResult(RESULT_OK, intent);
				finishActivity();
				break;
		}
	}

	@Override
	public void onBackPressed() {
	    Intent intent = new Intent();
	    intent.putExtra("path", "");
	    setResult(RESULT_OK, intent);
	    // The result is set before the superclass finishes the activity, so it is delivered to the
	    // caller.
	    super.onBackPressed();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the zoom exit animation applies to every call to finish().
		overridePendingTransition(R.anim.zoom_stay,R.anim.zoom_out);
	}
}
