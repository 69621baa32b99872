package com.huawei.dsoe.dsoemanagementservice.aop;

import com.huawei.netmatrix.unicbb.exception.aspect.AbstractHttpContextAspect;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * aspect of http context
 *
 */
@Aspect
public class HttpContextAspect extends AbstractHttpContextAspect {
    /**
     * point cut of actions
     */
    @Pointcut("execution(* com.huawei.dsoe.dsoemanagementservice.impl..*.*(..))")
    @Override
    public void actionPoint() {
        // nothing to do
    }
}
