/*
 * Read-only node template: nickname, type, description, property template, instance policy,
 * ordered requirement list, capabilities by name and string metadata.
 */
package com.huawei.dsoe.metamodel;

import java.util.List;
import java.util.Map;

public interface NodeTemplate {


    String getNickName();

    String getType();

    String getDescription();

    JsonPlusFunctionTpl getProperties();

    InstancePolicy getInstancePolicy();

    List<RequirementAssignment> getRequirements();

    Map<String, CapabilityAssignment> getCapabilities();

    Map<String, String> getMetadata();
}
