/*
 * Renders templates with Velocity. It uses one runtime shared by all instances, set up once from
 * velocity.properties with the template root as its file loader path. Each instance parses its
 * template into a syntax tree at construction. Each render binds the data map to that tree. add
 * appends further parsed templates to the tree, so one render outputs them all in order.
 */
package com.valvalio.mobile.engine.impl;

import com.valvalio.mobile.config.MobileConfig;
import com.valvalio.mobile.engine.AbstractTemplateEngine;
import com.valvalio.mobile.servlet.ServletManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.InternalContextAdapterImpl;
import org.apache.velocity.runtime.RuntimeInstance;
import org.apache.velocity.runtime.parser.node.SimpleNode;

public class VelocityTemplateEngine extends AbstractTemplateEngine {

    /**
     * This static logger hides the inherited instance logger inside this class.
     */
    protected static Logger log = Logger.getLogger(VelocityTemplateEngine.class);

    /**
     * One runtime for all instances; it is configured by init only while SERVER_TYPE is still
     * null.
     */
    private static RuntimeInstance engine = new RuntimeInstance();

    /**
     * Parsed tree of this instance's template; add appends children to it, and render walks it.
     */
    private SimpleNode node;

    public VelocityTemplateEngine(String templateName) throws Exception {
        super(templateName);
        // init sets templateRoot from the current request before the template is read.
        init(ServletManager.getRequest());
        InputStream in = new FileInputStream(templateRoot + templateName);
        String encode = MobileConfig.getValue("encode", "UTF-8");
        Reader reader = new InputStreamReader(in, encode);
        try {
            node = engine.parse(reader, templateName);
        } finally {
            reader.close();
        }
    }

    /**
     * Returns early once SERVER_TYPE is set, so the runtime is configured at most on the call that
     * first finds the root.
     */
    protected void init(HttpServletRequest request) {
        try {
            if (SERVER_TYPE != null) {
                return;
            }
            super.init();
            Properties pro = new Properties();
            // velocity.properties comes from the context class loader, and its resource loader
            // path is then replaced by templateRoot.
            pro.load(Thread.currentThread().getContextClassLoader().getResourceAsStream(
                    "velocity.properties"));
            pro.setProperty("file.resource.loader.path", templateRoot);
            engine.init(pro);
        } catch (Exception e) {
            log.error(e);
        }
    }

    @Override
    protected void render(Map<?, ?> data, Writer out) throws Exception {
        // A new context wraps the data on every render, and the tree is initialised against it
        // before it is rendered.
        InternalContextAdapterImpl ica = new InternalContextAdapterImpl(new VelocityContext(data));
        node.init(ica, engine);
        node.render(ica, out);
    }

    /**
     * Parses another template and adds it as the last child of the tree; for example, after
     * constructing with "a.vm" and calling add("b.vm"), render outputs a.vm's content followed by
     * b.vm's.
     */
    public void add(String templateName) throws Exception {
        InputStream in = new FileInputStream(templateRoot + templateName);
        String encode = MobileConfig.getValue("encode", "UTF-8");
        Reader reader = new InputStreamReader(in, encode);
        SimpleNode addNode;
        try {
            addNode = engine.parse(reader, templateName);
        } finally {
            reader.close();
        }
        node.jjtAddChild(addNode, node.jjtGetNumChildren());
    }

}
