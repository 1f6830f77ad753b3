package com.valvalio.mobile.frame.context;

/**
 * Context的管理器
 */
public interface IContextManager {


	/**
	 * 创建Context操作
	 */
	@SuppressWarnings("rawtypes")
	public IContext createContext(IContextData contextData);

	/**
	 * 取得Context操作
	 */
	@SuppressWarnings("rawtypes")
	public IContext getContext();


	/**
	 * 事务提交
	 */
	public void commit() throws Exception;

	/**
	 * 事务回滚
	 */
	public void rollback() throws Exception;

	/**
	 * 清空会话缓存
	 */
	public void destroy() throws Exception;

}
