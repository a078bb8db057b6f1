/*
 * DES in ECB mode with PKCS5 padding, keyed by the UTF-8 bytes of a string. encrypt returns raw
 * bytes, toHexString turns them into upper-case hex with two digits per byte, and decrypt reads
 * that hex back.
 */
package com.braranex.ticket;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/*
 * 功能描述：DES 加解密，密文以十六进制字符串传递
 */
public class DESEncrypt {

	private static Cipher getCipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first 8 key bytes and throws InvalidKeyException when there are
		// fewer.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}

	public static byte[] encrypt(String message, String key) throws Exception {
		return getCipher(Cipher.ENCRYPT_MODE, key).doFinal(message.getBytes("UTF-8"));
	}

	public static String decrypt(String message, String key) throws Exception {
		byte[] bytes = new byte[message.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each pair of hex digits becomes one byte: FF parses to 255 and is cast to -1. An odd
			// trailing digit is ignored.
			bytes[i] = (byte) Integer.parseInt(message.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(bytes), "UTF-8");
	}

	public static String toHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
