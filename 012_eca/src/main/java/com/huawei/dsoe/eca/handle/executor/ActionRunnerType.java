package com.huawei.dsoe.eca.handle.executor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解在{@link ActionRunner}的子类上，标识其支持执行的action协议
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ActionRunnerType
{

    /**
     * @return 协议列表
     */
    String[] value();
}
