package com.valvalio.mobile.frame.session.impl;

/**
 * 默认的Session管理器
 *
 */
public class DefaultSessionManager extends AbstractSessionManager {

}
