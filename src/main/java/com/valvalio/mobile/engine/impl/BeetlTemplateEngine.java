/*
 * Renders a template with Beetl. It loads the template by name from the web application and binds
 * the data map, then the current request and response as "request" and "response". The rendered
 * text is appended to the writer in one piece.
 */
package com.valvalio.mobile.engine.impl;

import com.valvalio.mobile.engine.AbstractTemplateEngine;
import com.valvalio.mobile.servlet.ServletManager;

import java.io.Writer;
import java.util.Map;

import org.beetl.core.Configuration;
import org.beetl.core.GroupTemplate;
import org.beetl.core.Template;
import org.beetl.core.resource.WebAppResourceLoader;

@SuppressWarnings("all")
public class BeetlTemplateEngine extends AbstractTemplateEngine {

    public BeetlTemplateEngine(String templateName) throws Exception {
        super(templateName);
    }

    protected void render(Map<?, ?> data, Writer out) throws Exception {
        // 从web应用中加载模板
        WebAppResourceLoader resourceLoader = new WebAppResourceLoader();
        // Configuration 可设置模板引擎的一些参数
        Configuration cfg = Configuration.defaultConfiguration();
        // A new GroupTemplate is built on every render, so nothing is cached between calls; this
        // class does not call init, so templateRoot plays no part in loading.
        GroupTemplate gt = new GroupTemplate(resourceLoader, cfg);
        Template template = gt.getTemplate(templateName);
        template.binding(data);
        template.binding("request", ServletManager.getRequest());
        template.binding("response", ServletManager.getResponse());
        out.append(template.render());
    }

}
