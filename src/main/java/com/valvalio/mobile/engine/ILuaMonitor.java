package com.valvalio.mobile.engine;

/**
 * Collects messages from Lua script runs, keeping the error and trace for later reading.
 */
public interface ILuaMonitor {
    public void debug(String msg) throws Exception;

    public void error(String error) throws Exception;

    public void trace(String trace) throws Exception;

    public String getError();

    public String getTrace();
}
