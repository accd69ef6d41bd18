/*
 * Offers two DES schemes plus hex helpers. encryptDES and decryptDES use the fixed outer key in
 * CBC mode with the shared iv, and pass ciphertext as hex strings. encrypt and decrypt take a
 * caller key. encryptToString and decryptToString apply the fixed internal key, hex-encoding
 * ciphertext on the way out but expecting raw bytes on the way in. Failures are printed and become
 * null results, except in encryptDES, which lets exceptions escape.
 */
package cn.telvebex.sdk.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DESUtils {

	private static final String DES_KEY_INTERNAL = "INNERKEY";
	private static final String DES_KEY_OUTER = "OUTERKEY";
	/**
	 * Shared by both CBC methods; encryption and decryption only agree while they use the same
	 * eight bytes here.
	 */
	private static byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };

	/**
	 * Constant for the hexadecimal conversion table
	 */
	private static final String HEX = "0123456789ABCDEF";

	/**
	 * Appends the hexadecimal string representation of the specified byte to the
	 * string buffer.
	 * 
	 * @param sb
	 *            string buffer to which the byte should be appended
	 * @param b
	 *            byte to be appended
	 */
	private static void appendHex(StringBuffer sb, byte b) {
		// Emits the high nibble, then the low nibble: byte 0x3C (60) gives '3' then 'C'. Masking
		// with 0x0f also discards the sign bits a negative byte carries into the shift.
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

	/**
	 * 二进制字节数组转化 为十六进制字符串
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuffer stringBuilder = new StringBuffer(src.length);
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xFF maps negative bytes into 0..255, so toHexString gives one or two
			// digits; -1 becomes "ff".
			String hv = Integer.toHexString(src[i] & 0xFF);
			if (hv.length() < 2) {
				// Pads single-digit values so every byte takes exactly two characters: 10 gives
				// "a", which ends up as "0A".
				stringBuilder.append(0);
			}
			stringBuilder.append(hv.toUpperCase());
		}
		return stringBuilder.toString();
	}

	/**
	 * The key comes from the UTF-8 bytes of key. DESKeySpec uses the first eight bytes and throws
	 * for fewer; the catch turns that into a null result.
	 */
	public static byte[] decrypt(byte[] data, String key) {
		byte[] byReturn = null;
		SecureRandom sr = new SecureRandom();
		try {
			byte[] rawKey = key.getBytes("UTF-8");
			DESKeySpec dks = new DESKeySpec(rawKey);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, sr);
			byReturn = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byReturn;
	}

	/** 解密 */
	public static byte[] decryptDES(String sSrc) throws Exception {
		try {
			// Expects a hex string, parsed two characters per byte by toByte.
			byte[] encrypted = DESUtils.toByte(sSrc);

			IvParameterSpec zeroIv = new IvParameterSpec(iv);
			// The outer key string's default-charset bytes are used directly as the DES key, with
			// no key factory.
			SecretKeySpec key = new SecretKeySpec(DESUtils.DES_KEY_OUTER.getBytes(), "DES");
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");// "算法/模式/补码方式"
			cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);

			byte[] original = cipher.doFinal(encrypted);
			return original;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Takes raw ciphertext bytes, not the hex that encryptToString returns, so hex must be
	 * converted back with hexStringToBytes or toByte first. Null input or a failed decryption
	 * gives null.
	 */
	public static String decryptToString(byte[] buffer) {
		String src = null;
		if (buffer != null) {
			try {
				buffer = DESUtils.decrypt(buffer, DESUtils.DES_KEY_INTERNAL);
				if (buffer != null) {
					src = new String(buffer, "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return src;
	}

	/**
	 * 加密
	 * 
	 * @param strKey
	 *            字符串密钥
	 */
	public static byte[] encrypt(String strXml, String strKey) {
		// Null or empty text returns null without touching the cipher; otherwise its UTF-8 bytes
		// are encrypted.
		return TextUtils.isEmpty(strXml) ? null : encrypt(getBytes(strXml, "UTF-8"), strKey);
	}

	/**
	 * 加密
	 * 
	 * @param buffer
	 *            明文二进制数据
	 * @param strKey
	 *            字符串密钥
	 */
	public static byte[] encrypt(byte[] buffer, String strKey) {
		byte[] byReturn = null;
		SecureRandom sr = new SecureRandom();
		try {
			byte[] rawKey = strKey.getBytes("UTF-8");
			DESKeySpec dks = new DESKeySpec(rawKey);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			// PKCS5 padding always adds at least one byte, up to the next multiple of eight: 5
			// bytes give 8, and 8 bytes give 16.
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, sr);
			byReturn = cipher.doFinal(buffer);
		} catch (Exception e) {
			// Errors such as a key shorter than eight bytes are printed, and null is returned.
			e.printStackTrace();
		}
		return byReturn;
	}

	/** 加密 */
	public static String encryptDES(String sSrc) throws Exception {
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		SecretKeySpec key = new SecretKeySpec(DESUtils.DES_KEY_OUTER.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");// "算法/模式/补码方式"
		cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
		// Uses the platform default charset; decryptDES returns raw bytes, so the caller picks the
		// charset when turning them back into text.
		byte[] encryptedData = cipher.doFinal(sSrc.getBytes());

		// Uppercase hex, two characters per byte, which toByte parses back in decryptDES.
		return DESUtils.toHex(encryptedData);
	}

	public static String encryptToString(byte[] buffer) {
		String cryptogram = null;
		if (buffer != null) {
			try {
				// If encrypt fails it returns null, and bytesToHexString then throws
				// NullPointerException; the catch below turns that into a null result.
				buffer = DESUtils.encrypt(buffer, DESUtils.DES_KEY_INTERNAL);
				cryptogram = DESUtils.bytesToHexString(buffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cryptogram;
	}

	/**
	 * Returns null for null or empty str and for an unsupported encoding name.
	 */
	public static byte[] getBytes(String str, String encoding) {
		byte[] buffer = null;
		if (!TextUtils.isEmpty(str)) {
			try {
				buffer = str.getBytes(encoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return buffer;
	}

	/**
	 * Relies on uppercase digits as produced by toHex and bytesToHexString. A trailing odd
	 * character is ignored: "ABC" gives the single byte 0xAB.
	 */
	public static byte[] hexStringToBytes(String hexString) {
		int length = hexString.length() / 2;
		byte[] d = new byte[length];
		char[] hexChars = hexString.toCharArray();
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			// Shifts the high digit left four bits and ORs in the low digit: "3C" gives 3<<4 | 12
			// = 60.
			d[i] = (byte) ((byte) HEX.indexOf(hexChars[pos]) << 4 | (byte) HEX.indexOf(hexChars[pos + 1]));
		}
		return d;
	}

	/**
	 * Accepts either case because parsing is radix 16, and a non-hex pair throws
	 * NumberFormatException. As in hexStringToBytes, an odd final character is dropped.
	 */
	public static byte[] toByte(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			// Each pair parses to 0..255, and byteValue wraps values above 127: "FF" gives 255,
			// which becomes -1.
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return result;
	}

	/**
	 * Converts the specified byte array of binary data to a hexadecimal string.
	 * 
	 * @param aBytes
	 *            byte array of binary data
	 * @return hexadecimal representation of the binary data
	 */
	public static String toHex(byte[] aBytes) {
		// Null becomes an empty string rather than null. Each byte adds two characters, hence a
		// capacity of length * 2.
		if (aBytes != null) {
			StringBuffer aBuffer = new StringBuffer(aBytes.length * 2);
			for (int i = 0; i < aBytes.length; i++) {
				appendHex(aBuffer, aBytes[i]);
			}
			return aBuffer.toString();
		} else {
			return "";
		}
	}

}
