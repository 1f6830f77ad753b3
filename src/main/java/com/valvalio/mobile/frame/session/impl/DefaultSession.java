/*
 * Plain holder for a session's context data and last-use time. It is serializable so the cache can
 * store it, which also requires the context data itself to be serializable.
 */
package com.valvalio.mobile.frame.session.impl;

import com.valvalio.mobile.frame.context.IContextData;
import com.valvalio.mobile.frame.session.ISession;

import java.io.Serializable;

/**
 * 默认的会话，可序列化以存入memcache
 */
public class DefaultSession implements ISession, Serializable {

	private static final long serialVersionUID = -3470516318164416235L;

	private IContextData contextData;

	/**
	 * Milliseconds since the epoch; 0 until set.
	 */
	private long latestTime;

	public IContextData getContextData() {
		return contextData;
	}

	public void setContextData(IContextData contextData) {
		this.contextData = contextData;
	}

	public long getLatestTime() {
		return latestTime;
	}

	public void setLatestTime(long latestTime) {
		this.latestTime = latestTime;
	}
}
