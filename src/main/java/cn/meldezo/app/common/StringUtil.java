/*
 * String checks for emptiness, phone-number and password format, and a tidy form of decimal text.
 */
package cn.meldezo.app.common;

public final class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** 11 digits starting with 1 */
	public static boolean isPhoneNum(String str) {
		// matches tests the whole string, and a null str throws.
		return str.matches("1\\d{10}");
	}

	/** 6-16 digits, letters or "_" */
	public static boolean isPasswordCorrect(String str) {
		return str.matches("[0-9A-Za-z_]{6,16}");
	}

	/** Drops trailing fraction zeros, then a trailing "." ("12000.0" -> "12000") */
	public static String subZeroAndDot(String str) {
		// Text without a dot is returned as it is, so the zeros of "1200" are kept.
		if (str.indexOf('.') < 0) {
			return str;
		}
		// Example: "12.50" becomes "12.5".
		return str.replaceAll("0+$", "").replaceAll("\\.$", "");
	}
}
