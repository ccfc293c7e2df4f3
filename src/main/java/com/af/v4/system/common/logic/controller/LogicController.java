/*
 * Answers POST /logic/{logicName} by running the named logic with the raw request body. It wraps
 * the outcome in R: the result as data with code 200, or a ServiceException's code and message.
 */
package com.af.v4.system.common.logic.controller;

import com.af.v4.system.common.core.domain.R;
import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.common.logic.service.LogicService;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LogicController {
    private final LogicService logicService;

    public LogicController(LogicService logicService) {
        this.logicService = logicService;
    }

    @PostMapping("/logic/{logicName}")
    public R<Object> run(@PathVariable("logicName") String logicName, @RequestBody String body) {
        try {
            return R.ok(logicService.run(logicName, body));
        } catch (ServiceException e) {
            return R.fail(e.getCode(), e.getMessage());
        }
    }
}
