/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, and carries the
 * ciphertext as Base64 text. On every call, both methods rebuild the same 256-bit key by running
 * PBKDF2 with HMAC-SHA1 over the fixed password, salt and iteration count in the static fields.
 * Both also use the same fixed IV, so decrypt reverses encrypt only while those fields stay
 * unchanged. On any exception, either method prints the stack trace and returns an empty string.
 */
package com.zallaza.oasis.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256 {
    public static final String padding = "AES/CBC/PKCS7Padding";
    public static final String secretKeySpecType = "AES";
    public static final String saltKey = "0123456789abcdef0123456789abcdef";
    public static final byte[] salt = saltKey.getBytes();
    public static final String secretKey = "0123456789abcdef0123456789abcdef";
    public static final String ivKey = "0123456789abcdef";
    /**
     * CBC needs an IV of exactly one AES block, 16 bytes; any other length makes cipher.init
     * throw, and both methods then return an empty string.
     */
    public static final byte[] iv = ivKey.getBytes();
    public static final String algo = "PBKDF2WithHmacSHA1";
    public static final int keyLength = 256;
    public static final int iterationCount = 10000;

    public static String encrypt(String stringEncrypt) {
        String encryptedText = "";
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(algo);
            // Reads the static password field, because the local secretKey declared two lines
            // below shadows it only from that line on.
            PBEKeySpec spec = new PBEKeySpec(secretKey.toCharArray(), salt, iterationCount, keyLength);
            SecretKey tmp = factory.generateSecret(spec);
            SecretKeySpec secretKey = new SecretKeySpec(tmp.getEncoded(), secretKeySpecType);

            Cipher cipher = Cipher.getInstance(padding);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            // Both directions use the platform default charset for the string bytes; the line
            // breaks that Base64.DEFAULT inserts are accepted by decrypt, which decodes with the
            // same flag.
            encryptedText = Base64.encodeToString(cipher.doFinal(stringEncrypt.getBytes()), Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedText;
    }

    public static String decrypt(String stringDecrypt) {
        String decryptedText = "";
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(algo);
            PBEKeySpec spec = new PBEKeySpec(secretKey.toCharArray(), salt, iterationCount, keyLength);
            SecretKey tmp = factory.generateSecret(spec);
            SecretKeySpec secretKey = new SecretKeySpec(tmp.getEncoded(), secretKeySpecType);

            Cipher cipher = Cipher.getInstance(padding);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            // A different key, altered text or broken padding throws in doFinal, so the
            // empty-string result is kept.
            decryptedText = new String(cipher.doFinal(Base64.decode(stringDecrypt, Base64.DEFAULT)));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return decryptedText;
    }
}
