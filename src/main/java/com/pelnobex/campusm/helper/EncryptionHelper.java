/*
 * Encrypts a string with AES and returns Base64 under a key that is fixed for the app build, so
 * the same input always gives the same output.
 */
package com.pelnobex.campusm.helper;

import android.util.Base64;

import com.pelnobex.campusm.bigskyu.BuildConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values that the app keeps in its preferences.
 */
public class EncryptionHelper {

	/** AES with a key derived from the application ID; the result is Base64. */
	public static String encryptText(String text) throws Exception {
		// The key is the first 16 bytes of the application ID's SHA-256, an AES-128 key; ECB mode
		// takes no IV, which is why results repeat.
		byte[] key = MessageDigest.getInstance("SHA-256").digest(BuildConfig.APPLICATION_ID.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
		return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}
}
