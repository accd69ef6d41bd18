/*
 * Encrypts byte arrays with DES under a key taken from a string. The constructor builds the key
 * and both ciphers once, so every encrypt call reuses the same initialised cipher.
 */
package cn.telvebex.sdk.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DESEncode {

	private Cipher encryptCipher;
	private Cipher decryptCipher;

	public DESEncode(String desKey) throws Exception {
		Key key = getKey(desKey.getBytes());
		encryptCipher = Cipher.getInstance("DES");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		decryptCipher = Cipher.getInstance("DES");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	private Key getKey(byte[] arrBTmp) throws Exception {
		byte[] arrB = new byte[8];
		// Keeps at most the first eight key bytes; a shorter string leaves the remaining bytes
		// zero.
		for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
			arrB[i] = arrBTmp[i];
		}
		Key key = new SecretKeySpec(arrB, "DES");
		return key;
	}

	public byte[] encrypt(byte[] arrB) throws Exception {
		return encryptCipher.doFinal(arrB);
	}

}
