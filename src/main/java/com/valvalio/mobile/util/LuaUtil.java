/*
 * Runs Lua functions from Java through one shared LuaState. Loading the class first copies .lua
 * scripts out of the jar and the classes directory into the native library path, then loads the
 * luajava native library. The state is created lazily by the first execLua, loadLuaScript or
 * loadLuaFile call, so scripts loaded there define the globals that execLua later calls by name.
 * close discards the state, and the next call starts a fresh, empty one.
 */
package com.valvalio.mobile.util;

import com.valvalio.mobile.tool.file.FileRecursion;
import com.valvalio.mobile.tool.file.impl.BaseFileOperation;
import com.valvalio.mobile.tool.jar.IJarOperation;
import com.valvalio.mobile.tool.jar.JarRecursion;
import com.valvalio.mobile.tool.jar.JarUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class LuaUtil {

    protected static transient Logger log = Logger.getLogger(LuaUtil.class);

    static {
        // Relocation runs before the native load; an exception from either is logged at debug
        // level and swallowed, so class initialization still completes.
        try {
            relocateResources();
            LibraryLoad.loadLib("luajava-1.1"); // 加载java库文件（x.dll/x.so）
        } catch (Exception e) {
            log.debug(e.getMessage(), e);
        }
    }

    private static LuaState luaState;
    private static String basePath;

    private static void init() {
        luaState = LuaStateFactory.newLuaState();
        luaState.openLibs();
    }

    /**
     * The folder name follows the JVM data model: "64" gives lua64, and any other value or an
     * absent property gives lua32. It is cached after the first call.
     */
    public static String getBasePath() {
        if (basePath == null) {
            String jdkBit = System.getProperty("sun.arch.data.model");
            if ("64".equals(jdkBit)) {
                basePath = "lua64";
            } else {
                basePath = "lua32";
            }
        }
        return basePath;
    }

    /**
     * Pushes the named global function and then each argument, calls it expecting one result, and
     * stores that result in the global LUA_RESULT, overwriting the previous one. For example,
     * execLua("add", 1, 2) makes a call with two arguments.
     */
    public static Object execLua(String funcName, Object... params) throws LuaException {
        LuaObject luaObject = null;
        // The Lua state is created lazily and shared statically, and nothing here locks, so a
        // caller holds the LuaUtil class lock over its whole sequence of calls.
        if (luaState == null) {
            init();
        }
        try {
            // 获取上下文函数
            luaState.getField(LuaState.LUA_GLOBALSINDEX, funcName);
            // 压入参数
            if (params == null) {
                // A null array, as from passing (Object[]) null, is treated as no arguments.
                params = new Object[0];
            }
            for (Object param : params) {
                luaState.pushObjectValue(param);
            }
            // 执行函数, 参数个数为入参个数, 运行结果为1个
            luaState.call(params.length, 1);
            // 将运行结果压入上下文变量中
            luaState.setField(LuaState.LUA_GLOBALSINDEX, "LUA_RESULT");
            // 获取运行结果
            luaObject = luaState.getLuaObject("LUA_RESULT");
            // Stays null for nil, tables, functions and any other type not matched below.
            Object result = null;
            if (luaObject.isString()) {
                // isString is also true for numbers, and isNumber for numeric strings, so the Lua
                // type tells them apart.
                if (luaObject.type() != LuaState.LUA_TNUMBER) {
                    result = luaObject.getString(); // 字符串
                } else {
                    // getNumber yields a double, so a Lua 3 comes back as Double 3.0.
                    result = luaObject.getNumber(); // 数字
                }
            } else if (luaObject.isBoolean()) {
                result = luaObject.getBoolean(); // boolean
            } else if (luaObject.isJavaObject()) {
                result = luaObject.getObject(); // java对象
            }
            return result;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Setting the field to null makes the next call build a new state, so globals defined by
     * earlier scripts are gone.
     */
    public static void close() {
        if (luaState != null && !luaState.isClosed()) {
            luaState.close();
            luaState = null;
        }
    }

    /**
     * Runs the chunk in the shared state so its functions become globals that execLua can call.
     */
    public static void loadLuaScript(String lua) {
        if (luaState == null) {
            init();
        }
        luaState.LdoString(lua);
    }

    public static void loadLuaFile(String file) {
        if (luaState == null) {
            init();
        }
        luaState.LdoFile(file);
    }

    @SneakyThrows
    static void relocateResources() {
        // Only jar directories starting with this prefix, e.g. "lua64/", are accepted.
        String dirFliter = getBasePath() + "/";
        String jarName = JarUtil.getJarPath(LibraryLoad.currClass);
        if (jarName.endsWith(".jar")) {
            JarRecursion jarRecursion = new JarRecursion(new IJarOperation() {

                public boolean fileFliter(String name) {
                    if (name.endsWith(".lua")) {
                        return true;
                    }
                    return false;
                }

                public void fileDo(String filePath) throws Exception {
                    // The leading slash makes getResourceAsStream resolve from the classpath root
                    // and also forms the target path. For example, entry lua64/a/b.lua becomes
                    // /lua64/a/b.lua under the library path, with separators converted.
                    filePath = "/" + filePath;
                    String luaPath = LibraryLoad.getLibPath()
                            + filePath.replace("/", File.separator);
                    // Missing parent directories are created before the output file is opened.
                    if (luaPath.lastIndexOf(File.separator) > 0) {
                        String dirPath = luaPath.substring(0, luaPath.lastIndexOf(File.separator));
                        if (!FileUtil.check(dirPath)) {
                            FileUtil.createDir(dirPath);
                        }
                    }
                    // The entry is opened only once its target is, so a failing target leaks nothing.
                    FileOutputStream out = new FileOutputStream(luaPath);
                    InputStream in = LuaUtil.class.getResourceAsStream(filePath);
                    FileUtil.writeFile(in, out);
                }

                public boolean dirFliter(String dirName) {
                    if (dirName.startsWith(dirFliter)) {
                        return true;
                    }
                    return false;
                }

            });
            try {
                jarRecursion.recursion(jarName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final String classPath = LibraryLoad.getClassesPath();
        FileRecursion fileRecursion = new FileRecursion(new BaseFileOperation() {

            public void fileDo(File file) throws Exception {
                // Removing the classes path leaves a path relative to it that starts with a
                // separator.
                String luaName = file.getAbsolutePath().replace(classPath, "");
                // Scripts under the generic lua folder are redirected to the architecture folder,
                // e.g. with / separators /lua/x.lua becomes /lua64/x.lua on a 64-bit JVM.
                if (luaName.startsWith(File.separator + "lua" + File.separator)) {
                    luaName = luaName.replace(File.separator + "lua" + File.separator,
                            File.separator + getBasePath() + File.separator);
                }
                if (file.exists()) {
                    String filePath = LibraryLoad.getLibPath() + luaName;
                    if (filePath.lastIndexOf(File.separator) > 0) {
                        String dirPath = filePath.substring(0, filePath.lastIndexOf(File.separator));
                        if (!FileUtil.check(dirPath)) {
                            FileUtil.createDir(dirPath);
                        }
                    }
                    FileOutputStream out = new FileOutputStream(filePath);
                    FileInputStream in = new FileInputStream(file);
                    FileUtil.writeFile(in, out);
                }
            }

            public boolean fileFliter(File dir, String name) {
                if (name.endsWith(".lua")) {
                    return true;
                }
                return false;
            }

        });
        try {
            // Order matters: the generic lua folder is copied second, so its files overwrite
            // same-named ones from the architecture folder. An exception in the first call skips
            // the second.
            fileRecursion.recursion(classPath + File.separator + getBasePath());
            fileRecursion.recursion(classPath + File.separator + "lua");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
