/*
 * Request type for java-api actions, reusing every field of RestfulActionRequest.
 */
package com.huawei.dsoe.fulfillment.handler.javaapi;

import com.huawei.dsoe.fulfillment.handler.restful.RestfulActionRequest;

public class JavaApiActionRequest extends RestfulActionRequest {
}
