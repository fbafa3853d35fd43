/*
 * Gives the external-storage path of the image cache folder, making the folder first when needed.
 */
package cn.meldezo.app.common.cache;

import android.os.Environment;

import cn.meldezo.app.common.CommonConst;

import java.io.File;

public final class FileCache {

	/** The image cache directory, ending in "/"; made again if it was deleted. */
	public static String getCacheDir() {
		String dir = Environment.getExternalStorageDirectory() + CommonConst.DIR_CACHE;
		// Runs on every call, so code that builds file names on the returned path always finds the
		// folder.
		new File(dir).mkdirs();
		return dir;
	}
}
