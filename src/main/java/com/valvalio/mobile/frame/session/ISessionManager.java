package com.valvalio.mobile.frame.session;

import com.valvalio.common.data.IData;
import com.valvalio.mobile.frame.context.IContextData;

/**
 * Session的管理器
 */
public interface ISessionManager {

	/**
	 * 会话校验，并保存本次请求的会话标识
	 */
	public void verify(String sessionId, IData param) throws Exception;

	/**
	 * 将上下文信息保存到会话
	 */
	public void updateSession(IContextData contextData) throws Exception;

	/**
	 * 本次请求的会话标识
	 */
	public String getSessionId();
}
