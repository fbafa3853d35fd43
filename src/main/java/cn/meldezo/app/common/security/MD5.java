/*
 * Turns a string into its MD5 digest as lowercase hex.
 */
package cn.meldezo.app.common.security;

import cn.meldezo.app.common.CommonConst;

import java.security.MessageDigest;

public final class MD5 {

	/** 32-char lowercase hex MD5 of the UTF-8 bytes */
	public static String md5Encode(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(CommonConst.ENCODING_UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// "& 0xff" removes the sign, so byte -1 prints as "ff" and byte 10 as "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a null str, is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
