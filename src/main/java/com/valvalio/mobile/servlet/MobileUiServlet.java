/*
 * Serves pages. The action, data, key, isContext and isEncode parameters pick a page, build its
 * data map and render it through ServletManager.render. The data may be URL-decoded and then
 * decrypted before it is parsed into a DataMap, and cookie values fill in any keys it lacks. The
 * request and response go into ServletManager's thread-locals first, because render writes to the
 * response it finds there. Failures go to the exception handler's pageError, and
 * ThreadLocalManager.removes runs in every case.
 */
package com.valvalio.mobile.servlet;

import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.mobile.config.MobileConfig;
import com.valvalio.mobile.frame.handle.IExceptionHandler;
import com.valvalio.mobile.util.Escape;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 页面
 * 
 */
public class MobileUiServlet extends HttpServlet {

	private static final long serialVersionUID = -266973962209891790L;

	protected static transient Logger log = Logger.getLogger(MobileUiServlet.class);

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServletManager.setRequest(request);
		ServletManager.setResponse(response);
		String pageAction = request.getParameter("action");
		// 数据
		String data = request.getParameter("data");
		String key = request.getParameter("key");
		// 判断是否为模板
		String is_context = request.getParameter("isContext");
		String isEncode = request.getParameter("isEncode");
		long startTime = System.currentTimeMillis();
		try {
			// URL-decoding is skipped when data is missing or is the literal "{}". It runs only
			// when isEncode is exactly "true", using the configured encode value or UTF-8.
			if (data != null && !"{}".equals(data) && "true".equals(isEncode)) {
				data = URLDecoder.decode(data, MobileConfig.getValue("encode", "UTF-8"));
			}
			// 模板
			boolean isContext = false;
			// Only the exact string "true" turns on template mode, in which render binds the given
			// data directly instead of calling the page's data action.
			if ("true".equals(is_context)) {
				isContext = true;
			}
			// Here any key triggers decryption, with no per-action check. It runs after the
			// URL-decoding step.
			if (key != null) {
				data = ServletManager.getSecurityHandle().requestDecrypt(key, data);
			}
			// 页面
			if (pageAction == null) {
				// With no action parameter, the configured indexPage is rendered.
				pageAction = MobileConfig.getValue("indexPage");
			}
			if (log.isDebugEnabled()) {
				log.debug(">>> 进入MobileUiServlet post");
				log.debug(">>> pageAction: " + pageAction);
				log.debug(">>> data: " + data);
				log.debug(">>> isContext: " + isContext);
			}
			IData pageData = null;
			if (data == null) {
				pageData = new DataMap();
			} else {
				pageData = new DataMap(data);
			}
			// cookie渲染
			Cookie[] cookies = request.getCookies();
			// getCookies may return null when the request carries no cookies.
			if (cookies != null) {
				for (Cookie cookie : cookies) {
					String cookieName = cookie.getName();
					// Data sent with the request takes precedence, and a cookie is copied,
					// unescaped, only when its name is not already a key. For example, data
					// {"name":"a"} with a cookie name=b leaves name as "a".
					if (!pageData.containsKey(cookieName)) {
						String cookieValue = Escape.unescape(cookie.getValue());
						pageData.put(cookieName, cookieValue);
					}
				}
			}
			ServletManager.render(pageAction, pageData, isContext);
		} catch (Exception e) {
			// No result is written by this servlet on error, so any output is left to pageError. A
			// failure inside the handler is only logged.
			log.error("[[[[[" + pageAction + "]]]]]] pageAction error", e);
			try {
				IExceptionHandler eHandler = ServletManager.getExceptionHandler();
				eHandler.pageError(e, pageAction, data);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		} finally {
			// Cleanup runs after both success and error paths.
			ThreadLocalManager.removes();
		}
		if (log.isDebugEnabled()) {
			double time = (System.currentTimeMillis() - startTime) / 1000.0;
			log.debug("mobile servlet invoke finish, use time: " + time + "s");
		}
	}

}
