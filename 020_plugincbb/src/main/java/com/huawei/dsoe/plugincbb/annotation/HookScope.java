/*
 * Class-level runtime annotation holding a required string array; unlike HookPlugin it has no
 * @Component meta-annotation, so it registers no bean by itself.
 */
package com.huawei.dsoe.plugincbb.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface HookScope {
    String[] value();
}
