/*
 * Stand-in for the outside framework annotation of the same name (written from its callers in this project):
 * marks a resource method that answers HTTP PUT. Kept at run time for the REST container.
 */
package com.huawei.bsp.roa.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(ElementType.METHOD)
public @interface PUT {
}
