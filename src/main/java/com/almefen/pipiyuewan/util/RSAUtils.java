/*
 * RSA encryption with the server's public key (X.509, Base64 below), so secrets such as a room
 * password travel encrypted; the backend holds the matching private key.
 */
package com.almefen.pipiyuewan.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDPYAGAttC7XzMhrNjcI4ZIl8yb6IeFpJof1v6Ndpmj4NY6nb4QohKh87lSvNa/a4dVHYP+ghr25ZN+3E3+Af7VnkxEI4onw4Ji1CuVJQu/XRo5kfDQs/5voz7rqkI83KUC53c+h79/Phov0579K6Axn56QGy+2VTAPLC8Vc/gqHQIDAQAB";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Stays null until initPublicKey has run, so that call must come before any encrypt call that
     * is handed this key.
     */
    public static PublicKey publicKey;

    /**
     * Decodes the Base64 constant into DER bytes and builds the key from its X.509
     * SubjectPublicKeyInfo encoding; any failure becomes an unchecked IllegalStateException
     * instead of leaving publicKey null without notice.
     */
    public static void initPublicKey() {
        try {
            byte[] der = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            throw new IllegalStateException("bad RSA public key", e);
        }
    }

    /**
     * A new Cipher is made on each call and is never shared; with PKCS#1 v1.5 padding, data can be
     * at most the key size in bytes minus 11, and longer input makes doFinal fail, which is
     * rethrown as IllegalStateException.
     */
    public static byte[] encrypt(PublicKey key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException("RSA encryption failed", e);
        }
    }
}
