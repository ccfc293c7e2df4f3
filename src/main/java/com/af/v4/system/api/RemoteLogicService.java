package com.af.v4.system.api;

import com.af.v4.system.common.core.domain.R;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;

/**
 * The logic endpoint of another service, reached through Feign.
 */
public interface RemoteLogicService {
    /**
     * @param source marks where the call comes from, "inner" for a service's own call
     */
    @PostMapping("/logic/{logicName}")
    R<Object> run(@PathVariable("logicName") String logicName, @RequestBody String params,
                  @RequestHeader("from-source") String source);
}
