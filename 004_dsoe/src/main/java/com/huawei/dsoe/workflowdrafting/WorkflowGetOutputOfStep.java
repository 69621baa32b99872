/*
 * Evaluates one deferred output reference created by WorkflowGetOutput, and only when the context
 * is a SecondPassWorkflow in its second pass. It fetches the step's outputs by id, unwraps them if
 * they are an evaluated function, and optionally narrows them to one key. toJson serializes the
 * reference as [stepId] or [stepId, path].
 */
package com.huawei.dsoe.workflowdrafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionWithNoParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Resolves the outputs of a single step, optionally narrowed to one output key,
 * during the second pass of a workflow.
 */
public class WorkflowGetOutputOfStep extends FunctionWithNoParam {
    private final String stepId;
    private final String path;

    public WorkflowGetOutputOfStep(String stepId, String path) {
        this.stepId = stepId;
        this.path = path;
    }

    @Override
    public String getName() {
        return WorkflowGetOutput.NAME;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext) {
        // Returning false reports that no value was produced, for example during the first pass or
        // when the reference has no step id.
        if (stepId == null || !globalContext.isSecondPass() || !(globalContext instanceof SecondPassWorkflow)) {
            return false;
        }
        SecondPassWorkflow secondContext = (SecondPassWorkflow) globalContext;

        DrafterWorkflow targetWorkflow = secondContext.getStep(stepId);
        if (targetWorkflow == null) {
            return false;
        }

        value = targetWorkflow.getOutputs();

        // Outputs that are a function with a computed value are replaced by that value so the key
        // lookup sees the map. An unevaluated function is kept as is and fails any path lookup.
        if (value instanceof Function) {
            Function f = (Function) value;
            if (f.hasValue()) {
                value = f.getValue();
            }
        }

        if (path == null) {
            return true;
        }

        if (value instanceof Map) {
            Map<?, ?> mapAttr = (Map<?, ?>) value;
            // containsKey is used so that a key mapped to null still succeeds with a null value. A
            // missing key, or outputs that are not a map, return false with value still holding
            // the whole outputs.
            if (mapAttr.containsKey(path)) {
                value = mapAttr.get(path);
                return true;
            }
        }

        return false;
    }

    @Override
    public Object toJson() {
        List<Object> args = new ArrayList<>();
        args.add(stepId);
        if (path != null) {
            args.add(path);
        }

        return args;
    }

}
