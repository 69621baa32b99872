package com.huawei.dsoe.fulfillment.respkg.model;

/**
 * 返回结果标签类
 *
 */
public interface ActionTemplateResponse {

}
