/*
 * A function context for the second pass over outputs. It reports isSecondPass as true and finds
 * drafters by id in the tree's map, which it holds by reference.
 */
package com.huawei.dsoe.workflowdrafting;

import com.huawei.dsoe.function.FuncExecuteContext;

import java.util.Map;

/**
 * Second Pass for drafter tree. Only implement WorkflowGetOutput
 *
 */
class SecondPassWorkflow extends FuncExecuteContext {
    private final Map<String, DrafterWorkflow> refAllWorkflow;

    SecondPassWorkflow(Map<String, DrafterWorkflow> allWorkflow) {
        this.refAllWorkflow = allWorkflow;
    }

    @Override
    public boolean isSecondPass() {
        return true;
    }

    DrafterWorkflow getStep(String stepId) {
        return refAllWorkflow.get(stepId);
    }
}
