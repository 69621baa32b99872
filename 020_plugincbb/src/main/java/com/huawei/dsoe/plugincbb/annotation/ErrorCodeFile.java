/*
 * Class-level annotation kept at runtime so reflection can read its single required string value;
 * it also appears in generated Javadoc.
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
public @interface ErrorCodeFile {
    String value();
}
