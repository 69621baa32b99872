/*
 * Implements the workflow function get_output, which reads the outputs of a step that has already
 * run, optionally narrowed by a path. It takes its step and path arguments from mapArgs, finds the
 * step through a WorkflowProcessContext, and stores the result in value.
 */
package com.huawei.dsoe.fulfillment.workflow;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithFlatParam;
import com.huawei.dsoe.workflow.StepInstance;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.Locale;

public class FulfillFuncGetOutput extends FunctionWithFlatParam
{
    public static final String NAME = "get_output";
    private static final FunctionParamSchema[] PARAM_SCHEMA = new FunctionParamSchema[] {
        new FunctionParamSchema("step", String.class, true, false),
        new FunctionParamSchema("path", String.class, false, false)};

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    protected FunctionParamSchema[] getParamSchema()
    {
        // Returns a copy, so a caller that changes the returned array cannot change the shared
        // schema.
        return PARAM_SCHEMA.clone();
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
        throws ExceptionWithJsonPath
    {
        String stepId = (String)mapArgs.get("step");
        String path = (String)mapArgs.get("path");

        // With any other context type, value is left as it was and the call still returns true.
        if (globalContext instanceof WorkflowProcessContext)
        {
            WorkflowProcessContext wpc = (WorkflowProcessContext)globalContext;
            StepInstance step = wpc.getStepById(stepId);
            if (step == null)
            {
                throw new ExceptionWithJsonPath(
                    String.format(Locale.ENGLISH, "system internal error, step %s not exist", stepId));
            }

            // Null outputs mean the step has not run yet, so there is no result to read.
            if (step.getOutputs() == null)
            {
                throw new ExceptionWithJsonPath(
                    String.format(Locale.ENGLISH, "system internal error, should process step %s first", stepId));
            }

            // A null path yields the whole outputs object; otherwise the path is resolved inside
            // those outputs.
            value = path == null ? step.getOutputs() :
                FuncExecutor.getIntoDictWithoutFunc(step.getOutputs(), path);
        }
        return true;
    }
}
