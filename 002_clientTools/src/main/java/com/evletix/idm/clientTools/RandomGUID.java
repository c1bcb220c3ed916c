package com.evletix.idm.clientTools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HexFormat;

/**
 * A new random id on every construction: the MD5 digest of random bytes and the time, in lowercase hex.
 */
public class RandomGUID {

	/**
	 * MD5 gives 16 bytes, so this is always 32 lowercase hex characters.
	 */
	public String valueAfterMD5;

	public RandomGUID() {
		byte[] random = new byte[16];
		new SecureRandom().nextBytes(random);
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(random);
			md5.update(Long.toString(System.currentTimeMillis()).getBytes());
			valueAfterMD5 = HexFormat.of().formatHex(md5.digest());
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
