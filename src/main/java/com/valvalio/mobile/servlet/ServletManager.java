/*
 * Holds the per-thread request state and the shared handlers used by both servlets, and runs their
 * two main flows. render picks a template for a page action and fills a context map from the
 * visible global config and from data, then binds the map to the response writer. That data comes
 * from the page's configured data action through getBizData, or is the given data itself in
 * template mode. getBizData verifies the session, calls the configured class and method by
 * reflection between the servlet handler's hooks, and commits or rolls back before updating a
 * dirty session and destroying the context. setRequest and setResponse must be called on the
 * thread before render or doResponse, and the handlers are created lazily and then shared.
 */
package com.valvalio.mobile.servlet;

import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.mobile.config.AdapterConfig;
import com.valvalio.mobile.config.DataConfig;
import com.valvalio.mobile.config.MobileConfig;
import com.valvalio.mobile.config.PageConfig;
import com.valvalio.mobile.engine.ITemplateEngine;
import com.valvalio.mobile.frame.bean.BeanManager;
import com.valvalio.mobile.frame.context.IContext;
import com.valvalio.mobile.frame.context.IContextData;
import com.valvalio.mobile.frame.context.IContextManager;
import com.valvalio.mobile.frame.context.impl.AbstractContextManager;
import com.valvalio.mobile.frame.handle.IExceptionHandler;
import com.valvalio.mobile.frame.handle.ISecurityHandler;
import com.valvalio.mobile.frame.handle.IServletHandler;
import com.valvalio.mobile.frame.handle.impl.DefaultExceptionHandler;
import com.valvalio.mobile.frame.handle.impl.DefaultSecurityHandler;
import com.valvalio.mobile.frame.handle.impl.DefaultServletHandler;
import com.valvalio.mobile.frame.session.ISessionManager;
import com.valvalio.mobile.frame.session.impl.AbstractSessionManager;
import com.valvalio.mobile.util.MobileRefleck;
import com.valvalio.mobile.util.MobileUtility;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ServletManager {
	protected static transient Logger log = Logger.getLogger(ServletManager.class);

	/**
	 * The thread-locals are obtained from ThreadLocalManager by name. Each servlet calls
	 * ThreadLocalManager.removes when its request ends.
	 */
	private static ThreadLocal<HttpServletRequest> requestThreadLocal = ThreadLocalManager.getThreadLocal("requestThreadLocal",
			HttpServletRequest.class);

	private static ThreadLocal<HttpServletResponse> responseThreadLocal = ThreadLocalManager.getThreadLocal(
			"responseThreadLocal", HttpServletResponse.class);

	private static ThreadLocal<String> pageThreadLocal = ThreadLocalManager.getThreadLocal("pageThreadLocal", String.class);

	/**
	 * Set by getBizData and read back by invokeBizData for the adapter check.
	 */
	private static ThreadLocal<String> dataThreadLocal = ThreadLocalManager.getThreadLocal("dataThreadLocal", String.class);

	/**
	 * The charset for responses is fixed when the class loads: the configured encode value, or
	 * UTF-8 when it is missing or reading the config fails.
	 */
	public static final String encode;

	/**
	 * These handlers are shared by all threads. They are volatile so that a handler assigned
	 * inside the synchronized blocks is seen by threads that read it without the lock.
	 */
	private static volatile IExceptionHandler exceptionHandler = null;

	private static volatile IServletHandler servletHandler = null;

	private static volatile ISecurityHandler securityHandle = null;

	static {
		String _encode = null;
		try {
			_encode = MobileConfig.getValue("encode");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		encode = _encode == null ? "UTF-8" : _encode;
	}

	public static void setRequest(HttpServletRequest request) {
		requestThreadLocal.set(request);
	}

	public static HttpServletRequest getRequest() {
		return requestThreadLocal.get();
	}

	public static void setResponse(HttpServletResponse response) {
		responseThreadLocal.set(response);
	}

	public static HttpServletResponse getResponse() {
		return responseThreadLocal.get();
	}

	public static void setPageAction(String pageAction) {
		pageThreadLocal.set(pageAction);
	}

	public static String getPageAction() {
		return pageThreadLocal.get();
	}

	public static void setDataAction(String dataAction) {
		dataThreadLocal.set(dataAction);
	}

	public static String getDataAction() {
		return dataThreadLocal.get();
	}

	public static void openPage(String pageAction) throws Exception {
		// With null data, render passes a new empty DataMap to the page's data action.
		render(pageAction, null, false);
	}

	public static void openPage(String pageAction, String data) throws Exception {
		render(pageAction, new DataMap(data), false);
	}

	public static void openTemplate(String pageAction, String context) throws Exception {
		// Template mode: the context string is parsed and bound as it is, without calling a data
		// action.
		render(pageAction, new DataMap(context), true);
	}

	public static void render(String pageAction, IData pageData, boolean isContext) throws Exception {
		setPageAction(pageAction);
		// Later puts overwrite earlier ones. The order is the global config under "Mobile", then
		// the data results or template data, then "action", which always ends up holding the page
		// action.
		Map pageContext = new HashMap();
		Map global = MobileConfig.getVisible();
		if (global != null) {
			// Marks the request as not coming from the app before the global map is exposed under
			// the key Mobile.
			global.put("isApp", false);
			pageContext.put("Mobile", global);
		}

		// 获取模板
		String templateFile = PageConfig.getTemplate(pageAction);
		// 生成模板实例
		String engineType = MobileConfig.getValue("engine", "mustable");
		ITemplateEngine template = ServletManager.getServletHandler().getTemplateEngine(engineType, templateFile);
		if (!isContext) {
			// 根据服务对象获取数据
			String dataAction = PageConfig.getData(pageAction);
			// A data action is called only for non-template pages that PageConfig maps to a
			// non-empty one. Its result must be a Map or the cast throws ClassCastException, and a
			// null result adds nothing.
			if ((dataAction != null) && !"".equals(dataAction)) {
				IData param = (pageData == null) ? new DataMap() : pageData;
				Map datas = (Map) ServletManager.getBizData(dataAction, param);
				if (datas != null) {
					pageContext.putAll(datas);
				}
			}
		} else {
			if (pageData != null) {
				pageContext.putAll(pageData);
			}
		}
		pageContext.put("action", pageAction);
		// The page is written in the configured encoding, as the data interface's answers are.
		ServletManager.getResponse().setContentType("text/html; charset=" + encode);
		template.bind(ServletManager.getResponse().getWriter(), pageContext);
	}

	public static Object getBizData(String dataAction, IData param) throws Exception {
		IContextManager contextManager = null;
		Object result = null;
		try {
			// Stored so invokeBizData can read the action back from this thread-local.
			ServletManager.setDataAction(dataAction);
			// 会话校验
			ISessionManager sessionManager = AbstractSessionManager.getInstance();
			// The session id is the request data's SESSION_ID, or an empty string, and it is
			// verified before any business call.
			String sessionId = param.getString("SESSION_ID", "");
			sessionManager.verify(sessionId, param);
			// 初始化上下文
			contextManager = AbstractContextManager.getInstance();
			// 调用服务
			result = ServletManager.transfBizData(dataAction, param);
			// 提交
			contextManager.commit();
		} catch (Exception e) {
			// Rollback happens only when the context manager was obtained, since a session
			// verification failure happens before that. The exception is rethrown so the servlet's
			// error handling runs.
			if (null != contextManager) {
				contextManager.rollback();
			}
			throw e;
		} finally {
			// Runs on both success and failure. A dirty context is written back to the session,
			// and destroy runs in the inner finally even if that update throws.
			try {
				// 更新Session
				IContext<IContextData> context = AbstractContextManager.getInstance().getContext();
				IContextData contextData = context.getContextData();
				if ((null != contextData) && contextData.isDirty()) {
					AbstractSessionManager.getInstance().updateSession(contextData);
				}
			} finally {
				// 销毁对象
				if (null != contextManager) {
					contextManager.destroy();
				}
			}
		}
		// Parameters and result are logged only when the call returned normally.
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder().append("[").append(dataAction).append("]").append("接口参数:").append(param).toString());
			log.debug(new StringBuilder().append("[").append(dataAction).append("]").append("接口结果:").append(result).toString());
		}
		return result;
	}

	private static Object transfBizData(String action, IData param) throws Exception {
		// The after hook sees the raw result, and only afterwards does transfData convert it into
		// what getBizData returns.
		ServletManager.getServletHandler().beforeBizData(action, param);
		Object obj = ServletManager.invokeBizData(action, param);
		ServletManager.getServletHandler().afterBizData(action, param, obj);
		obj = ServletManager.getServletHandler().transfData(obj);
		return obj;
	}

	private static Object invokeBizData(String dataAction, IData param) throws Exception {
		// An adapter entry that exists but is switched off short-circuits the call and returns its
		// configured default as a DataMap, without invoking any class.
		if ((AdapterConfig.isExist(ServletManager.getDataAction())) && !AdapterConfig.isSwitch(ServletManager.getDataAction())) {
			return new DataMap(AdapterConfig.getDefault(ServletManager.getDataAction()));
		}
		String className = DataConfig.getClass(dataAction);
		String methodName = DataConfig.getMethod(dataAction);
		// A data action that lacks either a class or a method in DataConfig is passed to
		// MobileUtility.error.
		if ((className == null) || (methodName == null)) {
			MobileUtility.error(dataAction + "数据接口配置异常");
		}
		if (log.isDebugEnabled()) {
			log.debug("[" + dataAction + "]调用接口类:" + className + "." + methodName);
		}
		return ServletManager.invokeLocal(className, methodName, param);
	}

	public static Object invokeLocal(String className, String methodName, IData param) throws Exception {
		// The target method must take a single IData parameter, and it is called on an instance
		// made by BeanManager.createBean.
		Class clazz = Class.forName(className);
		return MobileRefleck.invokeMethod(clazz, BeanManager.createBean(clazz), methodName, new Object[] { param },
				new Class[] { IData.class });
	}

	public static void doResponse(Object out) throws Exception {
		// The output format and the writing are left to the shared servlet handler.
		ServletManager.getServletHandler().doResponse(out);
	}

	public static IExceptionHandler getExceptionHandler() throws Exception {
		// Double-checked lazy creation on volatile fields; the class lock serializes first creation.
		// With no configured class the default handler is used.
		if (ServletManager.exceptionHandler == null) {
			synchronized (ServletManager.class) {
				String exceptionHandlerValue = MobileConfig.getValue("exceptionHandler");
				if (ServletManager.exceptionHandler == null) {
					if (exceptionHandlerValue == null) {
						ServletManager.exceptionHandler = new DefaultExceptionHandler();
					} else {
						// A configured class name is instantiated reflectively and must implement
						// IExceptionHandler, or the cast throws ClassCastException.
						ServletManager.exceptionHandler = (IExceptionHandler) MobileRefleck.newInstance(exceptionHandlerValue);
					}
				}
			}
		}
		return ServletManager.exceptionHandler;
	}

	public static IServletHandler getServletHandler() throws Exception {
		// Follows the same lazy pattern with DefaultServletHandler as the default. render,
		// transfBizData and doResponse all use this one shared instance.
		if (ServletManager.servletHandler == null) {
			synchronized (ServletManager.class) {
				String servletHandlerValue = MobileConfig.getValue("servletHandler");
				if (ServletManager.servletHandler == null) {
					if (servletHandlerValue == null) {
						ServletManager.servletHandler = new DefaultServletHandler();
					} else {
						ServletManager.servletHandler = (IServletHandler) MobileRefleck.newInstance(servletHandlerValue);
					}
				}
			}
		}
		return ServletManager.servletHandler;
	}

	public static ISecurityHandler getSecurityHandle() throws Exception {
		// Follows the same pattern with DefaultSecurityHandler as the default. Both servlets call
		// requestDecrypt on this instance.
		if (ServletManager.securityHandle == null) {
			synchronized (ServletManager.class) {
				if (ServletManager.securityHandle == null) {
					String securityHandlerValue = MobileConfig.getValue("securityHandler");
					if (securityHandlerValue == null) {
						ServletManager.securityHandle = new DefaultSecurityHandler();
					} else {
						ServletManager.securityHandle = (ISecurityHandler) MobileRefleck.newInstance(securityHandlerValue);
					}
				}
			}
		}
		return ServletManager.securityHandle;
	}
}
