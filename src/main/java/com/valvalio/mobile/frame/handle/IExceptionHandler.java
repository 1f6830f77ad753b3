package com.valvalio.mobile.frame.handle;

import com.valvalio.common.data.IData;

/**
 * 异常处理接口
 */
public interface IExceptionHandler {

	/**
	 * 数据接口异常，返回错误结果
	 */
	public IData dataError(Exception e, String dataAction, String data) throws Exception;

	/**
	 * 页面异常，输出错误信息
	 */
	public void pageError(Exception e, String pageAction, String data) throws Exception;
}
