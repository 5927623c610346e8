/*
 * Computes the MD5 digest of a byte array and returns it as a 32-character lowercase hex string,
 * or null when the platform offers no MD5.
 */
package com.aldadex.lib.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringHelper {
	public static String md5(byte[] b){
		String hash = null;
		MessageDigest md5Digest;
		try {
			md5Digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return hash;
		}
		
		md5Digest.update(b);
		byte[] messageDigest = md5Digest.digest();
		
		// Create Hex String
	    StringBuffer hexString = new StringBuffer();
	    for (int i=0; i<messageDigest.length; i++) {
	    	// Masking with 0xFF turns the signed byte into 0–255, and padding keeps two digits:
	    	// 0x0A gives "a", stored as "0a".
	    	String hex = Integer.toHexString(0xFF & messageDigest[i]);
	    	while(hex.length() < 2) hex = "0" + hex;
	    		hexString.append(hex);
	    }
	    
	    hash = hexString.toString();
	    return hash;
	}
}
