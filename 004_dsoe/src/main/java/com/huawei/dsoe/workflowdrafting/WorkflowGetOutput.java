/*
 * Resolves a get_output call during drafting into deferred per-step references rather than actual
 * outputs. init accepts either a bare step-name string or named arguments. implCoerceValue then
 * checks the name against the DrafterWorkflow context and turns the matching step group into one
 * WorkflowGetOutputOfStep, a list of them, or null. Each reference carries a step id and the
 * optional path for later evaluation.
 */
package com.huawei.dsoe.workflowdrafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncParser;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * get_output function: refers to the outputs of the steps with the given step name.
 */
public class WorkflowGetOutput extends FunctionWithNamedParam {
    public static final String NAME = "get_output";

    /**
     * step_name is the only entry with its first flag set, and init's shorthand form fills only
     * step_name.
     */
    static final FunctionParamSchema[] PARAM_SCHEMA = {
            new FunctionParamSchema("step_name", String.class, true, false),
            new FunctionParamSchema("path", String.class, false, false)
    };

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FunctionParamSchema[] getParamSchema() {
        return PARAM_SCHEMA;
    }

    @Override
    public void init(Object args, FuncParser levelInfo) throws ExceptionWithJsonPath {
        // A bare string such as "deploy" is shorthand for {step_name: "deploy"}, so path stays
        // absent and the whole outputs are referenced; this branch does not call super.init.
        if (args instanceof String) {
            mapArgs = new HashMap<>();
            mapArgs.put("step_name", args);
        } else {
            super.init(args, levelInfo);
        }
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext) throws ExceptionWithJsonPath {
        String stepName = (String) mapArgs.get("step_name");
        assert (globalContext instanceof DrafterWorkflow);
        DrafterWorkflow drafterWorkflow = (DrafterWorkflow) globalContext;
        if (!drafterWorkflow.isValidStepName(stepName)) {
            throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH, "step %s is not defined", stepName));
        }

        // A step name that passes the validity check but has no group leaves value untouched and
        // still reports success.
        DrafterStepGroup dsg = drafterWorkflow.getStepByName(stepName);
        if (dsg == null) {
            return true;
        }

        String path = (String) mapArgs.get("path");

        // A group with a single step yields one reference, or null if that step fails its filter.
        // Otherwise value is a list with one reference per passing step, which is empty when none
        // pass.
        DrafterWorkflow singleStep = dsg.getSingleStep();
        if (singleStep != null) {
            if (!singleStep.notPassFilter()) {
                value = new WorkflowGetOutputOfStep(singleStep.getId(), path);
            } else {
                value = null;
            }
        } else {
            List<WorkflowGetOutputOfStep> temp = new ArrayList<>(dsg.size());
            // value is assigned before the loop, so the list it holds is the one filled by the
            // loop.
            value = temp;
            for (DrafterWorkflow step : dsg) {
                if (!step.notPassFilter()) {
                    temp.add(new WorkflowGetOutputOfStep(step.getId(), path));
                }
            }
        }

        return true;
    }
}
