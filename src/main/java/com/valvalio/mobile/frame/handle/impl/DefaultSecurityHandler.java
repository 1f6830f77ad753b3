/*
 * Decrypts requests and encrypts responses with a DES key that the client sends RSA-encrypted. The
 * key is kept in a thread-local between the two calls.
 */
package com.valvalio.mobile.frame.handle.impl;

import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.valvalio.mobile.config.MobileConfig;
import com.valvalio.mobile.frame.handle.ISecurityHandler;
import com.valvalio.mobile.tool.cipher.DES;
import com.valvalio.mobile.tool.cipher.RSA;
import com.valvalio.mobile.util.MobileConstant;

/**
 * 默认的安全处理：客户端以RSA公钥加密DES密钥，请求与返回信息以该DES密钥加解密
 */
public class DefaultSecurityHandler implements ISecurityHandler {

	/**
	 * Looked up under the same name that DefaultServletHandler.doResponse uses, so both see this
	 * thread's key.
	 */
	private ThreadLocal<String> secretKeyThreadLocal = ThreadLocalManager.getThreadLocal(
			MobileConstant.ThreadLocal.secretKeyThreadLocal, String.class);

	public String getResKey() throws Exception {
		return MobileConfig.getValue(MobileConstant.MobileConfig.KEY);
	}

	/**
	 * The DES key is kept for the thread, so the response can be encrypted with it.
	 */
	public String requestDecrypt(String key, String data) throws Exception {
		String secretKey = RSA.decrypt(key);
		secretKeyThreadLocal.set(secretKey);
		if (data == null) {
			return null;
		}
		return DES.decryptString(DES.getKey(secretKey), data);
	}

	public String responseEncrypt(String data) throws Exception {
		// Depends on requestDecrypt having run earlier on this same thread to set the key.
		return DES.encryptString(DES.getKey(secretKeyThreadLocal.get()), data);
	}
}
