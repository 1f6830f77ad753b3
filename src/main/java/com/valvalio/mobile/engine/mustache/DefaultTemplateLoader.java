/*
 * Opens Mustache partials from disk: the partial name is appended to the template root and read
 * with the encoding from MobileConfig, falling back to UTF-8. The caller closes the returned
 * reader.
 */
package com.valvalio.mobile.engine.mustache;

import com.valvalio.mobile.config.MobileConfig;
import com.samskivert.mustache.Mustache;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

/**
 * mustache子模板加载类，{%> name %} 从模板根目录下按配置的编码读取name文件
 */
public class DefaultTemplateLoader implements Mustache.TemplateLoader {

    private String templateRoot;

    /**
     * The page data is not needed to find a partial.
     */
    public DefaultTemplateLoader(Map<?, ?> data, String templateRoot) {
        this.templateRoot = templateRoot;
    }

    @Override
    public Reader getTemplate(String name) throws Exception {
        String encode = MobileConfig.getValue("encode", "UTF-8");
        // Plain concatenation, so the root must end with a separator: root "tpl/" and name "head"
        // open "tpl/head".
        return new InputStreamReader(new FileInputStream(templateRoot + name), encode);
    }
}
