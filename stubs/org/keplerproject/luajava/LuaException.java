package org.keplerproject.luajava;

/**
 * Stand-in for the Lua binding's exception (the binding needs a native library that no registry
 * serves; this one runs Lua on LuaJ).
 */
public class LuaException extends Exception {

    private static final long serialVersionUID = 1L;

    public LuaException(String message) {
        super(message);
    }
}
