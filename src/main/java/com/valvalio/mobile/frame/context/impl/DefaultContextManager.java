package com.valvalio.mobile.frame.context.impl;

/**
 * 默认的Context管理器
 *
 */
public class DefaultContextManager extends AbstractContextManager {

}
