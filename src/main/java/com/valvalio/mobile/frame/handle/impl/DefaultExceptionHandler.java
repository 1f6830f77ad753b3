/*
 * Turns exceptions into error output. Data actions get a result map with a code and a message, and
 * page actions get the message written straight to the HTTP response. Both use the message of the
 * innermost cause.
 */
package com.valvalio.mobile.frame.handle.impl;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.mobile.frame.handle.IExceptionHandler;
import com.valvalio.mobile.servlet.ServletManager;
import com.valvalio.mobile.util.MobileConstant;
import com.valvalio.mobile.util.MobileServerException;
import com.valvalio.mobile.util.MobileUtility;

import javax.servlet.http.HttpServletResponse;

/**
 * 默认的异常处理
 */
public class DefaultExceptionHandler implements IExceptionHandler {

	/**
	 * X_RESULTCODE is the exception's code when it is a MobileServerException with one, else -1;
	 * X_RESULTINFO is the message of the bottom cause.
	 */
	public IData dataError(Exception e, String dataAction, String data) throws Exception {
		String code = null;
		if (e instanceof MobileServerException) {
			code = ((MobileServerException) e).getCode();
		}
		IData result = new DataMap();
		// A MobileServerException built without a code, or any other exception, falls back to the
		// general error code.
		result.put(MobileConstant.Server.X_RESULTCODE, code == null ? MobileConstant.Result.ERROR_CODE : code);
		result.put(MobileConstant.Server.X_RESULTINFO, getMessage(e));
		return result;
	}

	public void pageError(Exception e, String pageAction, String data) throws Exception {
		HttpServletResponse response = ServletManager.getResponse();
		response.setHeader("content-type", "text/html; charset=" + ServletManager.encode);
		response.getWriter().print(getMessage(e));
		response.getWriter().flush();
	}

	private String getMessage(Exception e) {
		Throwable bottom = MobileUtility.getBottomException(e);
		// When the cause has no message, toString still gives its class name, so a bare
		// NullPointerException yields "java.lang.NullPointerException".
		return bottom.getMessage() == null ? bottom.toString() : bottom.getMessage();
	}
}
