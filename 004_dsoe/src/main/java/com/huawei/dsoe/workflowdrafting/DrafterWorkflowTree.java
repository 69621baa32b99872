/*
 * Drafts a root workflow and then, level by level, the delegate workflow behind every delegate
 * step group, keeping every drafter by id and recording errors under "workflow:node". Drafting
 * stops at the first drafter that reports errors. When every drafter succeeds, the outputs are
 * evaluated again bottom-up in a second pass whose context can reach any drafter by id.
 * getFlatWorkflow then merges delegate steps into the root's step groups.
 */
package com.huawei.dsoe.workflowdrafting;

import com.huawei.dsoe.function.ExceptionTermExecute;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.dsoe.workflow.WorkflowInstance;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drafter the whole workflow tree, with proxy workflow flatten
 *
 */
public class DrafterWorkflowTree {
    private static final Logger LOGGER = LoggerFactory.getLogger(DrafterWorkflowTree.class);
    /**
     * Drafter id to drafter. The root is added before it drafts, and each delegate step is added
     * only after it drafts without errors. SecondPassWorkflow looks steps up in this map.
     */
    final Map<String, DrafterWorkflow> allWorkflow = new HashMap<>();
    /**
     * Key is "workflow:nodeId", for example "deploy:node1", and the value is that drafter's
     * errors.
     */
    final Map<String, Object> allErrors = new HashMap<>();

    private DrafterWorkflow rootWorkflow;

    /**
     * Clears both maps first, so an instance can be reused. A null context, node id or workflow
     * name leaves the root null and records no errors.
     */
    public void drafting(DrafterWorkflowCtx ctx, String nodeId, String workflowName, Map<String, Object> inputsValue)
        throws MetaModelParseException, ScriptExecuteException {
        allWorkflow.clear();
        allErrors.clear();
        if (ctx == null || nodeId == null || workflowName == null) {
            this.rootWorkflow = null;
            return;
        }
        this.rootWorkflow = new DrafterWorkflow(ctx, nodeId);
        allWorkflow.put(rootWorkflow.getId(), rootWorkflow);
        rootWorkflow.drafting(workflowName, inputsValue);
        if (rootWorkflow.getErrors() != null) {
            allErrors.put(workflowErrorKey(workflowName, nodeId), rootWorkflow.getErrors());
            return;
        }

        // Breadth-first: each delegate group is taken in queue order, and the groups found in its
        // steps are appended after it, so shallower delegates are drafted before deeper ones.
        Queue<DrafterStepGroup> stepGroupQueue = new LinkedList<>();
        addDelegateStepToQueue(rootWorkflow.getNameToStepGroup(), stepGroupQueue);

        while (!stepGroupQueue.isEmpty()) {
            DrafterStepGroup eachDelegateGroup = stepGroupQueue.poll();
            String delegateName = eachDelegateGroup.getDelegateName();
            for (DrafterWorkflow eachStep : eachDelegateGroup) {
                eachStep.resetLocator();
                // A delegate step drafts the delegate workflow using the inputs it already holds
                // from the parent's drafting.
                eachStep.drafting(delegateName, eachStep.getInputs());
                if (eachStep.getErrors() != null) {
                    allErrors.put(workflowErrorKey(delegateName, eachStep.getTargetId()), eachStep.getErrors());
                    // Returning here skips the second pass and the drafting of any groups still
                    // queued.
                    return;
                }
                allWorkflow.put(eachStep.getId(), eachStep);
                addDelegateStepToQueue(eachStep.getNameToStepGroup(), stepGroupQueue);
            }
        }

        SecondPassWorkflow secondContext = new SecondPassWorkflow(allWorkflow);
        processGetOutputAgain(rootWorkflow, secondContext);
    }

    private String workflowErrorKey(String workflowName, String targetNode) {
        return String.format(Locale.ENGLISH, "%s:%s", workflowName, targetNode);
    }

    /**
     * Post-order, so every child's outputs are evaluated again before the outputs of the workflow
     * that contains it.
     */
    private void processGetOutputAgain(DrafterWorkflow dw, SecondPassWorkflow secondContext)
        throws ScriptExecuteException {
        if (dw == null || dw.getNameToStepGroup() == null) {
            return;
        }

        for (DrafterStepGroup eachGroup : dw.getNameToStepGroup().values()) {
            for (DrafterWorkflow eachWorkflow : eachGroup) {
                processGetOutputAgain(eachWorkflow, secondContext);
            }
        }
        try {
            dw.resetLocator("outputs");
            FuncExecutor.execFromRoot(secondContext, secondContext, dw.getOutputs());
        } catch (ExceptionTermExecute err) {
            LOGGER.warn("process get_output again failed", err);
        }
    }

    /**
     * Returns null rather than an empty map when no errors were recorded.
     */
    public Map<String, Object> getAllErrors() {
        return allErrors.isEmpty() ? null : allErrors;
    }

    public WorkflowInstance getFlatWorkflow() {
        if (rootWorkflow == null) {
            return null;
        }
        // A single drafted workflow means there were no delegate steps, so there is nothing to
        // flatten.
        if (allWorkflow.size() == 1) {
            return this.rootWorkflow.getWorkflow();
        }
        FlattenWorkflowTree flat = new FlattenWorkflowTree();
        // Flattening rewrites the root's step groups in place before they are converted.
        flat.flatten(rootWorkflow);
        return rootWorkflow.getWorkflow();
    }

    private void addDelegateStepToQueue(Map<String, DrafterStepGroup> allGroups,
        Queue<DrafterStepGroup> delegateGroups) {
        if (allGroups == null) {
            return;
        }
        for (DrafterStepGroup eachGroup : allGroups.values()) {
            // Only groups that name a delegate workflow are queued.
            if (eachGroup.checkDelegateWorkflowName() != null) {
                delegateGroups.add(eachGroup);
            }
        }
    }
}
