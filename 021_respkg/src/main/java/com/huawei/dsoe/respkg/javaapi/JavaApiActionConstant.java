/*
 * Defines the three parameter names a Java API action hands to its called method, and the
 * ${JAVA_ACT_PARAMS.name} placeholders built from them that the parser embeds and the template
 * later fills.
 */
package com.huawei.dsoe.respkg.javaapi;

interface JavaApiActionConstant {
    public static final String HOLDER_PREFIX = "JAVA_ACT_PARAMS";
    public static final String PARAM_NODE_DATA = "nodeData";
    public static final String HOLDER_NODE_DATA = "${" + HOLDER_PREFIX + "." + PARAM_NODE_DATA + "}";
    public static final String PARAM_BODY = "body";
    public static final String HOLDER_BODY = "${" + HOLDER_PREFIX + "." + PARAM_BODY + "}";
    public static final String PARAM_CONTEXT = "context";
    public static final String HOLDER_CONTEXT = "${" + HOLDER_PREFIX + "." + PARAM_CONTEXT + "}";
}
