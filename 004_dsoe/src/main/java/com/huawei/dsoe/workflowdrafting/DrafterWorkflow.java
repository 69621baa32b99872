/*
 * Drafts one workflow for a target node and the steps it contains. drafting loads the workflow
 * definition for the target's type, records the step names and decomposition nicknames it allows,
 * copies the data provider, validates the inputs, builds the step groups through CreateStep,
 * coerces each step's inputs and evaluates the output template. Errors go through the inherited
 * reportError and getErrors, and drafting stops after the first stage that leaves errors, so later
 * fields can stay null. Child drafters share the same context and keep a link to their parent. The
 * getProperty methods resolve TARGET, PARENT and child nicknames against the context's nodes for
 * template functions, and getWorkflow turns the drafted state into a WorkflowInstance.
 */
package com.huawei.dsoe.workflowdrafting;

import com.huawei.dsoe.function.ExceptionTermExecute;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FuncToJson;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.metamodel.JsonPlusFunctionTpl;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeTypeDecompose;
import com.huawei.dsoe.metamodel.NodeTypeWorkflow;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.metamodel.WorkflowDefinition;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.dsoe.validator.SchemaValidator;
import com.huawei.dsoe.workflow.StepInstanceGroup;
import com.huawei.dsoe.workflow.WorkflowInstance;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DrafterWorkflow represents DrafterWorkflow process
 * There exists a child-parent relationship
 *
 */
