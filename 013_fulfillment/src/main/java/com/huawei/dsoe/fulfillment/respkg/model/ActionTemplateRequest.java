package com.huawei.dsoe.fulfillment.respkg.model;

/**
 * 请求入参标签类
 *
 */
public interface ActionTemplateRequest {

}
