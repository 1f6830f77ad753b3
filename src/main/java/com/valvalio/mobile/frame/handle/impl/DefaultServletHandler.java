/*
 * Default request hooks: it picks a template engine by type, leaves the before and after hooks
 * empty, passes results through unchanged, and writes the final output as text. doResponse turns
 * the result into JSON and encrypts it when a per-thread DES key exists and the action is marked
 * for encryption. It then writes the text with a Content-Length counted in bytes.
 */
package com.valvalio.mobile.frame.handle.impl;

import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.alibaba.fastjson.JSON;
import com.valvalio.common.data.IData;
import com.valvalio.mobile.config.DataConfig;
import com.valvalio.mobile.engine.ITemplateEngine;
import com.valvalio.mobile.engine.impl.BeetlTemplateEngine;
import com.valvalio.mobile.engine.impl.MustacheTemplateEngine;
import com.valvalio.mobile.engine.impl.VelocityTemplateEngine;
import com.valvalio.mobile.frame.handle.IServletHandler;
import com.valvalio.mobile.servlet.ServletManager;
import com.valvalio.mobile.util.MobileConstant;
import com.valvalio.mobile.util.MobileUtility;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 默认的Servlet处理
 */
public class DefaultServletHandler implements IServletHandler {

	protected static transient Logger log = Logger.getLogger(DefaultServletHandler.class);

	public ITemplateEngine getTemplateEngine(String engineType, String templateFile) throws Exception {
		if (MobileConstant.MobileConfig.MUSTABLE.equals(engineType)) {
			return new MustacheTemplateEngine(templateFile);
		} else if (MobileConstant.MobileConfig.VELOCITY.equals(engineType)) {
			return new VelocityTemplateEngine(templateFile);
		} else if (MobileConstant.MobileConfig.BEETL.equals(engineType)) {
			return new BeetlTemplateEngine(templateFile);
		}
		// Any other engine type is handed to MobileUtility.error.
		MobileUtility.error("不支持的模板引擎:" + engineType);
		return null;
	}

	public void beforeBizData(String dataAction, IData param) throws Exception {
	}

	public void afterBizData(String dataAction, IData param, Object result) throws Exception {
	}

	/**
	 * Identity conversion: the result reaches doResponse unchanged.
	 */
	public Object transfData(Object result) throws Exception {
		return result;
	}

	/**
	 * The result is written as JSON text, encrypted with the request's DES key when the request
	 * was decrypted with one and the action is configured encrypt="true".
	 */
	public void doResponse(Object out) throws Exception {
		// Null becomes an empty body and a String is sent as it is, so a string result is not
		// quoted as JSON.
		String outStr = (out == null) ? "" : (out instanceof String) ? (String) out : JSON.toJSONString(out);
		String secretKey = ThreadLocalManager.getThreadLocal(MobileConstant.ThreadLocal.secretKeyThreadLocal,
				String.class).get();
		// Both conditions are needed: the key exists only after requestDecrypt ran on this thread,
		// and the action's config decides whether to use it.
		if (secretKey != null && DataConfig.isEncrypt(ServletManager.getDataAction())) {
			outStr = ServletManager.getSecurityHandle().responseEncrypt(outStr);
		}
		// 输出
		HttpServletResponse response = ServletManager.getResponse();
		response.setHeader("content-type", "text/html; charset=" + ServletManager.encode);
		// Counted in bytes of the response encoding, not in characters: "中文" is 2 chars but 6
		// bytes in UTF-8.
		response.setHeader("Content-Length", "" + (outStr.getBytes(ServletManager.encode)).length);
		if (log.isDebugEnabled()) {
			log.debug(">>> doResponse outstr: " + outStr);
		}
		response.getWriter().print(outStr);
		response.getWriter().flush();
	}
}
