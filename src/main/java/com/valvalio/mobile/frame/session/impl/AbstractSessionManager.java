/*
 * Manages sessions kept in the SSN_CACHE cache and holds the current request's session id in a
 * thread-local. verify runs first on each request: it fixes the id and checks expiry for actions
 * that need it. updateSession later stores context data under that same id. A single manager
 * instance is built by reflection from the class name given to initManageClass.
 */
package com.valvalio.mobile.frame.session.impl;

import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.valvalio.common.data.IData;
import com.valvalio.mobile.cache.CacheFactory;
import com.valvalio.mobile.cache.intf.ICache;
import com.valvalio.mobile.config.DataConfig;
import com.valvalio.mobile.config.MobileConfig;
import com.valvalio.mobile.frame.context.IContextData;
import com.valvalio.mobile.frame.session.ISession;
import com.valvalio.mobile.frame.session.ISessionManager;
import com.valvalio.mobile.servlet.ServletManager;
import com.valvalio.mobile.util.MobileConstant;
import com.valvalio.mobile.util.MobileRefleck;
import com.valvalio.mobile.util.MobileUtility;

import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * 抽象的Session管理器，会话保存在SSN_CACHE缓存中
 *
 */
public abstract class AbstractSessionManager implements ISessionManager {

	protected transient Logger log = Logger.getLogger(this.getClass());

	/**
	 * 本次请求的会话标识
	 */
	protected ThreadLocal<String> sessionIdThreadLocal = ThreadLocalManager.getThreadLocal(
			MobileConstant.ThreadLocal.sessionIdThreadLocal, String.class);

	/**
	 * Volatile so the double-checked creation in getInstance hands a fully built manager to other
	 * threads.
	 */
	private static volatile ISessionManager mananger = null;

	private static String sessionManagerClass = null;

	/**
	 * 取Session管理器的实例操作
	 */
	public static ISessionManager getInstance() throws Exception {
		if (mananger == null) {
			synchronized (AbstractSessionManager.class) {
				if (mananger == null) {
					mananger = (ISessionManager) MobileRefleck.newInstance(sessionManagerClass, null, null);
				}
			}
		}
		return mananger;
	}

	/**
	 * 初始化这个管理器，只在第一次设置时生效
	 */
	public static void initManageClass(String className) {
		// The first caller wins and later calls are ignored, so this must run before the first
		// getInstance.
		if (sessionManagerClass == null)
			sessionManagerClass = className;
	}

	/**
	 * 会话缓存
	 */
	public static ICache getSessionCache() throws Exception {
		return CacheFactory.getCache(MobileConstant.Server.SSN_CACHE);
	}

	/**
	 * A request without a session id gets a new random one. An action that needs verification
	 * fails with code -100 unless its session is cached and was used within sessionTimeout
	 * seconds; a valid session's time is refreshed.
	 */
	public void verify(String sessionId, IData param) throws Exception {
		// Null and empty ids both get a fresh 32-character hex id, which is a UUID with its dashes
		// removed.
		if (sessionId == null || "".equals(sessionId)) {
			sessionId = UUID.randomUUID().toString().replace("-", "");
		}
		sessionIdThreadLocal.set(sessionId);
		// The id is stored before this check, so actions that skip verification still have one for
		// updateSession.
		if (!DataConfig.isVerify(ServletManager.getDataAction())) {
			return;
		}
		ICache cache = getSessionCache();
		ISession session = (ISession) cache.get(sessionId);
		long now = System.currentTimeMillis();
		// The configured seconds become milliseconds, and the default 1800 gives 1,800,000 ms. A
		// session last used 1801 s ago fails and one used 1799 s ago passes. Exactly 1800 s still
		// passes, because the test is strictly greater.
		long timeout = Long.parseLong(MobileConfig.getValue(MobileConstant.MobileConfig.SESSION_TIMEOUT, "1800")) * 1000;
		if (session == null || now - session.getLatestTime() > timeout) {
			MobileUtility.error("会话已失效，请重新登录", MobileConstant.Result.SESSION_ERROR_CODE);
		}
		session.setLatestTime(now);
		// Written back so the cache holds the refreshed time.
		cache.put(sessionId, session);
	}

	/**
	 * The session is created when it does not exist yet; the data is stored clean.
	 */
	public void updateSession(IContextData contextData) throws Exception {
		// Uses the id that verify stored on this thread, so verify must run first in the same
		// request.
		String sessionId = getSessionId();
		ICache cache = getSessionCache();
		ISession session = (ISession) cache.get(sessionId);
		if (session == null) {
			session = new DefaultSession();
		}
		contextData.setDirty(false);
		session.setContextData(contextData);
		session.setLatestTime(System.currentTimeMillis());
		cache.put(sessionId, session);
		if (log.isDebugEnabled()) {
			log.debug("更新会话[" + sessionId + "]");
		}
	}

	public String getSessionId() {
		return sessionIdThreadLocal.get();
	}
}
