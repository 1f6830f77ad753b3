/*
 * Keeps one Context per thread and one process-wide manager instance. getInstance builds the
 * manager by reflection from the class name given to initManageClass, so that call must come
 * first. getContext lazily creates the thread's Context, seeding it with the context data of the
 * session whose id the session manager reports. commit, rollback and destroy then act on that same
 * thread-bound Context.
 */
package com.valvalio.mobile.frame.context.impl;

import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.valvalio.mobile.cache.intf.ICache;
import com.valvalio.mobile.frame.context.IContext;
import com.valvalio.mobile.frame.context.IContextData;
import com.valvalio.mobile.frame.context.IContextManager;
import com.valvalio.mobile.frame.session.ISession;
import com.valvalio.mobile.frame.session.impl.AbstractSessionManager;
import com.valvalio.mobile.util.MobileRefleck;
import com.valvalio.mobile.util.MobileUtility;

import org.apache.log4j.Logger;

/**
 * 抽象的Context管理器
 *
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractContextManager implements IContextManager {

	protected transient Logger log = Logger.getLogger(this.getClass());

	/**
	 * 用户会话的缓存
	 */
	protected ThreadLocal<IContext> contextThreadLocal = ThreadLocalManager.getThreadLocal("contextThreadLocal", IContext.class);


	/**
	 * Created at most once in getInstance; volatile so the double-checked read sees a fully built
	 * instance.
	 */
	private static volatile IContextManager mananger = null;

	private static String contextManagerClass = null;


	/**
	 * 取Context管理器的实例操作
	 */
	public static IContextManager getInstance() throws Exception {
		// The null check is repeated under the lock, so concurrent first calls create one manager.
		if (mananger == null) {
			 synchronized(AbstractContextManager.class) {
				 if (mananger == null) {
					 mananger = (IContextManager)MobileRefleck.newInstance(contextManagerClass, null, null);
				 }
			 }
		}

		return mananger;
	}

	/**
	 * 初始化这个管理器，只在第一次设置时生效
	 */
	public static void initManageClass(String className) {
		// The first non-null name wins and later calls are ignored.
		if (contextManagerClass == null)
			contextManagerClass = className;
	}


	/**
	 * 创建Context
	 */
	@SuppressWarnings("unchecked")
	public IContext createContext(IContextData contextData) {
		return new Context(contextData);
	}


	/**
	 * 取得Context
	 */
	@SuppressWarnings("unchecked")
	public IContext<IContextData> getContext() {

		//如果是从当前的会话中获取，则有
		IContext<IContextData> context = (IContext<IContextData>)contextThreadLocal.get();
	    // Only the first call on a thread builds a Context; later calls reuse the thread-local one
	    // until destroy removes it.
	    if (context == null) {
	       try {
    	       ICache cache = AbstractSessionManager.getSessionCache();

    	       IContextData contextData = null;

	    	   String sessionId = AbstractSessionManager.getInstance().getSessionId();
	    	   // Without a session id, or with an id not found in the session cache, the Context
	    	   // starts with null context data.
	    	   if (sessionId != null && !sessionId.equals("")) {

	    		   ISession session = (ISession)cache.get(sessionId);
	    		   if (session != null) contextData = session.getContextData();
	    		   
	    	   }
	    	   
	    	   context = createContext(contextData);

	    	   contextThreadLocal.set(context);
	       }
	       catch (Exception ex) {
	    	   // On failure the error is only logged and nothing is stored, so null is returned
	    	   // and the next call on this thread tries again.
	    	   MobileUtility.error(ex);
	       }
	    }
	    return context;
	}

	/**
	 * 事务提交
	 */
	public final void commit() throws Exception {
		String threadId = String.valueOf(Thread.currentThread().getId());
		// When this thread never obtained a Context, this only logs at debug level; after commit
		// the Context stays bound to the thread for further work.
		if (contextThreadLocal.get() != null) {
			if (log.isDebugEnabled()) {
				log.debug("commit database Context[" + threadId + "] successed");
			}
			IContext context = contextThreadLocal.get();
			context.commit();
		}
		else {
			if (log.isDebugEnabled()) {
				log.debug("context[" + threadId + "] is null when commit database");
			}
		}
	}

	/**
	 * 事务回滚
	 */
	public final void rollback() throws Exception {
		String threadId = String.valueOf(Thread.currentThread().getId());
		if (contextThreadLocal.get() != null) {
			if (log.isDebugEnabled()) {
				log.debug("rollback database Context[" + threadId + "] ...");
			}
			IContext context = contextThreadLocal.get();
			context.rollback();
		}
		else {
			if (log.isDebugEnabled()) {
				log.debug("context[" + threadId + "] is null when rollback database");
			}
		}
	}

	/**
	 * 清空
	 */
	public final void destroy() throws Exception {
		String threadId = String.valueOf(Thread.currentThread().getId());
		if (contextThreadLocal.get() != null) {
			if (log.isDebugEnabled()) {
				log.debug("destroy database Context[" + threadId + "] ...");
			}
			IContext context = contextThreadLocal.get();
			context.destroy();
			// The thread-local lets go of the destroyed context too, so the next call on this
			// thread builds a fresh one from its own session.
			contextThreadLocal.remove();
		}
		else {
			if (log.isDebugEnabled()) {
				log.debug("context[" + threadId + "] is null when destroy database");
			}
		}
	}

}
