/*
 * Stand-in for the outside framework annotation of the same name (written from its callers in this project):
 * the value a query or path parameter takes when the request has none. Kept at run time for the REST container.
 */
package com.huawei.bsp.roa.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
public @interface DefaultValue {
    String value();
}
