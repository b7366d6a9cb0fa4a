/*
 * Builds a 32-digit hex identifier from three parts: the low 32 bits of the current time, a
 * 16-digit middle, and a fresh random int. The middle comes from the host address and an instance
 * hash. It is computed once and shared through a static field.
 */
package com.galvedor.iframe.commons.sequence;

import java.net.InetAddress;
import java.security.SecureRandom;

public class SequenceUUID {
	/**
	 * Shared by every instance; set by the first successful computation and reused by later calls.
	 */
	protected static String midValue = null;

	public String getUUID() {

		int timeLow = (int) System.currentTimeMillis() & 0xFFFFFFFF;
		if (midValue == null) {
			try {
			    String ip_hash = hexFormat(this.getInt(InetAddress.getLocalHost().getAddress()),8);
			    String uid_hash = hexFormat(System.identityHashCode(this),8);
				midValue = new StringBuffer().append(ip_hash).append(uid_hash).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		int clockSeq = new SecureRandom().nextInt(); 
		return new StringBuffer().append(hexFormat(timeLow,8)).append(midValue).append(hexFormat(clockSeq,8)).toString();
	}

	private static int getInt(byte[] bytes) {
		int retn = 0;
		// Packs the first four bytes big-endian, e.g. {1,2,3,4} gives 0x01020304.
		for (int i = 0, j = 24; j >= 0; j -= 8, i++) {
			retn += (bytes[i] & 0xFF) << j;
		}
		return retn;
	}

	/**
	 * Left-pads with zeros to at least width digits, e.g. (0xAB, 8) gives "000000ab". Negative ints
	 * already give eight digits.
	 */
	private static String hexFormat(int value, int width) {
		String s = Integer.toHexString(value);
		return new StringBuffer().append(PadHex(s, width)).append(s).toString();
	}

	/**
	 * Returns only the zeros; the caller appends the digits.
	 */
	private static String PadHex(String s, int width) {
		StringBuffer retn = new StringBuffer();

		if (s.length() < width) {
			for (int j = 0; j < width - s.length(); j++) {
				retn.append('0');
			}
		}

		return retn.toString();
	}

}
