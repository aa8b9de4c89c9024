/*
 * Signs bytes with HMAC-SHA1 and gives the 40-character lower-case hex tag.
 */
package com.syverio.client.data.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SHA1Util {

	/** HMAC-SHA1 of the content with the key, in lower-case hex */
	public static String HmacSHA1Encrypt(byte[] content, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		// MD5Util.hex is package-private, so this class has to stay in the same package.
		return MD5Util.hex(mac.doFinal(content));
	}
}
