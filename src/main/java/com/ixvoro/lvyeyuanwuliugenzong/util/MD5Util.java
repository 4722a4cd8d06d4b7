/*
 * Produces MD5 hex digests for request signing.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

import java.security.MessageDigest;

/**
 * MD5 签名
 */
public class MD5Util {

    /**
     * UTF-8 字节的 MD5，32 位小写十六进制
     */
    public static String MD5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The mask and %02x keep two digits per byte; 0x0A prints "0a", so the result is
                // always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, including a null s, the result is "" rather than an exception.
            return "";
        }
    }
}
