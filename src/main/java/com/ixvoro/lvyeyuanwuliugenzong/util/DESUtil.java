/*
 * Encrypts and decrypts strings for local storage with DES in CBC mode. A ciphertext round-trips
 * as UTF-8 text, then cipher bytes, then single-line Base64, and decode reverses the steps in
 * order. Both directions build a fresh Cipher from the same key bytes through getCipher, so the
 * two stay in step.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 本地保存信息的 DES 加解密（DES/CBC/PKCS5Padding，密文为 Base64 文本）
 */
public class DESUtil {

    private static final String KEY = "wlgz2018";

    /**
     * 加密
     */
    public static String encode(String text) throws Exception {
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
        // A null text throws NullPointerException, and every failure reaches the caller as the
        // declared Exception.
        byte[] bytes = cipher.doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * 解密
     */
    public static String decode(String text) throws Exception {
        Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
        // Text that is not valid Base64, or was not made by encode, throws during decoding or
        // unpadding.
        byte[] bytes = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(bytes, "UTF-8");
    }

    private static Cipher getCipher(int mode) throws Exception {
        // The same bytes serve as the key and as the IV. DESKeySpec reads the first 8 bytes, and
        // CBC needs an 8-byte IV.
        byte[] keyBytes = KEY.getBytes("UTF-8");
        SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, key, new IvParameterSpec(keyBytes));
        return cipher;
    }
}
