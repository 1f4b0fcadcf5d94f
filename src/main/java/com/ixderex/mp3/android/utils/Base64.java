/*
 * Converts bytes to and from Base64 text with the standard A–Z, a–z, 0–9, +, / alphabet. encode
 * packs each three input bytes into four 6-bit indexes and writes no '=' padding. decode(String)
 * pads the text to a multiple of four with '=', maps each character back through decode(char) and
 * writes the bytes to a stream. needBase64 reports whether a string holds anything besides ASCII
 * letters, digits and '-'.
 */
package com.ixderex.mp3.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64 {
	/**
	 * Indexed by version_id in decode(char); only index 0 exists, and both encode and
	 * decode(String) use it.
	 */
	static String[] alphabets={
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
	};

	/* output has no '=' padding */
	public static String encode(byte[] in) {
		return encode(in, 0, in.length, null).toString();
	}

	public static StringBuffer encode(byte[] in, int start, int len,StringBuffer sout) {
		char base64_alphabet[] = alphabets[0].toCharArray();
		if(sout == null)
			sout = new StringBuffer(in.length * 3 / 2);

		int i = start, c = start + len;
		while(i <= c - 3)
		{
			int x = ((in[i + 0] & 0xff) << 16) | ((in[i + 1] & 0xff) << 8) | (in[i + 2] & 0xff);
			sout.append(base64_alphabet[x>>18&0x3f]);
			sout.append(base64_alphabet[x>>12&0x3f]);
			sout.append(base64_alphabet[x>> 6&0x3f]);
			sout.append(base64_alphabet[x>> 0&0x3f]);
			i += 3;
		}
		// Leftover bytes: two give three characters and one gives two, e.g. the single byte 0x4D
		// becomes "TQ".
		if(i == (start + len - 2))
		{
			int x = ((in[i] & 0xff) << 16) | ((in[i + 1] & 0xff) << 8);
			sout.append(base64_alphabet[x>>18&0x3f]);
			sout.append(base64_alphabet[x>>12&0x3f]);
			sout.append(base64_alphabet[x>> 6&0x3f]);
		}else if(i == (start + len - 1))
		{
			int x = ((in[i] & 0xff) << 16);
			sout.append(base64_alphabet[x>>18&0x3f]);
			sout.append(base64_alphabet[x>>12&0x3f]);
		}
		return sout;
	}

	public static int decode(char c, int version_id) {
		char base64_alphabet[] = alphabets[version_id].toCharArray();
		if(c == '=')
			return 0;
		for(int i = 0; i < 64; i++) {
			if(base64_alphabet[i] == c)
				return i;
		}

		// Any character outside the alphabet stops decoding here; decode(String) catches it and
		// returns null.
		throw new RuntimeException("unexpected code: " + c);
	}
	
	/**
	 * Decodes the given Base64 encoded String to a new byte array. The byte
	 * array holding the decoded data is returned.
	 */

	public static byte[] decode(String s)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] ret = null;
		if(s == null) return null;
		try {
			decode(s, bos);
			ret = bos.toByteArray();
			bos.close();
		} catch(Exception e) {
			e.printStackTrace();
		} finally{
			try{
				bos.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public static void decode(String s, ByteArrayOutputStream bos) {
		int i = 0;
		int version_id=0;
		int imax = s.length();
		int sub = s.length() % 4;
		// Padding lets the last group read four characters. imax keeps the original length, so the
		// loop still stops at the real end: six characters gain "==", and the second group yields
		// one byte, four bytes in all.
		if(sub > 0) {
			sub = 4 - sub;
		}
		
		while(sub > 0) {
			s = s + '=';
			sub--;
		}
		while(true) {
			if(i < imax && s.charAt(i) <= ' ') {
				i++; /* skip whitespace */
				continue;
			}
				if(i == imax)
					break; /* end of stream */
				int tri = (decode(s.charAt(i), version_id) << 18) 
							+ (decode(s.charAt(i + 1),version_id) << 12) 
							+ (decode(s.charAt(i + 2),version_id) << 6) 
							+ (decode(s.charAt(i + 3),version_id));
				bos.write(tri >> 16 & 0xff);
				if(s.charAt(i + 2) == '=')
					break;
				bos.write(tri >> 8 & 0xff);
				if(s.charAt(i + 3) == '=')
					break;
				bos.write(tri & 0xff);
				i += 4;
		}
	}

	public static boolean needBase64(String s) {
		//含有字母、数字和'-'以外的字符时需要Base64
		for(int i=0; i<s.length(); i++){
			char c = s.charAt(i);
			if(c == '-'){
				continue;
			}
			if((c <= 'z' && c >= 'a') || (c <= 'Z' && c >= 'A') || (c <= '9' && c >= '0')){
				continue;
			}
			return true;
		}
		return false;
	}
}
