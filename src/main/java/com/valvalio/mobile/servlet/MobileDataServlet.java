/*
 * Serves the data interface. Each GET or POST reads the action, data and key parameters, decrypts
 * the data when a key is sent and the action is configured as encrypted, parses it into a DataMap
 * and passes it to ServletManager.getBizData. The request and response are first stored in
 * ServletManager's thread-locals so later steps can reach them. The result, or the exception
 * handler's answer on failure, is then written through ServletManager.doResponse. init chooses the
 * context and session manager classes once per servlet, before any request is served.
 */
package com.valvalio.mobile.servlet;

import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.mobile.config.DataConfig;
import com.valvalio.mobile.config.MobileConfig;
import com.valvalio.mobile.frame.context.impl.AbstractContextManager;
import com.valvalio.mobile.frame.context.impl.DefaultContextManager;
import com.valvalio.mobile.frame.handle.IExceptionHandler;
import com.valvalio.mobile.frame.session.impl.AbstractSessionManager;
import com.valvalio.mobile.frame.session.impl.DefaultSessionManager;
import com.valvalio.mobile.util.MobileUtility;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 接口
 * 
 */
public class MobileDataServlet extends HttpServlet {
	private static final long serialVersionUID = 2702412158760664510L;

	protected static transient Logger log = Logger.getLogger(MobileDataServlet.class);

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Both class names fall back to the Default managers when the config has no value, so the
		// empty checks only catch a value that is configured but blank. Any exception here is
		// logged and init still returns normally.
		try {
			// 初始化Context
			String ctxClassName = MobileConfig.getValue("contextManager", DefaultContextManager.class.getName());
			// 初始化Session
			String sesClassName = MobileConfig.getValue("sessionManager", DefaultSessionManager.class.getName());
			if (ctxClassName == null || "".equals(ctxClassName)) {
				MobileUtility.error("需要指定ContextManager类");
			}
			if (sesClassName == null || "".equals(sesClassName)) {
				MobileUtility.error("需要指定SessionManager类");
			}
			// Registers the chosen classes with the abstract managers, and getBizData later gets
			// its instances through their getInstance methods.
			AbstractContextManager.initManageClass(ctxClassName);
			AbstractSessionManager.initManageClass(sesClassName);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST are handled alike, so parameters may arrive in the query string or in the
		// form body.
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// This must run first, because getBizData, the handlers and doResponse read the request
		// and response from these thread-locals rather than from parameters.
		ServletManager.setRequest(request);
		ServletManager.setResponse(response);
		String dataAction = request.getParameter("action");
		String data = request.getParameter("data");
		String key = request.getParameter("key");
		long startTime = System.currentTimeMillis();
		Object result = null;
		try {
			// Decryption needs both a key and an action that DataConfig marks as encrypted.
			// Without a key, the data is used as sent even for such an action.
			if ((key != null) && DataConfig.isEncrypt(dataAction)) {
				data = ServletManager.getSecurityHandle().requestDecrypt(key, data);
			}
			if (log.isDebugEnabled()) {
				log.debug(">>> 进入MobileDataServlet post");
				log.debug(">>> dataAction: " + dataAction);
				log.debug(">>> data: " + data);
			}
			// A missing data parameter gives an empty map, so getBizData always receives a
			// non-null param.
			IData param = (data == null) ? new DataMap() : new DataMap(data);
			result = ServletManager.getBizData(dataAction, param);
		} catch (Exception e) {
			// On failure, the handler's dataError output becomes the result. If getting or running
			// the handler also throws, that second exception's message becomes the result instead.
			log.error("[[[[[" + dataAction + "]]]]]] dataAction error", e);
			try {
				IExceptionHandler eHandler = ServletManager.getExceptionHandler();
				result = eHandler.dataError(e, dataAction, data);
			} catch (Exception ex) {
				result = ex.getMessage();
				log.error(ex.getMessage(), ex);
			}
		} finally {
			// doResponse sits in finally, so a result is written whether the call succeeded or
			// failed.
			try {
				ServletManager.doResponse(result);
			} catch (Exception e) {
				// If writing the result throws, a plain error text is written directly instead.
				// Its Content-Length counts bytes in ServletManager.encode, not characters: in
				// UTF-8 each Chinese character adds three bytes.
				log.error(e.getMessage(), e);
				String outError = "返回信息加密异常：" + e.getMessage();
				// 输出
				response.setHeader("content-type", "text/html; charset=" + ServletManager.encode);
				response.setHeader("Content-Length", "" + (outError.getBytes(ServletManager.encode)).length);
				if (log.isDebugEnabled()) {
					log.debug(">>> doResponse outstr: " + outError);
				}
				response.getWriter().print(outError);
				response.getWriter().flush();
			} finally {
				// Cleanup is in the innermost finally, so it runs even when the fallback write
				// throws.
				ThreadLocalManager.removes();
			}
		}
		if (log.isDebugEnabled()) {
			// The elapsed time is only computed when debug logging is on. For example, 1500 ms is
			// logged as 1.5s.
			double time = (System.currentTimeMillis() - startTime) / 1000.0;
			log.debug("mobiledata servlet invoke finish, use time: " + time + "s");
		}
	}
}
