package com.valvalio.mobile.db.seq;

/**
 * 序列接口
 */
public interface ISequence {

    /**
     * 获取序列值
     * 
     * @param connName
     *            连接名称
     * @return
     * @throws Exception
     */
    public String getNextval(String connName) throws Exception;

    /**
     * 获取序列值
     * 
     * @param connName
     *            连接名称
     * @param symbol
     *            序列标识
     * @return
     * @throws Exception
     */
    public String getNextval(String connName, String symbol) throws Exception;

}
