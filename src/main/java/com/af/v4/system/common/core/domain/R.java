package com.af.v4.system.common.core.domain;

import com.af.v4.system.common.core.exception.ServiceException;
import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.Map;

import org.json.JSONObject;

/**
 * The answer of a service: code 200 on success, 500 on failure, a message and the data.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class R<T> {
    public static final int SUCCESS = 200;

    private Integer code;
    private String msg;
    private T data;

    public static <T> R<T> ok(T data) {
        R<T> r = new R<>();
        r.code = SUCCESS;
        r.data = data;
        return r;
    }

    public static <T> R<T> fail(Integer code, String msg) {
        R<T> r = new R<>();
        r.code = code;
        r.msg = msg;
        return r;
    }

    /**
     * The data as a JSONObject on success; otherwise throws the answer's message and code.
     */
    public JSONObject parseResponseJson() {
        if (code == null || code != SUCCESS) {
            throw new ServiceException(msg, code);
        }
        return new JSONObject((Map<?, ?>) data);
    }
}
