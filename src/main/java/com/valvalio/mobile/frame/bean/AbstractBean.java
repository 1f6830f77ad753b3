/*
 * Base for beans that gives subclasses debug-guarded logging, shortcuts to the current request,
 * response, page action and data action held by ServletManager, and the calling thread's context
 * from the singleton context manager.
 */
package com.valvalio.mobile.frame.bean;

import com.valvalio.mobile.frame.context.IContext;
import com.valvalio.mobile.frame.context.IContextData;
import com.valvalio.mobile.frame.context.impl.AbstractContextManager;
import com.valvalio.mobile.servlet.ServletManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 抽象Bean
 */
public abstract class AbstractBean {

	/**
	 * getClass() is evaluated per instance, so each subclass logs under its own concrete class
	 * name.
	 */
	protected final transient Logger log = Logger.getLogger(this.getClass());

	protected void debug(Object msg) {

		if (log.isDebugEnabled()) {
			log.debug(msg);
		}

	}

	protected HttpServletRequest getRequest() {
		return ServletManager.getRequest();
	}

	protected HttpServletResponse getResponse() {
		return ServletManager.getResponse();
	}

	protected String getPageAction() {
		return ServletManager.getPageAction();
	}

	protected String getDataAction() {
		return ServletManager.getDataAction();
	}

	protected IContext<?> getContext() throws Exception {
		return AbstractContextManager.getInstance().getContext();
	}

	/**
	 * 得到ContextData
	 */
	@SuppressWarnings("unchecked")
	protected IContextData getContextData() throws Exception {
		// getContext must return a non-null context, or the next line throws NullPointerException.
		IContext<IContextData> context = (IContext<IContextData>) getContext();
		return context.getContextData();
	}

}
