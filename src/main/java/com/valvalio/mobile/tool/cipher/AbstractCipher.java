package com.valvalio.mobile.tool.cipher;

import java.security.Key;
import java.security.Provider;

import javax.crypto.Cipher;

/**
 * 密码工具基类。
 * 
 *
 */
public abstract class AbstractCipher {
    
    /**
     * Charset name for subclasses. RSA declares its own field of the same name, which hides this
     * one.
     */
    protected static final String encode = "UTF-8";
    
    /**
     * 加密。
     * 
     * @param key 密钥
     * @param data 加密数据
     * @param type 加密模式
     */
    public static byte[] doFinalEncrypt(final Key key, final byte[] data, final String type)
            throws Exception
    {
        // A new Cipher is created per call because Cipher instances hold state and are not
        // thread-safe. Without a provider, the installed providers are searched in preference
        // order.
        final Cipher cipher = Cipher.getInstance(type);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
    
    /**
     * 加密。
     * 
     * @param key 密钥
     * @param data 加密数据
     * @param type 加密模式
     * @param provider 加密提供者
     */
    public static byte[] doFinalEncrypt(final Key key, final byte[] data, final String type,
            final Provider provider) throws Exception
    {
        // The given provider is used directly and does not need to be registered with Security.
        final Cipher cipher = Cipher.getInstance(type, provider);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
    
    /**
     * 解密。
     * 
     * @param key 密钥
     * @param data 解密数据
     * @param type 解密模式
     */
    public static byte[] doFinalDecrypt(final Key key, final byte[] data, final String type)
            throws Exception
    {
        final Cipher cipher = Cipher.getInstance(type);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }
    
    /**
     * 解密。
     * 
     * @param key 密钥
     * @param data 解密数据
     * @param type 解密模式
     * @param provider 加密提供者
     */
    public static byte[] doFinalDecrypt(final Key key, final byte[] data, final String type,
            final Provider provider) throws Exception
    {
        final Cipher cipher = Cipher.getInstance(type, provider);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }
    
}
