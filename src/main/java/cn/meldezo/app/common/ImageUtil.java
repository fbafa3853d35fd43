/*
 * Image helpers: a down-sampled JPEG copy of a file, a circular crop of a bitmap, and a wrapper of
 * a bitmap as a Drawable. None of them keep state between calls. Each call builds its own output
 * from the input it is given.
 */
package cn.meldezo.app.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtil {

	/**
	 * The sample loop halves the image while its longest side would stay at or above this many
	 * pixels.
	 */
	private static final int MAX_SIDE = 1280;

	/**
	 * Writes a down-scaled JPEG copy of srcPath to a new file under FILE_PIC_SCREENSHOT and returns
	 * its path; null when the source cannot be decoded or written.
	 */
	public static String getPathWithCompress(String srcPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the width and height, so the full image is not loaded yet.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Example: for 4000x3000, 4000/2 is 2000, which is still at least 1280, so the sample size
		// becomes 2. Then 4000/4 is 1000, which stops the loop, and the image decodes at
		// 2000x1500.
		while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			return null;
		}
		File dir = CommonConst.FILE_PIC_SCREENSHOT;
		dir.mkdirs();
		try {
			// createTempFile picks a unique name, so earlier copies are never overwritten.
			File out = File.createTempFile("pic", ".jpg", dir);
			FileOutputStream fos = new FileOutputStream(out);
			// JPEG quality is 80.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			return out.getAbsolutePath();
		} catch (IOException e) {
			return null;
		}
	}

	/** The centred square of the bitmap, cut to a circle. */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight(), d = Math.min(w, h);
		Bitmap out = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The opaque circle is drawn first so that SRC_IN then keeps bitmap pixels only inside it.
		canvas.drawCircle(d / 2f, d / 2f, d / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Example: a 300x200 bitmap gives d=200, l=50 and t=0, so columns 50 to 250 are kept.
		int l = (w - d) / 2, t = (h - d) / 2;
		canvas.drawBitmap(bitmap, new Rect(l, t, l + d, t + d), new Rect(0, 0, d, d), paint);
		return out;
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}
}
