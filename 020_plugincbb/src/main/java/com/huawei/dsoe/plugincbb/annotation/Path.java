package com.huawei.dsoe.plugincbb.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * URL path of a RestPlugin class (its base path) or of one of its methods (appended to the base).
 * Kept at runtime so RestPluginLoader can read it; only the first value is used.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Path {
    String[] value();
}
