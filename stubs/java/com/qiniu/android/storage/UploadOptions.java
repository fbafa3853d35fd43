package com.qiniu.android.storage;

/** Stand-in for the Qiniu SDK's UploadOptions; the app passes none. */
public class UploadOptions {
}
