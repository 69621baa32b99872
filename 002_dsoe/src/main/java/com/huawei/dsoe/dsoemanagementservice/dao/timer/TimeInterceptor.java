/*
 * Wraps every method of UnionDaoImpl matched by the pointcut and measures how long the real call
 * takes in nanoseconds. It logs the result at INFO as "class.method time(ns):n". Only the proceed
 * call falls between the two clock reads, so signature lookup and logging are not counted.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.timer;

import java.text.NumberFormat;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Aspect
@Component
@Lazy
public class TimeInterceptor {
    private static final Logger LOGGER = LoggerFactory.getLogger(TimeInterceptor.class);

    private static final String POINT =
        "execution (* com.huawei.dsoe.dsoemanagementservice.dao.impl.UnionDaoImpl.*(..))";

    private static final String SEPARATOR = ".";

    @Around(POINT)
    public Object timeAround(ProceedingJoinPoint point) throws Throwable {
        // 定义返回对象、得到方法需要的参数
        Object[] args = point.getArgs();
        long startNanoTime = System.nanoTime();
        // If the target method throws, the exception leaves here before the end time is taken, so
        // nothing is logged for that call.
        Object obj = point.proceed(args);
        long endNanoTime = System.nanoTime();
        MethodSignature msig = (MethodSignature) point.getSignature();
        String className = msig.getDeclaringTypeName();
        String methodName = msig.getName();
        StringBuilder sb = new StringBuilder();
        sb.append(className).append(SEPARATOR).append(methodName);
        printExecTime(sb.toString(), startNanoTime, endNanoTime);
        return obj;
    }

    private void printExecTime(String methodName, long startNanoTime, long endNanoTime) {
        // The guard skips the subtraction and the number formatting when INFO logging is off.
        if (LOGGER.isInfoEnabled()) {
            // NumberFormat.getInstance uses the default locale's grouping, so 1234567 ns prints as
            // "1,234,567" under an English locale.
            LOGGER.info("{} time(ns):{}", methodName, NumberFormat.getInstance().format(endNanoTime - startNanoTime));
        }
    }
}
