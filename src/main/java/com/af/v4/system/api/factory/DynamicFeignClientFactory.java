/*
 * Wraps one FeignClientBuilder over the application context and hands out clients of the given
 * interface for a service name supplied on each call.
 */
package com.af.v4.system.api.factory;

import org.springframework.cloud.openfeign.FeignClientBuilder;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Builds Feign clients of services named at run time, resolved through discovery.
 */
@Component
public class DynamicFeignClientFactory<T> {
    private final FeignClientBuilder feignClientBuilder;

    public DynamicFeignClientFactory(ApplicationContext applicationContext) {
        this.feignClientBuilder = new FeignClientBuilder(applicationContext);
    }

    public T getFeignClient(Class<T> type, String serviceName) {
        // Nothing is cached here, so every call runs the builder again, even for a service name it
        // has seen before.
        return feignClientBuilder.forType(type, serviceName).build();
    }
}
