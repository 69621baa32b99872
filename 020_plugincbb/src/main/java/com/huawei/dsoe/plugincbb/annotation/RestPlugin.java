/*
 * Class-level annotation kept at runtime; its @Component meta-annotation makes annotated classes
 * candidates for Spring component scanning, and it carries one required string.
 */
package com.huawei.dsoe.plugincbb.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface RestPlugin {
    String value();
}
