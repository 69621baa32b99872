package com.huawei.dsoe.plugincbb.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates whether the upgrading operation is allowed during version upgrade
 * scenarios. If the annotation is added to a class, it indicates that the
 * operation is allowed during the version upgrade.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface UpgradeEnableExecute {
}
