/*
 * Mutable holder for one parsed workflow. WorkflowDefinitionParser creates it, fills each section
 * through the setters, and callers then read it back through the WorkflowDefinition getters.
 * Setters store the given references directly, so later changes to a passed list or map show
 * through the getters. No field is checked or defaulted, so any getter returns null when its
 * setter was never called.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.JsonPlusFunctionMap;
import com.huawei.dsoe.metamodel.JsonPlusFunctionTpl;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.metamodel.StepTemplate;
import com.huawei.dsoe.metamodel.WorkflowDefinition;
import com.huawei.dsoe.metamodel.WorkflowPrecondition;

import java.util.List;
import java.util.Map;

public class WorkflowDefinitionImpl implements WorkflowDefinition
{
    private String packageName;
    private String name;
    private String description;
    private SchemaNode inputs;
    private List<WorkflowPrecondition> preconditions;
    /**
     * Named-function map built from the data_provider section by the same template parser that
     * builds outputs.
     */
    private JsonPlusFunctionMap dataProvider;
    /**
     * Step templates as returned by the steps MapParser for the raw steps section; the keys come
     * from that parser.
     */
    private Map<String, StepTemplate> steps;
    private JsonPlusFunctionTpl outputs;

    /**
     * The interface getter is named in the singular; it returns the outputs template set by
     * setOutputs.
     */
    @Override
    public JsonPlusFunctionTpl getOutput()
    {
        return outputs;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setInputs(SchemaNode inputs)
    {
        this.inputs = inputs;
    }

    public void setPreconditions(List<WorkflowPrecondition> preconditions)
    {
        this.preconditions = preconditions;
    }

    public void setDataProvider(JsonPlusFunctionMap dataProvider)
    {
        this.dataProvider = dataProvider;
    }

    public void setSteps(Map<String, StepTemplate> steps)
    {
        this.steps = steps;
    }

    public void setOutputs(JsonPlusFunctionTpl outputs)
    {
        this.outputs = outputs;
    }

    @Override
    public String getPackageName()
    {
        return packageName;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public SchemaNode getInputs()
    {
        return inputs;
    }

    public List<WorkflowPrecondition> getPreconditions()
    {
        return preconditions;
    }

    @Override
    public JsonPlusFunctionMap getDataProvider()
    {
        return dataProvider;
    }

    @Override
    public Map<String, StepTemplate> getSteps()
    {
        return steps;
    }
}
