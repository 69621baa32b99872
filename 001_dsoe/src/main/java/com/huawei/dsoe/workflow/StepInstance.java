/*
 * Mutable holder for one step run: its id, the id of the node it targets, and untyped inputs and
 * outputs. Values are only set and read through plain accessors with no checks, so any field stays
 * null until it is set.
 */
package com.huawei.dsoe.workflow;

public class StepInstance {
    private String id;

    private String targetNodeId;

    private Object inputs;

    private Object outputs;

    public String getId() {
        return id;
    }

    public String getTargetNodeId() {
        return targetNodeId;
    }

    public Object getInputs() {
        return inputs;
    }

    public Object getOutputs() {
        return outputs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTargetNodeId(String targetNodeId) {
        this.targetNodeId = targetNodeId;
    }

    public void setInputs(Object inputs) {
        this.inputs = inputs;
    }

    public void setOutputs(Object outputs) {
        this.outputs = outputs;
    }
}