public class DrafterWorkflow extends DrafterStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(DrafterWorkflow.class);

    /**
     * Shared context holding the node graph, the model loader and the id source; createChild hands
     * the same instance to every child.
     */
    final DrafterWorkflowCtx ctx;

    private String packageName;
    private String description;
    /**
     * Maps a step name to its drafted group; it stays null until CreateStep runs, and
     * FlattenWorkflowTree later rewrites it in place.
     */
    private Map<String, DrafterStepGroup> nameToStepGroup;

    /**
     * get_input looks here before the inputs when the first path element is one of its keys; it
     * stays null when the definition has no data provider.
     */
    private Map<String, Object> dataProvider;
    /*
     * used to record the step name used in the steps of workflow
     */
    private Collection<String> validStepNames;
    /*
     * used to record the nicknames of the node templates in the target type's decomposition
     */
    private Collection<String> validNickNames;

    /*
     * outputs computed after the steps are drafted
     */
    private Object outputs;

    /*
     * if this session runs as a child workflow, valid when asFather is false.
     */
    private final DrafterWorkflow parent;

    /**
     * True for a root drafter and, once drafting has run, for a child as well; false for a child
     * that has not drafted yet. It decides how PARENT lookups and getParentIfChild behave.
     */
    private boolean asFather;

    /*
     * use the given context to construct a drafter
     */
    public DrafterWorkflow(DrafterWorkflowCtx ctx, String targetId) {
        // A null targetId leaves targetNode null, and loadWorkflowDef then reports "must specify a
        // target node." instead of failing here.
        super(ctx.nextId(), targetId, targetId != null ? ctx.getNodeInstance(targetId) : null);
        this.ctx = ctx;
        this.parent = null;
        asFather = true;
    }

    /**
     * use given targetId and parent drafter to create a child Drafter
     */
    DrafterWorkflow(DrafterWorkflowCtx ctx, String targetId, DrafterWorkflow parent) {
        super(ctx.nextId(), targetId, targetId != null ? ctx.getNodeInstance(targetId) : null);
        this.ctx = ctx;

        // Kept so that a child without its own target node can still answer PARENT lookups through
        // the parent drafter's target.
        this.parent = parent;
        asFather = false;
    }

    DrafterWorkflow createChild(String targetForChild) {
        return new DrafterWorkflow(ctx, targetForChild, this);
    }

    /**
     * Drafts the named workflow in stages and returns early on the first stage that leaves errors,
     * so callers must check getErrors afterwards.
     */
    public void drafting(String workflowName, Object inputsValue)
        throws MetaModelParseException, ScriptExecuteException {
        WorkflowDefinition workflowDef = loadWorkflowDef(workflowName);
        if (workflowDef == null) {
            return;
        }
        if (workflowDef.getSteps() != null) {
            validStepNames = workflowDef.getSteps().keySet();
        }
        // targetNode is non-null here, because loadWorkflowDef returns null whenever the target is
        // missing.
        NodeTypeDecompose decompose = ctx.getModelLoader()
            .getNodeTypeDecompose(targetNode.getPackageName(), targetNode.getType());
        if (decompose != null && decompose.getNodeTemplates() != null) {
            validNickNames = decompose.getNodeTemplates().keySet();
        }
        packageName = workflowDef.getPackageName();
        description = workflowDef.getDescription();
        // Drafting makes this drafter the owner of its own inputs, so a child drafted as a
        // delegate answers get_input itself from then on, and PARENT is no longer allowed on it.
        asFather = true;

        genDataProvider(workflowDef);
        validateInputs(workflowDef.getInputs(), inputsValue);
        if (getErrors() != null) {
            return;
        }
        nameToStepGroup = CreateStep.createStepGroups(this, workflowDef.getSteps());
        if (getErrors() != null) {
            return;
        }
        // Errors that coerceStepGroups copies in are not checked before the outputs are generated,
        // so outputs are still evaluated in that case.
        coerceStepGroups();
        genOutputs(workflowDef.getOutput());
    }

    /**
     * Find the workflow definition of the target node's type
     *
     * @param workflowName
     * @return the workflow definition, or null if it is not found
     * @throws MetaModelParseException
     */
    private WorkflowDefinition loadWorkflowDef(String workflowName) throws MetaModelParseException {
        // Two separate failures are reported: no target id was given, or the given id matches no
        // node in the context.
        if (targetNode == null) {
            reportError("target", targetId == null ? "must specify a target node."
                : String.format(Locale.ENGLISH, "node %s not exist.", targetId));
            return null;
        }
        NodeTypeWorkflow nodeType = ctx.getModelLoader()
            .loadNodeTypeWorkflow(targetNode.getPackageName(), targetNode.getType());
        // A type without a workflow model and a model that lacks the named workflow both end up in
        // the same "not defined" error.
        WorkflowDefinition workflowDef = nodeType == null ? null : nodeType.getWorkflow(workflowName);
        if (workflowDef == null) {
            reportError(String.format(Locale.ENGLISH, "workflow %s is not defined for %s.", workflowName,
                targetNode.getType()));
        }
        return workflowDef;
    }

    /**
     * With no input schema, any supplied value is an error. With a schema, a null value becomes an
     * empty map, so the validator still checks required fields against it.
     */
    void validateInputs(SchemaNode inputSchema, Object inputsValue)
        throws ScriptExecuteException {
        if (inputSchema == null) {
            if (inputsValue != null) {
                reportError("inputs", "this workflow don't need inputs");
            }
            return;
        }
        inputs = inputsValue == null ? new HashMap<>() : inputsValue;
        try {
            SchemaValidator validator = new SchemaValidator(ctx.getModelLoader());
            // Resets the error locator so validation errors are reported under the "inputs" path.
            resetLocator("inputs");
            validator.validateInput(this, inputSchema, inputs);
            if (getErrors() != null) {
                return;
            }
        } catch (ExceptionTermExecute err) {
            // A term execution failure is only logged and adds no error, so drafting carries on.
            LOGGER.warn("generate inputs failed", err);
        }
    }

    void genDataProvider(WorkflowDefinition workflowDef) {
        if (workflowDef.getDataProvider() != null) {
            dataProvider = workflowDef.getDataProvider().copy();
        }
    }

    /**
     * Evaluates a copy of the output template with this drafter as both the global and the local
     * context, then stores the result in outputs. DrafterWorkflowTree evaluates these outputs
     * again in a second pass.
     */
    void genOutputs(JsonPlusFunctionTpl outputsTpl)
        throws ScriptExecuteException {
        try {
            resetLocator("outputs");
            outputs = outputsTpl.copy();
            outputs = FuncExecutor.execFromRoot(this, this, outputs);
        } catch (ExceptionTermExecute err) {
            LOGGER.warn("generate outputs failed", err);
        }
    }

    /**
     * Inputs and outputs are converted to JSON. A step group whose drafting result has no step
     * instances is left out, so a group "deploy" with zero instances yields no "deploy" key,
     * although the steps map itself is still set.
     */
    public WorkflowInstance getWorkflow() {
        WorkflowInstance workflow = new WorkflowInstance();
        workflow.setPackageName(packageName);
        workflow.setDescription(description);
        workflow.setInputs(FuncToJson.covertToJson(inputs));
        workflow.setOutputs(FuncToJson.covertToJson(outputs));
        if (nameToStepGroup != null) {
            Map<String, StepInstanceGroup> stepGroups = new HashMap<>();
            workflow.setSteps(stepGroups);
            for (Map.Entry<String, DrafterStepGroup> stepEntry : nameToStepGroup.entrySet()) {
                StepInstanceGroup stepGroup = stepEntry.getValue().draftingResult();
                stepGroup.setStepName(stepEntry.getKey());
                if (!stepGroup.getStepInstances().isEmpty()) {
                    stepGroups.put(stepEntry.getKey(), stepGroup);
                }
            }
        }
        return workflow;
    }

    /**
     * Coerces the inputs of every step in every group. A step that has errors has them copied into
     * this drafter under the locator "steps"/<stepId>, and the loop continues through the
     * remaining steps.
     */
    void coerceStepGroups()
        throws ScriptExecuteException {
        if (nameToStepGroup == null) {
            return;
        }

        for (DrafterStepGroup dsg : nameToStepGroup.values()) {
            for (DrafterWorkflow step : dsg) {
                step.coerceInputs();
                if (step.getErrors() != null) {
                    resetLocator("steps", step.getId());
                    copyErrors(step);
                }
            }
        }
    }

    Map<String, DrafterStepGroup> getNameToStepGroup() {
        return this.nameToStepGroup;
    }

    /**
     * Returns one entry per child id listed under the nickname, in list order. A path of "ALL" is
     * passed on as a null path for each child's properties.
     */
    @Override
    public Object getAllProperty(String nickname, String path)
        throws ExceptionWithJsonPath {
        if (targetNode == null) {
            throw new ExceptionWithJsonPath("this step does not have target node");
        }
        List<String> targetIdList = targetNode.listChildrenId(nickname);
        if (targetIdList == null) {
            throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH, "can't find node %s", nickname));
        }
        String realPath = "ALL".equals(path) ? null : path;
        List<Object> tempValue = new ArrayList<>(targetIdList.size());
        for (String eachTarget : targetIdList) {
            NodeInstance target = ctx.getNodeInstance(eachTarget);
            tempValue.add(FuncExecutor.getIntoDictWithoutFunc(target.getProperties(), realPath));
        }
        return tempValue;
    }

    /**
     * PARENT fails on a father drafter. On a child, it uses the context's child-to-parent index
     * when the child has a target node, and otherwise uses the parent drafter's target. TARGET is
     * the own target, and any other nickname is resolved as a child id of the target.
     */
    @Override
    public Object getProperty(String nickname, String path)
        throws ExceptionWithJsonPath {
        NodeInstance nodeIns = null;
        if ("PARENT".equals(nickname)) {
            if (asFather) {
                throw new ExceptionWithJsonPath("can not get property from PARENT here.");
            } else if (targetNode != null) {
                nodeIns = ctx.getParentNode(targetId);
            } else if (parent != null) {
                nodeIns = parent.targetNode;
            }
        } else {
            if (targetNode == null) {
                throw new ExceptionWithJsonPath("this step does not have target node");
            }
            if ("TARGET".equals(nickname)) {
                nodeIns = targetNode;
            } else {
                String nodeId = targetNode.getChildId(nickname);
                nodeIns = ctx.getNodeInstance(nodeId);
            }
        }
        if (nodeIns == null) {
            throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH, "can't find node %s", nickname));
        }
        // "ALL" returns the node's properties object itself rather than a path lookup into it.
        if ("ALL".equals(path)) {
            return nodeIns.getProperties();
        } else {
            return FuncExecutor.getIntoDictWithoutFunc(nodeIns.getProperties(), path);
        }
    }

    @Override
    public Object getProperty(String nickname, Object primaryKey, String path)
        throws ExceptionWithJsonPath {
        if (targetNode == null) {
            throw new ExceptionWithJsonPath("this step does not have target node");
        }
        // Picks one child among several of the same nickname by its primary key.
        String nodeId = targetNode.getChildId(nickname, primaryKey);
        NodeInstance nodeIns = ctx.getNodeInstance(nodeId);
        if (nodeIns == null) {
            throw new ExceptionWithJsonPath(
                String.format(Locale.ENGLISH, "can't find node %s[%s]", nickname, primaryKey.toString()));
        }

        return FuncExecutor.getIntoDictWithoutFunc(nodeIns.getProperties(), path);
    }

    /**
     * Gives get_input the drafter whose inputs and data provider apply: this drafter once it is a
     * father, otherwise the parent that created it.
     */
    DrafterWorkflow getParentIfChild() {
        return asFather ? this : parent;
    }

    Map<String, Object> getDataProvider() {
        return dataProvider;
    }

    Object getOutputs() {
        return this.outputs;
    }

    DrafterWorkflowCtx getWorkflowContext() {
        return this.ctx;
    }

    DrafterStepGroup getStepByName(String stepName) {
        if (nameToStepGroup == null) {
            return null;
        } else {
            return nameToStepGroup.get(stepName);
        }
    }

    /**
     * False whenever the definition has no steps, and also before drafting has run.
     */
    boolean isValidStepName(String stepName) {
        return validStepNames != null && validStepNames.contains(stepName);
    }

    /**
     * False when the target's type has no decomposition or no node templates.
     */
    boolean isValidNickName(String nickname) {
        return validNickNames != null && validNickNames.contains(nickname);
    }
}
