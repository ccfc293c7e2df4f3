/*
 * Adds an Integer status code to an unchecked exception, so a handler can answer with the code and
 * the message together.
 */
package com.af.v4.system.common.core.exception;

public class ServiceException extends RuntimeException {
    private final Integer code;

    public ServiceException(String message, Integer code) {
        this(message, code, null);
    }

    public ServiceException(String message, Integer code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
