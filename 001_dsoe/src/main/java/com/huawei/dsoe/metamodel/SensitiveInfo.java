/*
 * Lists sensitive entries and returns privacy rules for a given path.
 */
package com.huawei.dsoe.metamodel;

import java.util.List;

public interface SensitiveInfo {



    List<String> getSensitiveInfo();

    List<PrivacyProtectionRule> getRules(String path);
}
