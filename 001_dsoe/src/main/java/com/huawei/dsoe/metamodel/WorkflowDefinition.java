/*
 * Workflow in a package: name, description, input schema, preconditions, data provider, steps by
 * name and an output template.
 */
package com.huawei.dsoe.metamodel;

import java.util.List;
import java.util.Map;

public interface WorkflowDefinition {

    String getPackageName();

    String getName();

    String getDescription();

    SchemaNode getInputs();

    List<WorkflowPrecondition> getPreconditions();

    JsonPlusFunctionMap getDataProvider();

    Map<String, StepTemplate> getSteps();

    JsonPlusFunctionTpl getOutput();
}
