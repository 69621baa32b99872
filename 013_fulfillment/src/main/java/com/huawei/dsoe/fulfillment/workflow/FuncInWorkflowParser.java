/*
 * Resolves function expressions in a workflow's outputs and in every step's inputs, and writes
 * each parsed result back onto the workflow. One FuncParser does all the parsing, using the shared
 * function table, the draft template model loader and a file loader for the workflow's package.
 * Errors gather in one collector, whose map is returned.
 */
package com.huawei.dsoe.fulfillment.workflow;

import com.huawei.dsoe.fulfillment.common.template.DraftTemplateLoader;
import com.huawei.dsoe.function.FuncParser;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionLoader;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.dsoe.workflow.StepInstance;
import com.huawei.dsoe.workflow.StepInstanceGroup;
import com.huawei.dsoe.workflow.WorkflowInstance;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class FuncInWorkflowParser
{
    private FuncInWorkflowParser()
    {
        // do nothing
    }

    /**
     * Filled once when the class loads. get_output is put after the registered functions, so it
     * replaces any registered function with the same name.
     */
    private static final Map<String, Function> FUNCTIONS_FOR_WORKFLOW = new HashMap<>();

    static
    {
        FunctionLoader.loadRegisteredFunctions(FUNCTIONS_FOR_WORKFLOW);
        FUNCTIONS_FOR_WORKFLOW.put(FulfillFuncGetOutput.NAME, new FulfillFuncGetOutput());
    }

    public static Map<String, String> parseFuncInWorkflow(WorkflowInstance workflow)
    {
        JsonPathErrorCollector errorCollector = new JsonPathErrorCollector();
        FuncParser funcParser = new FuncParser(FUNCTIONS_FOR_WORKFLOW, errorCollector);
        funcParser.setModelLoader(DraftTemplateLoader.getModelLoader());
        funcParser.setFileLoader(DraftTemplateLoader.getFileLoader(workflow.getPackageName()));

        workflow.setOutputs(funcParser.deepParse(workflow.getOutputs(), "outputs"));

        if (workflow.getSteps() != null)
        {
            for (StepInstanceGroup stepGroup : workflow.getSteps().values())
            {
                for (StepInstance step : stepGroup.getStepInstances())
                {
                    // The locator names the group and the step id: for example, group deploy with
                    // step s1 gives steps.deploy.s1.
                    step.setInputs(funcParser.deepParse(step.getInputs(),
                        String.format(Locale.ENGLISH, "steps.%s.%s", stepGroup.getStepName(), step.getId())));
                }
            }
        }
        return errorCollector.getErrors();
    }
}
