package com.valvalio.mobile.engine;

import java.io.Writer;
import java.util.Map;

/**
 * 模板引擎接口
 */
public interface ITemplateEngine {

    /**
     * 将模板数据模型呈现至写入对象
     * 
     * @param out
     * @param data
     * @throws Exception
     */
    void bind(Writer out, Map<?, ?> data) throws Exception;

    /**
     * 将模板数据模型呈现内存
     * 
     * @param data
     * @throws Exception
     */
    void bind(Map<?, ?> data) throws Exception;

    /**
     * Returns the output of the last bind(Map), or an empty string if there was none.
     */
    String getHtml();
}
