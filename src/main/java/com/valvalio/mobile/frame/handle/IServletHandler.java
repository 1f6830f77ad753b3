package com.valvalio.mobile.frame.handle;

import com.valvalio.common.data.IData;
import com.valvalio.mobile.engine.ITemplateEngine;

/**
 * Servlet处理接口
 */
public interface IServletHandler {

	/**
	 * 按引擎类型创建模板引擎
	 */
	public ITemplateEngine getTemplateEngine(String engineType, String templateFile) throws Exception;

	/**
	 * 调用服务前
	 */
	public void beforeBizData(String dataAction, IData param) throws Exception;

	/**
	 * 调用服务后
	 */
	public void afterBizData(String dataAction, IData param, Object result) throws Exception;

	/**
	 * 转换服务结果
	 */
	public Object transfData(Object result) throws Exception;

	/**
	 * 输出结果
	 */
	public void doResponse(Object out) throws Exception;
}
