/*
 * Byte-array helpers for the stored password: an exact content comparison, and AES encryption and
 * decryption through javax.crypto with a key built inside each method. Cipher errors are printed
 * and never thrown. Instead, encrypt returns the one-byte array {1} and decrypt returns {2}.
 */
package com.appspot.sohguanh.BatteryChargedAlertAd;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class PasswordUtil {
	public static boolean compareBytes(byte[] src1, byte[] src2) {
		boolean same=false;
		
		// Null or empty input on either side compares as not equal, even when both arrays are
		// empty.
		if (
				(src1==null || src1.length==0) ||
				(src2==null || src2.length==0)
			) {
			return same;
		}
		
		// Arrays of different lengths are unequal without checking bytes; the loop stops at the
		// first mismatch.
		if (src1.length==src2.length) {
			same=true;
			for (int ii=0; ii<src1.length;ii++) {
				if (src1[ii]!=src2[ii]) {
					same=false;
					break;
				}
			}
		}
		return same;
	}
	
	public static byte[] encrypt(byte[] data) {
		byte[] tgt=null;
		try {
			// 16-byte AES key placeholder
			byte[] key={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
			SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
	        // The bare "AES" transformation leaves mode and padding to the provider, so decrypt
	        // must run under the same provider defaults as encrypt.
	        Cipher cipher = Cipher.getInstance("AES");
	        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);	        
	        tgt = cipher.doFinal(data);
		} catch (Exception e) {
			  System.out.println(e.getMessage());
			  tgt=new byte[] {1};
		}
		
		return tgt;
	}
	
	public static byte[] decrypt(byte[] data) {
		byte[] tgt=null;
		try {
			// 16-byte AES key placeholder
			byte[] key={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
			SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
	        Cipher cipher = Cipher.getInstance("AES");
	        cipher.init(Cipher.DECRYPT_MODE, skeySpec);		                
	        // Input that is not valid ciphertext for this key makes doFinal throw, which leads to
	        // the {2} result.
	        tgt = cipher.doFinal(data);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			tgt=new byte[] {2};
		}
		return tgt;
	}	
	
}
