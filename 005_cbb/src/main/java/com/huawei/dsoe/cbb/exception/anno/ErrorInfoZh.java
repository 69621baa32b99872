/*
 * Field annotation kept at runtime so its desc, reason, detail and advice texts can be read
 * through reflection. It has the same four members as ErrorInfoEn.
 */
package com.huawei.dsoe.cbb.exception.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ErrorInfoZh {

  /** 异常描述信息. */
  String desc();

  /** 异常原因. */
  String reason();

  /** 异常详细信息. */
  String detail();

  /** 建议. */
  String advice();
}
