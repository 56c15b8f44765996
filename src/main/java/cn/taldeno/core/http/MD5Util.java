/*
 * Hashes text to a 32-character lower-case hex MD5 string, optionally with a key placed in front.
 */
package cn.taldeno.core.http;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of UTF-8 text as 32 lower-case hex digits.
 */
public class MD5Util {

	public static String GetMD5Code(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Writes the high nibble first; masking with 0xf drops sign extension, so byte -1
				// becomes "ff" and byte 10 becomes "0a".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must support MD5 and UTF-8, so both checked exceptions are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 以key为前缀的MD5 */
	public static String GetMD5CodePrefixKey(String text, String key) {
		// Key "k" with text "a" hashes "ka".
		return GetMD5Code(key + text);
	}
}
