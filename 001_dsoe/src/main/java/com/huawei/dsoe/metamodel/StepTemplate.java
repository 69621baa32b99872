/*
 * Workflow step: name, a target or target template, filter and input templates, activity maps, and
 * string lists for success and failure.
 */
package com.huawei.dsoe.metamodel;

import java.util.List;
import java.util.Map;

public interface StepTemplate {

    String getStepName();

    String getTarget();

    JsonPlusFunctionTpl getTargetFunction();

    JsonPlusFunctionTpl getFilter();

    JsonPlusFunctionTpl getInputs();

    List<Map<String, String>> getActivities();

    List<String> getOnSuccess();

    List<String> getOnFailure();
}
