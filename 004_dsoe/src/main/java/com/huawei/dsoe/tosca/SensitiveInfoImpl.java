/*
 * Holds a package's sensitive field names and, keyed by node type name, that type's privacy
 * protection rules. SensitiveInfoParser fills both, and getRules returns null for a type that was
 * never set.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.PrivacyProtectionRule;
import com.huawei.dsoe.metamodel.SensitiveInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SensitiveInfoImpl implements SensitiveInfo {

    private List<String> sensitiveInfo;

    void setSensitiveInfo(List<String> sensitiveInfo) {
        this.sensitiveInfo = sensitiveInfo;
    }

    @Override
    public List<String> getSensitiveInfo() {
        return sensitiveInfo;
    }

    private final Map<String, List<PrivacyProtectionRule>> nodeTypeToRules = new HashMap<>();

    /**
     * Replaces any earlier rule list for the same node type.
     */
    void setRules(String nodeType, List<PrivacyProtectionRule> rules) {
        nodeTypeToRules.put(nodeType, rules);
    }

    @Override
    public List<PrivacyProtectionRule> getRules(String nodeType) {
        return nodeTypeToRules.get(nodeType);
    }
}
