/*
 * Encrypts a string with AES/CBC/PKCS5Padding under a key hashed from a passphrase with SHA-256.
 * The result is Base64 with '/' and '+' swapped for '_' and '-'. The random IV is not part of the
 * result. It is kept in the static encodedIv, in the same encoding, so callers read it after each
 * encrypt. Key and IV are static, shared by every caller and replaced on each call.
 */
package com.dravedex.sfa1.Common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
    private static byte[] ivBytes;
    private static byte[] keyBytes;
    private static SecretKeySpec secretKey;
    public static String encodedIv;

    public static String encrypt(String plainTextToEncrypt, String _keyBytes)
    {
        try
        {
            setKey(_keyBytes);
            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // No IV is passed, so init picks a random one, which setIv then records.
            aesCipher.init(Cipher.ENCRYPT_MODE, secretKey);
            setIv(aesCipher.getIV());
            byte[] byteCipherText = aesCipher.doFinal(plainTextToEncrypt.getBytes("UTF-8"));
            // Base64.DEFAULT also inserts line breaks, which the replacements leave in place.
            String cipherText = Base64.encodeToString(byteCipherText, Base64.DEFAULT);

            return cipherText.replace('/', '_').replace('+', '-');
        }
        catch (Exception e)
        {
            System.out.println("Error while encrypting: " + e.toString());
        }
        // Null is returned on any failure, after the error is printed.
        return null;
    }

    public static void setKey(String key)
    {
        try {
            keyBytes = key.getBytes("UTF-8");
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            keyBytes = sha.digest(keyBytes);
            // A SHA-256 digest is already 32 bytes, so copyOf keeps it whole and the key is
            // 256-bit AES.
            keyBytes = Arrays.copyOf(keyBytes, 32);
            secretKey = new SecretKeySpec(keyBytes, "AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void setIv(byte[] iv)
    {
        ivBytes = iv;
        encodedIv = Base64.encodeToString(ivBytes, Base64.DEFAULT).replace('/', '_').replace('+', '-');
    }
}
