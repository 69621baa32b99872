/*
 * Runs every method annotated with ClosedLoopLogger inside a Log4j thread context that tags its
 * log lines with the routing key "closedLoop" and a fresh UUID. start and clear must stay paired,
 * because clear pops exactly the one UUID that start pushed.
 */
package com.huawei.dsoe.sensor.aop;

import java.util.Optional;
import java.util.UUID;

import org.apache.logging.log4j.ThreadContext;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 闭环
 * 日志路由
 *
 */
@Aspect
@Component
@Lazy
public class ClosedLoopLoggerRoute {

    /**
     * 日志路由
     * 添加路由
     */
    private void start() {
        ThreadContext.put("ROUTINGKEY", "closedLoop");
        ThreadContext.push(UUID.randomUUID().toString());
    }

    /**
     * 日志路由
     * 清除路由
     */
    private void clear() {
        // Pops only this call's UUID. The whole context, routing key included, is wiped only when
        // the stack is empty, so a nested annotated call leaves the outer call's routing in place.
        ThreadContext.pop();
        if (ThreadContext.getDepth() <= 0) {
            ThreadContext.clearAll();
        }
    }

    /**
     * 在日志路由上下文中执行被注解的方法
     *
     * @param joinPoint 切点
     * @return 被注解方法的返回值
     * @throws Throwable 异常抛出
     */
    @Around("@annotation(com.huawei.dsoe.sensor.aop.ClosedLoopLogger)")
    public Object logAround(ProceedingJoinPoint joinPoint) throws Throwable {

        try {
            start();
            return joinPoint.proceed(joinPoint.getArgs());
        } catch (Throwable throwable) {
            // The failure is logged under the target's own class and then rethrown unchanged, so
            // callers still see the original throwable.
            printThrowableStack(joinPoint, throwable);
            throw throwable;
        } finally {
            clear();
        }
    }

    private void printThrowableStack(JoinPoint joinPoint, Throwable throwable) {
        // With no target object, as for a static method, nothing is logged here.
        final Optional<? extends Class<?>> aClass = Optional.ofNullable(joinPoint)
                .map(JoinPoint::getTarget)
                .map(Object::getClass);
        if (aClass.isPresent()) {
            final Logger logger = LoggerFactory.getLogger(aClass.get());
            logger.error("Exception.", throwable);
        }
    }
}
