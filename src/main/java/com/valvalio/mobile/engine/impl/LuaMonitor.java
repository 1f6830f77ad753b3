/*
 * Receives debug, error and trace messages from Lua code and sends them to log4j. It keeps the
 * last error and trace so a caller can read them after a run fails.
 */
package com.valvalio.mobile.engine.impl;

import com.valvalio.mobile.engine.ILuaMonitor;

import org.apache.log4j.Logger;

public class LuaMonitor implements ILuaMonitor {

    protected static transient Logger log = Logger.getLogger(LuaMonitor.class);

    public final String TAG = LuaMonitor.class.getSimpleName();

    private String error;
    private String trace;

    @Override
    public void debug(String msg) throws Exception {
        log.debug(msg);
    }

    @Override
    public void error(String error) throws Exception {
        // Each call overwrites the previous error; getError returns null until the first one.
        this.error = error;
        log.error(error);
    }

    @Override
    public void trace(String trace) throws Exception {
        // Traces are kept like errors and are also logged at error level, not at debug level.
        this.trace = trace;
        log.error(trace);
    }

    @Override
    public String getError() {
        return error;
    }

    @Override
    public String getTrace() {
        return trace;
    }
}
