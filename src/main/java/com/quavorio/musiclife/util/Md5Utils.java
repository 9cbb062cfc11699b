/*
 * Computes MD5 digests as hex text. md5OfFile hashes a file's bytes and returns uppercase hex
 * through toHex, or null on any error. md5Of hashes a string's chars and returns lowercase hex, or
 * "" when MD5 cannot be obtained.
 */
package com.quavorio.musiclife.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Description：MD5的工具类<br>
 * <br>
 */
public class Md5Utils {

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F'};

    public static String md5OfFile(String filename){
        try {
            InputStream fis;
            byte[] buffer = new byte[1024];
            int numRead = 0;
            MessageDigest md5;
            fis = new FileInputStream(filename);
            md5 = MessageDigest.getInstance("MD5");
            // Reads in chunks of up to 1024 bytes until read returns -1 or 0.
            while((numRead = fis.read(buffer)) > 0) {
                md5.update(buffer,0,numRead);
            }
            fis.close();
            return toHex(md5.digest());
        } catch (Exception e) {
            System.out.println("error");
            return null;
        }
    }

    private static String toHex(byte[] data) {
        StringBuilder r = new StringBuilder(data.length*2);
        for ( int i = 0; i < data.length; i++) {
            // The high nibble comes first, then the low nibble, so byte 0xAB (-85) gives "AB".
            r.append(HEX_DIGITS[(data[i] & 0xF0) >>> 4]);
            r.append(HEX_DIGITS[data[i] & 0x0F]);
        }
        return r.toString();
    }

    public static String md5Of(String str) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Each char keeps only its low 8 bits, so 'é' (U+00E9) becomes 0xE9 and '€' (U+20AC)
        // becomes 0xAC; non-ASCII text therefore hashes differently from its UTF-8 bytes.
        char[] charArray = str.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++)
            byteArray[i] = (byte) charArray[i];
        byte[] md5Bytes = md.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = ((int) md5Bytes[i]) & 0xff;
            // Values below 16 get a leading zero, so 0x0A becomes "0a" and every digest has 32
            // characters.
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}
