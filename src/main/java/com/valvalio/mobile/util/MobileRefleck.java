/*
 * Reflection helpers that build objects and call methods, either by name or by matching arguments.
 * They unwrap InvocationTargetException so that callers see the exception the target itself threw.
 */
package com.valvalio.mobile.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class MobileRefleck {

    public static Object newInstance(String className) throws Exception {
        return newInstance(className, null, null);
    }

    /**
     * With null arguments and types, the no-argument constructor is used.
     */
    public static Object newInstance(String className, Object[] args, Class<?>[] types) throws Exception {
        Class<?> clazz = Class.forName(className);
        // types decides the path, and args is ignored when types is null.
        if (types == null) {
            return clazz.newInstance();
        }
        return invoke(clazz.getConstructor(types), args);
    }

    /**
     * The public constructor whose parameters accept the arguments, in order.
     */
    public static <T> T newInstance(Class<T> clazz, Object... args) throws Exception {
        // Only public constructors are tried, in the order reflection lists them, and the first
        // whose parameters fit is used.
        for (Constructor<?> constructor : clazz.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length != args.length) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < types.length && match; i++) {
                // Null fits any non-primitive parameter. isInstance on a primitive class is always
                // false, so a constructor with an int parameter never matches, even for an Integer
                // argument.
                match = args[i] == null ? !types[i].isPrimitive() : types[i].isInstance(args[i]);
            }
            if (match) {
                return clazz.cast(invoke(constructor, args));
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "没有匹配参数的构造方法");
    }

    /**
     * The called method's own exception is thrown as it is, not wrapped.
     */
    public static Object invokeMethod(Class<?> clazz, Object obj, String methodName, Object[] args, Class<?>[] types)
            throws Exception {
        // getMethod finds public methods only, inherited ones included.
        Method method = clazz.getMethod(methodName, types);
        try {
            return method.invoke(obj, args);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        }
    }

    private static Object invoke(Constructor<?> constructor, Object[] args) throws Exception {
        try {
            return constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        }
    }

    private static Exception rethrow(InvocationTargetException e) {
        Throwable target = e.getTargetException();
        // Errors are thrown here directly. Other targets are returned for the caller to throw, so
        // the compiler sees that the call site cannot complete normally.
        if (target instanceof Error) {
            throw (Error) target;
        }
        return (Exception) target;
    }
}
