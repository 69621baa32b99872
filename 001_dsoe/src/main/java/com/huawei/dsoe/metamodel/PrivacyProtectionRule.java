/*
 * Rule pairing an action, such as the remove constant, with a path string and a PathContext.
 */
package com.huawei.dsoe.metamodel;

import com.huawei.baize.resource.jpath.PathContext;

public interface PrivacyProtectionRule {

    String ACTION_REMOVE = "remove";

    String getAction();
    String getPath();
    PathContext getJsonPath();
}
