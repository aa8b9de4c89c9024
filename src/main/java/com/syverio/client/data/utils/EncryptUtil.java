/*
 * Encrypts bytes with AES and reports failure as null rather than throwing.
 */
package com.syverio.client.data.utils;

import com.syverio.client.api.utils.XGLog;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

	/** AES (ECB, PKCS5 padding) with the key's UTF-8 bytes; null when it fails */
	public static byte[] encryptNoException(byte[] content, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The key's UTF-8 bytes must number 16, 24 or 32, or init fails and null is returned;
			// e.g. a 16-character ASCII key gives AES-128.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			return cipher.doFinal(content);
		} catch (Exception e) {
			XGLog.w("encrypt failed" + e);
			return null;
		}
	}
}
