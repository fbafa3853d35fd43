/*
 * Pins StringUtil's phone and password checks, its number trimming, and MD5's hex output with
 * boundary cases.
 */
package cn.meldezo.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.meldezo.app.common.security.MD5;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void phoneIs11DigitsStartingWith1() {
		assertTrue(StringUtil.isPhoneNum("13812345678"));
		// Each rejected value breaks one rule: 10 digits, 12 digits, a leading 2, a letter.
		for (String s : new String[] { "1381234567", "138123456789", "23812345678", "1381234567a" }) {
			assertFalse(s, StringUtil.isPhoneNum(s));
		}
	}

	@Test
	public void passwordIs6To16DigitsLettersOrUnderscore() {
		assertTrue(StringUtil.isPasswordCorrect("ab_123"));
		assertTrue(StringUtil.isPasswordCorrect("abcdefgh_1234567"));
		// 5 and 17 characters bracket the 6 to 16 range; a space or Chinese characters fall
		// outside the allowed set.
		for (String s : new String[] { "ab_12", "abcdefgh_12345678", "ab 1234", "密码123456" }) {
			assertFalse(s, StringUtil.isPasswordCorrect(s));
		}
	}

	@Test
	public void subZeroAndDotDropsTrailingZerosThenDot() {
		assertEquals("89.5", StringUtil.subZeroAndDot("89.50"));
		assertEquals("12000", StringUtil.subZeroAndDot("12000.0"));
		assertEquals("100", StringUtil.subZeroAndDot("100"));
		// Input without a dot comes back unchanged, even the text "null".
		assertEquals("null", StringUtil.subZeroAndDot("null"));
	}

	@Test
	public void md5IsLowercaseHexOfUtf8() {
		// The first is the well-known MD5 of "123456"; the second fixes that non-ASCII text is
		// hashed as UTF-8 bytes.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.md5Encode("123456"));
		assertEquals("a8105204604a0b11e916f3879aae3b0b", MD5.md5Encode("密码"));
	}
}
