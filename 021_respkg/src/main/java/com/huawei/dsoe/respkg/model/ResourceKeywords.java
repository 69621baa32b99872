/*
 * String keys shared as interface constants, naming template entries such as type, condition,
 * request, body, response, node, properties, attributes, result and global.
 */
package com.huawei.dsoe.respkg.model;

public interface ResourceKeywords {
    String TYPE = "type";

    String CONDITION = "condition";

    String REQUEST = "request";

    String BODY = "body";

    String RESPONSE = "response";

    String RESPONSE_NODE = "node";

    String PROPERTIES = "properties";

    String ATTRIBUTES = "attributes";

    String RESPONSE_RESULT = "result";

    String RESPONSE_GLOBAL = "global";
}
