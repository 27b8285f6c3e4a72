/*
 * Computes the MD5 digest of a string's UTF-8 bytes and spells its 16 bytes as 32 lower-case hex
 * characters, two per byte.
 */
package com.nortavia.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OHMD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes; null is hashed as the empty string.
	 */
	public static String md5(String text) {
		if (text == null) {
			text = "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The mask drops the sign bits that the shift copies in from a negative byte: 0xf3
				// (-13) gives 'f' then '3'.
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked so callers need no try block.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
