/*
 * Names shared by the refer code: the type and package that mark a node as a refer node, the refer
 * policy name, and the refer property keys.
 */
package com.huawei.dsoe.refer;

public final class ReferKeywords {
    public static final String DSOE_INTERNAL_PKG = "dsoe.package.internal-2.0";
    public static final String DSOE_NODES_REFER = "dsoe.nodes.Refer";
    public static final String DSOE_POLICIES_REFER = "dsoe.policies.Refer";
    public static final String REFER_KEY = "referKey";
    public static final String REFER_ROLE = "referRole";
    public static final String REFER_ID = "referId";
    
    private ReferKeywords() {
    }
}
