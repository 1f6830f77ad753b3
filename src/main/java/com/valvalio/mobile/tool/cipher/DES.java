/*
 * Encrypts and decrypts strings with single DES in ECB mode with PKCS5 padding. Text uses the
 * inherited encode charset and ciphertext is carried as Base64.
 */
package com.valvalio.mobile.tool.cipher;

import com.valvalio.mobile.util.Base64;

import java.security.Key;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密工具类，密文为Base64文本。
 *
 */
public class DES extends AbstractCipher {
    
    private static final String ENCRYPT_TYPE = "DES";
    private static final String ENCRYPT_PADDING_TYPE = "DES/ECB/PKCS5Padding";
    
    /**
     * 由密钥文本生成密钥，取其UTF-8编码的前8个字节，不足8个字节时抛出异常。
     */
    public static Key getKey(String key) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(key.getBytes(encode));
        return SecretKeyFactory.getInstance(ENCRYPT_TYPE).generateSecret(keySpec);
    }
    
    public static String encryptString(Key key, String plainText) throws Exception {
        // Padding always adds 1 to 8 bytes: 5 bytes of text become one 8-byte block, or 12 Base64
        // chars, and 8 bytes become 16 bytes, or 24 chars.
        return Base64.encode(doFinalEncrypt(key, plainText.getBytes(encode), ENCRYPT_PADDING_TYPE));
    }
    
    public static String decryptString(Key key, String cipherText) throws Exception {
        return new String(doFinalDecrypt(key, Base64.decodeByte(cipherText), ENCRYPT_PADDING_TYPE), encode);
    }
}
