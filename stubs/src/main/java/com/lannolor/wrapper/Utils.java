/*
 * Stand-in for the operator portal and premium-SMS billing service: its Base64 helper, handed on
 * to java.util.Base64.
 */
package com.lannolor.wrapper;

import java.util.Base64;

public class Utils {
	public static byte[] decodeBase64(String s) {
		return Base64.getDecoder().decode(s);
	}
}
