/*
 * Base for template engines. It stores the template name, and init finds the web root on the first
 * call and keeps it in static fields that all engines share. The bind methods call the subclass's
 * render. One form writes to the caller's writer. The other writes into an in-memory buffer that
 * getHtml returns.
 */
package com.valvalio.mobile.engine;

import com.valvalio.mobile.servlet.ServletManager;

import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 模板引擎基类
 */
public abstract class AbstractTemplateEngine implements ITemplateEngine {

    protected transient Logger log = Logger.getLogger(this.getClass());

    protected StringWriter out;

    protected String templateName;

    /**
     * Web root that subclasses prefix to template names; it is static, so every engine instance
     * and subclass sees the same value.
     */
    protected static String templateRoot;

    /**
     * Null until init first runs, then "T" when the server info contains "Tomcat" and "W"
     * otherwise; non-null means the root is already known.
     */
    protected static volatile String SERVER_TYPE;

    public AbstractTemplateEngine(String templateName) throws Exception {
        this.templateName = templateName;

    }

    /**
     * Needs a current request from ServletManager. On Tomcat the root is the real file path of
     * "/", otherwise it is the path part of the "/" resource URL. Two threads may both compute it
     * on first use; each writes the same values.
     */
    protected void init() throws MalformedURLException {
        HttpServletRequest request = ServletManager.getRequest();
        if (SERVER_TYPE == null) {
            String serverInfo = request.getSession().getServletContext().getServerInfo();
            String serverType = (serverInfo.contains("Tomcat")) ? "T" : "W";

            if (serverType.equals("T")) {
                templateRoot = request.getSession().getServletContext().getRealPath("/");
            } else {
                templateRoot = request.getSession().getServletContext().getResource("/").getPath();
            }
            // Set after the template root, so a thread that sees the server type sees the root.
            SERVER_TYPE = serverType;
        }
        if (log.isDebugEnabled()) {
            log.debug("模板的基础路径为：" + templateRoot + ",模板处理类：" + this.getClass());
        }
    }

    /**
     * The caller's writer is closed after rendering; when rendering fails it stays open, so the
     * exception handler can still write the error.
     */
    public void bind(Writer out, Map<?, ?> data) throws Exception {
        render(data, out);
        if (out != null) {
            out.close();
        }
    }

    /**
     * Each call replaces the buffer field, so getHtml returns only the latest render; closing a
     * StringWriter leaves its buffer readable.
     */
    public void bind(Map<?, ?> data) throws Exception {
        this.out = new StringWriter();
        try {
            render(data, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Returns an empty string until bind(Map) has run at least once.
     */
    public String getHtml() {
        if (out == null) {
            return "";
        }
        return out.getBuffer().toString();
    }

    protected abstract void render(Map<?, ?> data, Writer out) throws Exception;

}
