/*
 * Read-only policy template: name, type, description, target list, property template and string
 * metadata.
 */
package com.huawei.dsoe.metamodel;

import java.util.List;
import java.util.Map;

public interface PolicyTemplate {

    String getName();

    String getType();

    String getDescription();

    List<String> getTargets();

    JsonPlusFunctionTpl getProperties();

    Map<String, String> getMetadata();
}
