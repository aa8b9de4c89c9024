/*
 * Hashes text with MD5 and holds the hex encoding that SHA1Util also uses.
 */
package com.syverio.client.data.utils;

import java.security.MessageDigest;

public class MD5Util {

	/** lower-case hex */
	public static String md5(String input) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff keeps each byte in 0–255, so every byte gives exactly two digits,
			// e.g. -1 becomes "ff".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
