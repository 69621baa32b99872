package com.huawei.dsoe.fulfillment.common.bean.tosca;

/**
 * Tosca常量
 *
 */
public interface ToscaConstant {

    /**
     * 获取属性
     */
    String GET_ATTRIBUTE = "get_attribute";

    /**
     * 获取实例参数
     */
    String GET_PROPERTY = "get_property";
}
