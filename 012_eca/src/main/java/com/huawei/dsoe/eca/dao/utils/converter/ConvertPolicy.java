package com.huawei.dsoe.eca.dao.utils.converter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ConvertPolicy
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConvertPolicy {
    /**
     * type
     * 
     * @return type
     */
    ConverterType type();

    /**
     * reverse
     * 
     * @return reverse
     */
    boolean reverse() default false;

    /**
     * dstField
     * 
     * @return dstField
     */
    String dstField() default "";

    /**
     * dstModel
     * 
     * @return dstModel
     */
    Class<?> dstModel();

    /**
     * dstType
     * 
     * @return dstType
     */
    Class<?> dstType() default Void.class;

    /**
     * ignore
     * 
     * @return ignore
     */
    boolean ignore() default false;

}
