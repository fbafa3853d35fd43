/*
 * Wraps android.util.Log under one fixed tag and joins an optional remark to the message as
 * "remark: msg". Info and error logs always print, while debug logs and the timing helper print
 * only when IS_DEBUG is true, which it is not here. The boolean overload of e can instead append
 * the message to error.log under LOG_DIR on external storage.
 */
package cn.meldezo.app.common;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

public final class LogUtil
{
    /**
     * This is a compile-time constant, so the bodies guarded by it in d() and countTimeLog never
     * run while it is false.
     */
    public static final boolean IS_DEBUG = false;

    private static final String TAG = "yourfsd";

    public static void i(String msg)
    {
        Log.i(TAG, msg);
    }

    public static void i(String remark, String msg)
    {
        Log.i(TAG, buildMessage(remark, msg));
    }

    public static void d(String msg)
    {
        if (IS_DEBUG)
        {
            Log.d(TAG, msg);
        }
    }

    public static void d(String remark, String msg)
    {
        if (IS_DEBUG)
        {
            Log.d(TAG, buildMessage(remark, msg));
        }
    }

    public static void e(String msg)
    {
        Log.e(TAG, msg);
    }

    public static void e(String remark, String msg)
    {
        Log.e(TAG, buildMessage(remark, msg));
    }

    public static void e(String msg, Throwable e)
    {
        Log.e(TAG, msg, e);
    }

    public static void e(String remark, String msg, Throwable e)
    {
        Log.e(TAG, buildMessage(remark, msg), e);
    }

    private static String buildMessage(String remark, String msg)
    {
        return remark + ": " + msg;
    }

    /**
     * Pair with countTimeLog: take the start here and pass it back later to log the elapsed time,
     * e.g. a start of 1000 and an end of 1250 log "250 ms".
     */
    public static long startTime() {
        return System.currentTimeMillis();
    }

    public static void countTimeLog(long start, String msg) {
        long end = System.currentTimeMillis();
        if (IS_DEBUG)
        {
            Log.i(TAG, "countTimeLog, " + msg + ", " + (end - start) + " ms");
        }
    }

    /**
     * With isSave true, appends msg plus a newline to error.log, creating the directory when the
     * file does not exist yet (FileWriter in append mode then creates the file). An IOException is
     * printed, not rethrown, and this branch writes nothing to logcat. With isSave false the
     * message goes to logcat through e(msg).
     */
    public static void e(String msg, boolean isSave){
        if(isSave){
            BufferedWriter bw = null;
            BufferedReader br = null;
            String errorLogPath = Environment.getExternalStorageDirectory() +
                    CommonConst.LOG_DIR;
            File errorLog = new File(errorLogPath + "error.log");
            if (!errorLog.exists()) {
                File dir = new File(errorLogPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
            // The message is copied through a StringReader in chunks of up to 2048 chars.
            char[] buffer = new char[1024 * 2];
            try {
                bw = new BufferedWriter(new FileWriter(errorLog, true));
                br = new BufferedReader(new StringReader(msg + "\n"));
                int len;
                while ((len = br.read(buffer)) != -1) {
                    bw.write(buffer, 0, len);
                }
                bw.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bw != null)
                        bw.close();
                    if (br != null)
                        br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            e(msg);
        }
    }

}
