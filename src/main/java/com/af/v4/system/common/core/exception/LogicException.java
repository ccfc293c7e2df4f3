/*
 * Carries the name, params text and path of a logic that failed, on top of the service message and
 * code. It can also point to the nested logic failure behind it, so a chain of calls can be walked
 * through getInner. The shorter constructors leave inner null, and the shortest also takes its
 * message from the cause and fixes the code at 500.
 */
package com.af.v4.system.common.core.exception;

/**
 * A failed logic, with its name, params and path, and the failed logic it ran, if any.
 */
public class LogicException extends ServiceException {
    private final String logicName;
    private final String logicParams;
    private final String logicPath;
    private final LogicException inner;

    public LogicException(String message, Integer code, Exception ex, String logicName, String logicParams,
                          String logicPath, LogicException inner) {
        super(message, code, ex);
        this.logicName = logicName;
        this.logicParams = logicParams;
        this.logicPath = logicPath;
        this.inner = inner;
    }

    public LogicException(String message, Integer code, Exception ex, String logicName, String logicParams,
                          String logicPath) {
        this(message, code, ex, logicName, logicParams, logicPath, null);
    }

    public LogicException(Exception ex, String logicName, String logicParams, String logicPath) {
        // ex must be non-null, because its message is read first.
        this(ex.getMessage(), 500, ex, logicName, logicParams, logicPath);
    }

    public String getLogicName() {
        return logicName;
    }

    public String getLogicParams() {
        return logicParams;
    }

    public String getLogicPath() {
        return logicPath;
    }

    public LogicException getInner() {
        return inner;
    }
}
