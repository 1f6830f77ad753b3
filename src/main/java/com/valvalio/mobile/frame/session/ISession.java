/*
 * A user session as stored in the session cache: its saved context data and the millisecond time
 * it was last used.
 */
package com.valvalio.mobile.frame.session;

import com.valvalio.mobile.frame.context.IContextData;

/**
 * 用户会话
 */
public interface ISession {

	public IContextData getContextData();

	public void setContextData(IContextData contextData);

	/**
	 * 最近一次使用的时间，毫秒
	 */
	public long getLatestTime();

	public void setLatestTime(long latestTime);
}
