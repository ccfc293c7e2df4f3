/*
 * Spring bean that hands out the process environment as an unmodifiable map.
 */
package com.af.v4.system.common.liuli.utils;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ApplicationUtils {
    /**
     * 系统环境变量
     */
    public Map<String, String> getValues() {
        return System.getenv();
    }
}
