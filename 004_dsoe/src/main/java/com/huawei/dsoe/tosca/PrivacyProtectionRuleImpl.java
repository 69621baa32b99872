package com.huawei.dsoe.tosca;

import com.huawei.baize.resource.jpath.PathContext;
import com.huawei.dsoe.metamodel.PrivacyProtectionRule;

/**
 * Parsed privacy protection rule, filled by PrivacyProtectionRuleParser. jsonPath is the compiled
 * form of path and stays null when path could not be compiled.
 */
class PrivacyProtectionRuleImpl implements PrivacyProtectionRule {

    private String action;
    private String path;
    private PathContext jsonPath;

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public PathContext getJsonPath() {
        return jsonPath;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setJsonPath(PathContext jsonPath) {
        this.jsonPath = jsonPath;
    }
}
