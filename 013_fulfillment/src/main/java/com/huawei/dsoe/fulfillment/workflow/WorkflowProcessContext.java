/*
 * Gives function evaluation access to a workflow's steps. The constructor indexes every step
 * instance by id across all step groups. getStepById serves lookups such as get_output, and
 * getStepInputs evaluates a step's inputs in place. getStepDependency builds a graph of step
 * groups from their onSuccess lists.
 */
package com.huawei.dsoe.fulfillment.workflow;

import com.google.common.graph.Graph;
import com.google.common.graph.GraphBuilder;
import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.function.ExceptionTermExecute;
import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.dsoe.workflow.StepInstance;
import com.huawei.dsoe.workflow.StepInstanceGroup;
import com.huawei.dsoe.workflow.WorkflowInstance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowProcessContext extends FuncExecuteContext
{
    WorkflowInstance workflow;
    // step id -> step object
    Map<String, StepInstance> stepIndex;

    public WorkflowProcessContext(WorkflowInstance workflow)
    {
        this.workflow = workflow;
        // build step index
        stepIndex = new HashMap<>();
        if (workflow.getSteps() != null)
        {
            for (StepInstanceGroup stepGroup : workflow.getSteps().values())
            {
                for (StepInstance step : stepGroup.getStepInstances())
                {
                    // If two steps share an id, the one indexed later replaces the earlier one.
                    stepIndex.put(step.getId(), step);
                }
            }
        }
    }

    public StepInstance getStepById(String stepId)
    {
        return stepIndex.get(stepId);
    }

    public List<StepInstance> getStepByName(String stepName)
    {
        StepInstanceGroup stepGroup = this.workflow.getStepByName(stepName);
        // Returns null for an unknown group name, not an empty list.
        return stepGroup == null ? null : stepGroup.getStepInstances();
    }

    public Object getStepInputs(String stepId, boolean eval) throws ExceptionTermExecute, ScriptExecuteException
    {
        StepInstance step = stepIndex.get(stepId);
        if (step == null || step.getInputs() == null)
        {
            return null;
        }
        // Evaluation overwrites the stored inputs, so later calls, with or without eval, return
        // the evaluated form.
        if (eval)
        {
            // The locator is set to steps, the step id and inputs before execution, so the
            // evaluation runs under that path.
            resetLocator(new String[] {"steps", stepId, "inputs"});
            step.setInputs(FuncExecutor.execFromRoot(this, this, step.getInputs()));
        }
        return step.getInputs();
    }

    public Graph<String> getStepDependency()
    {
        MutableGraph<String> flow = GraphBuilder.directed().build();
        if (workflow.getSteps() == null)
        {
            return flow;
        }

        for (StepInstanceGroup stepGroup : workflow.getSteps().values())
        {
            if (stepGroup.getOnSuccess() != null)
            {
                for (String next : stepGroup.getOnSuccess())
                {
                    // Nodes are group names, not step ids. A group that has no onSuccess entries
                    // and is not the target of any edge never appears in the graph.
                    flow.putEdge(stepGroup.getStepName(), next);
                }
            }
        }
        return flow;
    }
}
