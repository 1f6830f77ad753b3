package org.keplerproject.luajava;

import org.luaj.vm2.LuaValue;

/**
 * Stand-in for the Lua binding's value wrapper, over a LuaJ value.
 */
public class LuaObject {

    private final LuaValue value;

    LuaObject(LuaValue value) {
        this.value = value;
    }

    /**
     * True for numbers too, as in Lua.
     */
    public boolean isString() {
        return value.isstring();
    }

    /**
     * True for numeric strings too, as in Lua.
     */
    public boolean isNumber() {
        return value.isnumber();
    }

    /**
     * The Lua type, such as LuaState.LUA_TNUMBER.
     */
    public int type() {
        return value.type();
    }

    public boolean isBoolean() {
        return value.isboolean();
    }

    public boolean isJavaObject() {
        return value.isuserdata();
    }

    public String getString() {
        return value.tojstring();
    }

    public double getNumber() {
        return value.todouble();
    }

    public boolean getBoolean() {
        return value.toboolean();
    }

    public Object getObject() {
        return value.touserdata();
    }
}
