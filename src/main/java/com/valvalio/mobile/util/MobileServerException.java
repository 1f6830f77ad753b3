/*
 * Unchecked exception for server-side failures that can carry a result code, which
 * DefaultExceptionHandler puts into the error result.
 */
package com.valvalio.mobile.util;

/**
 * 服务端异常，可带结果编码
 */
public class MobileServerException extends RuntimeException {

    private static final long serialVersionUID = 4311583627423640946L;

    /**
     * 结果编码，未指定时为null
     */
    private String code;

    public MobileServerException(Throwable throwable) {
        super(throwable);
    }

    public MobileServerException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public MobileServerException(String message) {
        super(message);
    }

    /**
     * The only constructor that sets a code. The others leave it null, and the handler then falls
     * back to the general error code.
     */
    public MobileServerException(String message, String code) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
