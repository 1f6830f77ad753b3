package com.valvalio.mobile.frame.handle;

/**
 * 安全处理接口
 */
public interface ISecurityHandler {

	/**
	 * 资源包key
	 */
	public String getResKey() throws Exception;

	/**
	 * 请求解密，key为客户端RSA加密后的DES密钥
	 */
	public String requestDecrypt(String key, String data) throws Exception;

	/**
	 * 返回信息加密，使用本次请求的DES密钥
	 */
	public String responseEncrypt(String data) throws Exception;
}
