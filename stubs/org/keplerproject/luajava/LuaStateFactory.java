package org.keplerproject.luajava;

/**
 * Stand-in for the Lua binding's state factory (the binding needs a native library that no
 * registry serves; this one runs Lua on LuaJ).
 */
public class LuaStateFactory {

    public static LuaState newLuaState() {
        return new LuaState();
    }
}
