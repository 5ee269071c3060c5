package io.influx.library.influxMD5;

import java.security.MessageDigest;

public class MD5Utils {

	/** Lower-case hex MD5 of the UTF-8 bytes of s, or null if it cannot be computed. */
	public static String enCode(String s) {
		try {
			StringBuilder sb = new StringBuilder(32);
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
