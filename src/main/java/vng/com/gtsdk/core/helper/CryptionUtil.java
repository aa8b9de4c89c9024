/*
 * AES helpers that encrypt text to Base64 and decrypt Base64 back to text. Both use a 16-byte key
 * taken from the key string's encoded bytes. Both build the same zero-filled 16-byte IV, so text
 * encrypted here decrypts with the same key. Algorithm, cipher and charset names come from the
 * lookup table.
 */
package vng.com.gtsdk.core.helper;

import encoded.strings.StringLookup;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptionUtil {
    public static final String CIPER_AL = "AES/CBC/PKCS5Padding";

    public static String decrypt(String key, String data) throws GeneralSecurityException {

        // Base64 decoding runs before the key check, so malformed data fails first, with the
        // decoder's IllegalArgumentException.
        byte[] input = android.util.Base64.decode(data.getBytes(), android.util.Base64.DEFAULT);

        String charsetName = StringLookup.lookup(334);
        byte[] keyBytes = key.getBytes(Charset.forName(charsetName));
        // Length is counted in encoded bytes, not characters, and must be exactly 16.
        if (keyBytes.length != 16) {
            throw new IllegalArgumentException(StringLookup.lookup(337));
        }

        // A fresh zero-filled IV; encrypt builds an identical one, which is what lets a value
        // round-trip.
        byte[] iv = new byte[16];

        SecretKeySpec mySecretKey = new SecretKeySpec(keyBytes, StringLookup.lookup(335));
        Cipher cipher = Cipher.getInstance(StringLookup.lookup(336));
        cipher.init(Cipher.DECRYPT_MODE, mySecretKey, new IvParameterSpec(iv));

        byte[] plainText = cipher.doFinal(input);
        return new String(plainText, Charset.forName(charsetName));
    }

    public static String encrypt(String key, String data) throws IllegalAccessException, GeneralSecurityException {
        String charsetName = StringLookup.lookup(338);
        byte[] keyBytes = key.getBytes(Charset.forName(charsetName));
        if (keyBytes.length != 16) {
            // encrypt reports a bad key with IllegalAccessException while decrypt uses
            // IllegalArgumentException, so callers must catch each one separately.
            throw new IllegalAccessException(StringLookup.lookup(341));
        }
        SecretKeySpec mySecretKey = new SecretKeySpec(keyBytes, StringLookup.lookup(339));
        Cipher cipher = Cipher.getInstance(StringLookup.lookup(340));

        cipher.init(Cipher.ENCRYPT_MODE, mySecretKey, new IvParameterSpec(new byte[16]));

        byte[] input = data.getBytes(Charset.forName(charsetName));

        byte[] encrypted = cipher.doFinal(input);

        // Base64.DEFAULT output contains line breaks, and decrypt's DEFAULT decoding accepts them.
        return android.util.Base64.encodeToString(encrypted, Base64.DEFAULT);
    }
}
