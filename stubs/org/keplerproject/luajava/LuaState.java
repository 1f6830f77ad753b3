package org.keplerproject.luajava;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * Stand-in for the Lua binding's state (the binding needs a native library that no registry
 * serves): the same stack calls, run on LuaJ. Java objects are pushed as LuaJ userdata, whose
 * methods Lua calls as obj:method(...).
 */
public class LuaState {

    public static final int LUA_GLOBALSINDEX = -10002;

    public static final int LUA_TNUMBER = LuaValue.TNUMBER;

    private Globals globals = new Globals();

    private final List<LuaValue> stack = new ArrayList<LuaValue>();

    private boolean closed;

    // Like Lua's own openLibs, every standard library is opened, debug included.
    public void openLibs() {
        globals = JsePlatform.debugGlobals();
    }

    public void getField(int index, String key) {
        stack.add(table(index).get(key));
    }

    public void setField(int index, String key) {
        LuaValue table = table(index);
        table.set(key, pop());
    }

    public void pushObjectValue(Object obj) {
        stack.add(obj == null ? LuaValue.NIL : CoerceJavaToLua.coerce(obj));
    }

    /**
     * Pops the function and its arguments, and pushes its first nresults results.
     */
    public void call(int nargs, int nresults) throws LuaException {
        LuaValue[] args = new LuaValue[nargs];
        for (int i = nargs - 1; i >= 0; i--) {
            args[i] = pop();
        }
        LuaValue function = pop();
        Varargs results;
        try {
            results = function.invoke(LuaValue.varargsOf(args));
        } catch (LuaError e) {
            throw new LuaException(e.getMessage());
        }
        // Unlike Lua, a negative nresults (LUA_MULTRET, -1) pushes no results here instead of all
        // of them.
        for (int i = 1; i <= nresults; i++) {
            stack.add(results.arg(i));
        }
    }

    public LuaObject getLuaObject(String globalName) {
        return new LuaObject(globals.get(globalName));
    }

    /**
     * Runs a chunk; 0 when it ran, 1 when it failed to load or run.
     */
    public int LdoString(String str) {
        try {
            globals.load(str).call();
            return 0;
        } catch (LuaError e) {
            // Unlike Lua, a failure leaves no error message on the stack.
            return 1;
        }
    }

    public int LdoFile(String fileName) {
        try {
            globals.loadfile(fileName).call();
            return 0;
        } catch (LuaError e) {
            return 1;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        stack.clear();
    }

    private LuaValue table(int index) {
        if (index == LUA_GLOBALSINDEX) {
            return globals;
        }
        return stack.get(index > 0 ? index - 1 : stack.size() + index);
    }

    private LuaValue pop() {
        return stack.remove(stack.size() - 1);
    }
}
