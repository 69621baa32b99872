/*
 * String constants for the restful layer: template keys, the Accept and Content-Type header names
 * with JSON and XML media types, and the forwarded header names, including the custom timeout
 * header.
 */
package com.huawei.dsoe.respkg.restful;

public interface RestfulConstant {
    String URI = "uri";
    
    String METHOD = "method";
    
    String HEADERS = "headers";
    
    String ACCPET = "Accept";
    
    String CONTENT_TYPE = "Content-Type";
    
    String ACCEPT_JSON = "application/json";
    
    String ACCEPT_XML = "application/xml";
    
    String X_USER_NAME = "x-user-name";
    
    String X_LOCAL_LANG = "x-local-lang";
    
    String CUSTOM_TIMEOUT = "customtimeout";
}
