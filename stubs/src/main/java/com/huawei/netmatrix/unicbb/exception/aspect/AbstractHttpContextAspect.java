/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.exception.aspect.AbstractHttpContextAspect,
 * written from its callers in this project. Around the resource methods a subclass selects with actionPoint(): when
 * one fails with a ServiceException, the HTTP response of the call (the HttpContext argument) gets that
 * exception's HTTP status before the exception goes on.
 */
package com.huawei.netmatrix.unicbb.exception.aspect;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;

public abstract class AbstractHttpContextAspect {
    /**
     * The pointcut of the resource methods.
     */
    public abstract void actionPoint();

    @Around("actionPoint()")
    public Object aroundAction(ProceedingJoinPoint joinPoint) throws Throwable {
        try {
            return joinPoint.proceed();
        } catch (ServiceException e) {
            HttpContext context = findHttpContext(joinPoint.getArgs());
            if (context != null && e.getHttpCode() > 0) {
                context.setResponseStatus(e.getHttpCode());
            }
            throw e;
        }
    }

    private static HttpContext findHttpContext(Object[] args) {
        if (args == null) {
            return null;
        }
        for (Object arg : args) {
            if (arg instanceof HttpContext) {
                return (HttpContext) arg;
            }
        }
        return null;
    }
}
