package com.huawei.dsoe.dsoemanagementservice.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口注解，被标注后表示接口类型为ULGrant锁申请代码嵌入（罕用）
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface HugeServicePatchLock {

}
