package com.valvalio.mobile.db.dao;

/**
 * 数据访问接口
 */
public interface IBaseDao {

    /**
     * 初始化
     */
    void init();

    /**
     * 数据连接名字
     */
    String getConnName();

}
