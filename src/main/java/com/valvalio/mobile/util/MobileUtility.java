/*
 * Turns errors into MobileServerException throws, which must be unchecked since no method declares
 * them. Every error overload always throws, and the single-Throwable form rethrows an existing
 * MobileServerException instead of wrapping it.
 */
package com.valvalio.mobile.util;

public class MobileUtility {
    public static void error(Throwable throwable) {
        if (throwable instanceof MobileServerException) {
            throw (MobileServerException) throwable;
        } else {
            throw new MobileServerException(throwable);
        }
    }

    public static void error(String message, Throwable throwable) {
        throw new MobileServerException(message, throwable);
    }

    public static void error(String message) {
        throw new MobileServerException(message);
    }

    public static void error(String message, String code) {
        throw new MobileServerException(message, code);
    }

    /**
     * Follows getCause to the innermost cause, e.g. A caused by B caused by C gives C; null gives
     * null.
     */
    public static Throwable getBottomException(Throwable e) {
        if (e == null) {
            return null;
        }
        while (e.getCause() != null) {
            e = e.getCause();
        }
        return e;
    }
}
