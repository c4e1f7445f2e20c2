/*
 * Computes MD5 hashes as hex text through one shared instance.
 */
package com.zalmevex.zksf.model.utils;

import java.security.MessageDigest;

public class MD5 {
	private static MD5 instance = new MD5();

	public static MD5 getDefaultInstance() {
		return instance;
	}

	/**
	 * Lower-case hex MD5 digest of the UTF-8 bytes; callers upper-case it.
	 */
	public String MD5Encode(String origin) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte is masked to the range 0..255 and padded to two digits, so 0x0a gives
				// "0a" and the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
