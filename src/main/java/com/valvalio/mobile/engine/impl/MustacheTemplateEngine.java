/*
 * Renders a template file with Mustache. The file is read from the shared template root in the
 * configured encoding and compiled with "{% %}" tag delimiters. It then runs against the data map.
 * When the "isUseTag" setting is "true", the resulting HTML is passed through the "htmlparse"
 * function of a Lua script, and that function's result is what gets written.
 */
package com.valvalio.mobile.engine.impl;

import com.valvalio.common.util.Utility;
import com.valvalio.mobile.config.MobileConfig;
import com.valvalio.mobile.engine.AbstractTemplateEngine;
import com.valvalio.mobile.engine.ILuaMonitor;
import com.valvalio.mobile.engine.mustache.DefaultTemplateLoader;
import com.valvalio.mobile.util.LibraryLoad;
import com.valvalio.mobile.util.LuaUtil;
import com.samskivert.mustache.Mustache;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

/**
 * mustache模板解析类 <br>
 */
public class MustacheTemplateEngine extends AbstractTemplateEngine {

    /**
     * Tags in templates are written as {% name %} instead of the usual double braces.
     */
    private static final String DELIMS = "{% %}";

    /**
     * init runs at construction so templateRoot is set before render builds the file path; it
     * needs a current request.
     */
    public MustacheTemplateEngine(String templateName) throws Exception {
        super(templateName);
        super.init();
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void render(Map<?, ?> data, Writer out) throws Exception {
        InputStream in = null;
        try {
            in = new FileInputStream(templateRoot + templateName);
            String encode = MobileConfig.getValue("encode", "UTF-8");
            Reader reader = new InputStreamReader(in, encode);
            // Missing variables render as empty strings; partials are resolved through
            // DefaultTemplateLoader, given the data and the root.
            Mustache.Compiler compiler = Mustache.compiler().defaultValue("")
                    .withLoader(new DefaultTemplateLoader(data, templateRoot)).withDelims(DELIMS);
            String html = compiler.compile(reader).execute(data);

            /*
             * 是否采用Lua脚本重新解析html
             */
            Object result = html;
            // Only the exact string "true" turns on the Lua pass; any other value writes the
            // Mustache output unchanged.
            if (MobileConfig.getValue("isUseTag", "false").equals("true")) {
                String basePath = LibraryLoad.getLibPath() + File.separator;
                ILuaMonitor monitor = new LuaMonitor();
                // The Lua state is shared, so one page at a time loads, runs and closes it.
                synchronized (LuaUtil.class) {
                    try {
                        // The order matters: index.lua is loaded first, then the monitor and
                        // package path are set, and only then is htmlparse called on the HTML.
                        LuaUtil.loadLuaFile(basePath + LuaUtil.getBasePath()
                                + File.separator + "index.lua");
                        LuaUtil.execLua("setMonitor", monitor);
                        LuaUtil.execLua("setPackagePath",
                                basePath + LuaUtil.getBasePath());
                        result = LuaUtil.execLua("htmlparse", html);

                        // A null result from htmlparse is reported through Utility.error with the
                        // monitor's last error and trace.
                        if (result == null) {
                            Utility.error(monitor.getError() + "\n"
                                    + monitor.getTrace());
                        }
                    } finally {
                        LuaUtil.close();
                    }
                }
            }

            out.append(result.toString());
        } finally {
            // Closing the file stream in finally releases the template file whether compiling or
            // the Lua pass succeeds or fails.
            if (in != null) {
                in.close();
            }
        }
    }
}
