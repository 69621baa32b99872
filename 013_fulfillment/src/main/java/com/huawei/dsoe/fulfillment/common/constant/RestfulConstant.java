/*
 * Names used in describing an HTTP call: map keys such as uri, method and body, plus the standard
 * Accept and Content-Type header names and the JSON and XML media types.
 */
package com.huawei.dsoe.fulfillment.common.constant;

public interface RestfulConstant {

  String URI = "uri";
  String METHOD = "method";
  String HEADERS = "headers";
  String TIMEOUT = "timeout";
  String BODY = "body";
  String RESPONSE_CONTENT = "respContent";
  String ACCPET = "Accept";
  String CONTENT_TYPE = "Content-Type";
  String ACCEPT_JSON = "application/json";
  String ACCEPT_XML = "application/xml";
  String X_USER_NAME = "x-user-name";
  String X_LOCAL_LANG = "x-local-lang";
  String REQUEST_PARAM = "requestParam";

}
