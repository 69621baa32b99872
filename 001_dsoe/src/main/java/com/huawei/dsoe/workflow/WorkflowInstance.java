/*
 * Mutable record of one workflow run: package name, id, description, untyped inputs and outputs, a
 * map of step groups looked up by step name, and a map of step outputs. Apart from getStepByName,
 * every method is a plain accessor.
 */
package com.huawei.dsoe.workflow;

import java.util.Map;

public class WorkflowInstance {
    private String packageName;

    private String id;

    private String description;

    private Map<String, StepInstanceGroup> steps;

    private Map<String, Object> stepoutputs;

    private Object inputs;

    private Object outputs;


    /**
     * Returns null both when no steps map has been set and when the name is absent, so callers
     * cannot tell these two cases apart. For example, before setSteps is called, every name gives
     * null.
     */
    public StepInstanceGroup getStepByName(String stepName) {
        if (steps == null) {
            return null;
        }
        return steps.get(stepName);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, StepInstanceGroup> getSteps() {
        return steps;
    }

    public Map<String, Object> getStepoutputs() {
        return stepoutputs;
    }

    public Object getInputs() {
        return inputs;
    }

    public Object getOutputs() {
        return outputs;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSteps(Map<String, StepInstanceGroup> steps) {
        this.steps = steps;
    }

    public void setStepoutputs(Map<String, Object> stepoutputs) {
        this.stepoutputs = stepoutputs;
    }

    public void setInputs(Object inputs) {
        this.inputs = inputs;
    }

    public void setOutputs(Object outputs) {
        this.outputs = outputs;
    }
}
