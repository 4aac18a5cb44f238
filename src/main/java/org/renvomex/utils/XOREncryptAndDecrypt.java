/*
 * XORs the UTF-8 bytes of a text with a key repeated over them and Base64-encodes the result.
 * decrypt decodes the Base64 and XORs with the same key, which gives back the original bytes
 * because XOR with the same key twice cancels out.
 */
package org.renvomex.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Text encryption of the encrypted chats (jiamisw = "1"): the UTF-8 bytes of the text are XORed
 * with the bytes of the chat key (miyao, repeated over the text) and carried as Base64, so the
 * result is plain ASCII that can be stored and posted like any other message text. decrypt undoes
 * encrypt with the same key. A null or empty key leaves the text as it is, and so does decrypt of
 * a text that is not Base64 (a message written before encryption was switched on).
 */
public class XOREncryptAndDecrypt {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * key must not be empty, or i % key.length divides by zero; both public methods return early
	 * on an empty key. Key "ab" over five bytes uses a, b, a, b, a.
	 */
	private static byte[] xor(byte[] data, byte[] key) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return out;
	}

	public static String encrypt(String text, String key) {
		if (text == null || key == null || key.length() == 0) {
			return text;
		}
		byte[] enc = xor(text.getBytes(UTF8), key.getBytes(UTF8));
		// NO_WRAP keeps the result on one line with no newline characters.
		return Base64.encodeToString(enc, Base64.NO_WRAP);
	}

	public static String decrypt(String text, String key) {
		if (text == null || key == null || key.length() == 0) {
			return text;
		}
		byte[] data;
		try {
			// Base64.decode throws IllegalArgumentException on input that is not Base64, and that
			// exception is what makes such a text come back unchanged.
			data = Base64.decode(text, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			return text;
		}
		// A wrong key gives wrong bytes, and invalid UTF-8 sequences become replacement characters
		// rather than raising an exception.
		return new String(xor(data, key.getBytes(UTF8)), UTF8);
	}
}
