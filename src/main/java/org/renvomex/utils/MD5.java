/*
 * Hashes the text's UTF-8 bytes with the platform MessageDigest and writes each digest byte as two
 * hex digits.
 */
package org.renvomex.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a text as 32 lower-case hex characters. App builds the device id and the push id
 * (characters 8 to 23) from it; the live pushers build their stream id from it.
 */
public class MD5 {

    public static String getMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a negative byte into the range 0..255: -5 becomes 251, which is
                // written as "fb".
                int v = b & 0xff;
                // Values below 16 get a leading zero so every byte takes two characters: 10
                // becomes "0a", and the result stays 32 characters long.
                if (v < 16) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
