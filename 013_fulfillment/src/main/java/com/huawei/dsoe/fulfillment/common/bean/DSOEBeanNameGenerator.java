/*
 * Produces Spring bean names for annotated components by prefixing the default name with
 * dsoe_fulfill and an underscore, so class OrderService becomes dsoe_fulfill_orderService.
 */
package com.huawei.dsoe.fulfillment.common.bean;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;

/**
 * Bean名的自定义生成器
 */
public class DSOEBeanNameGenerator extends AnnotationBeanNameGenerator {
    private static final String BEAN_NAME_PREFIX = "dsoe_fulfill";

    @Override
    protected String buildDefaultBeanName(BeanDefinition definition) {
        return BEAN_NAME_PREFIX + '_' + super.buildDefaultBeanName(definition);
    }
}
