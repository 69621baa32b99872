/*
 * Stand-in for the outside framework annotation com.huawei.netmatrix.unicbb.proxy.operlog.annotation.OperLogMethod,
 * written from its callers in this project. It marks a REST delegate method as one whose calls go to the operation
 * log; sourceClass names the type the log source is taken from.
 */
package com.huawei.netmatrix.unicbb.proxy.operlog.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OperLogMethod {
    Class<?> sourceClass();
}
