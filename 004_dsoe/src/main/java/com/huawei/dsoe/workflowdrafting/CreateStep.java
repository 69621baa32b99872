/*
 * Builds the drafted step groups of a parent workflow from its step templates. Each template picks
 * its targets in one of three ways: a target nickname resolved against the parent's node, a target
 * function evaluated to one node id or a list of ids, or, with neither, a single child with a null
 * target id. Every chosen target becomes a child workflow of the parent with the template's inputs
 * and filter. Templates whose targets cannot be resolved are left out of the result.
 */
package com.huawei.dsoe.workflowdrafting;

import com.huawei.dsoe.function.ExceptionTermExecute;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.metamodel.StepTemplate;
import com.huawei.dsoe.util.ListUtil;
import com.huawei.dsoe.util.ScriptExecuteException;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CreateStep {
    private static final Logger LOGGER = LoggerFactory.getLogger(CreateStep.class);

    private CreateStep() {
    }

    /**
     * 根据步骤模板和父流程，以单个节点识别号或者列表的形式创建步骤实例（可执行，可过滤步骤）.
     * @param parent 从父流程发起草拟
     * @param stepTpls 步骤模板
     * @return 步骤实例
     * @throws ScriptExecuteException 脚本执行异常
     */
    static Map<String, DrafterStepGroup> createStepGroups(DrafterWorkflow parent,
                                                                 Map<String, StepTemplate> stepTpls)
            throws ScriptExecuteException {
        // A null template map yields null rather than an empty map.
        if (stepTpls == null) {
            return null;
        }

        Map<String, DrafterStepGroup> nameToStepGroup = new HashMap<>();
        for (StepTemplate stepTpl : stepTpls.values()) {
            // Both locator entries are pushed before each template and popped after it, so errors
            // carry the path steps/<stepName>.
            parent.pushLocator("steps");
            parent.pushLocator(stepTpl.getStepName());
            DrafterStepGroup dsg;
            if (stepTpl.getTarget() != null) {
                dsg = createStepGroupByNickname(parent, stepTpl);
            } else {
                if (stepTpl.getTargetFunction().isEmpty()) {
                    dsg = makeGroup(parent, stepTpl, (String) null);
                } else {
                    dsg = createStepByFunction(parent, stepTpl);
                }
            }
            parent.popLocator();
            parent.popLocator();

            if (dsg != null) {
                // Entries are keyed by step name. A group that came back null leaves no entry, and
                // a later template with the same name replaces an earlier one.
                nameToStepGroup.put(stepTpl.getStepName(), dsg);
            }
        }

        return nameToStepGroup;
    }

    /**
     * 创建一个步骤，设置输入和过滤，并放在步骤组中.
     * @param parent 父流程
     * @param stepTpl 步骤模板
     * @param targetId 目标id
     * @return 步骤组
     */
    private static DrafterStepGroup makeGroup(DrafterWorkflow parent, StepTemplate stepTpl, String targetId) {
        DrafterStepGroup dsg = new DrafterStepGroup(stepTpl);
        // Only groups built for a single target id are marked singleton, which lets getSingleStep
        // return this child.
        dsg.setSingleton(true);

        DrafterWorkflow child = parent.createChild(targetId);
        child.inputs = stepTpl.getInputs().copy();
        child.filter = stepTpl.getFilter().copy();
        dsg.add(child);

        return dsg;
    }

    /**
     * Builds one child per id in list order without the singleton flag. Even a one-element list
     * therefore yields a group whose getSingleStep returns null, and an empty list yields an empty
     * group.
     */
    private static DrafterStepGroup makeGroup(DrafterWorkflow parent, StepTemplate stepTpl, List<String> targetIds) {
        DrafterStepGroup dsg = new DrafterStepGroup(stepTpl);

        for (String eachTarget : targetIds) {
            DrafterWorkflow child = parent.createChild(eachTarget);
            child.inputs = stepTpl.getInputs().copy();
            child.filter = stepTpl.getFilter().copy();
            dsg.add(child);
        }

        return dsg;
    }

    private static DrafterStepGroup createStepGroupByNickname(DrafterWorkflow parent, StepTemplate stepTpl) {
        // The literal nickname PARENT makes the step run on the parent's own target id.
        if ("PARENT".equals(stepTpl.getTarget())) {
            return makeGroup(parent, stepTpl, parent.targetId);
        }

        // A single child id is tried before a list, so a nickname that resolves to one child
        // produces a singleton group.
        String oneTargetId = parent.targetNode.getChildId(stepTpl.getTarget());
        if (oneTargetId != null) {
            return makeGroup(parent, stepTpl, oneTargetId);
        }

        List<String> multiTargetId = parent.targetNode.listChildrenId(stepTpl.getTarget());
        if (multiTargetId != null) {
            return makeGroup(parent, stepTpl, multiTargetId);
        }

        // An unresolved nickname is reported only when it is not a valid nickname. A valid one
        // that matches no children drops the step without an error.
        if (!parent.isValidNickName(stepTpl.getTarget())) {
            parent.reportError("target", String.format(Locale.ENGLISH, "%s is not defined", stepTpl.getTarget()));
        }
        return null;
    }

    private static DrafterStepGroup createStepByFunction(DrafterWorkflow parent, StepTemplate stepTpl)
            throws ScriptExecuteException {
        Object result;
        try {
            parent.pushLocator("target");
            Object needExecute = stepTpl.getTargetFunction().copy();
            result = FuncExecutor.execFromRoot(parent, parent, needExecute);
        } catch (ExceptionTermExecute err) {
            // A terminated evaluation is logged and yields null, so the step is omitted instead of
            // failing the whole drafting.
            LOGGER.error("create step by function failed", err);
            return null;
        } finally {
            parent.popLocator();
        }
        // A String result targets one node and gives a singleton group, and a list of strings
        // gives a multi-member group. Anything else, for example a number, is reported.
        if (result instanceof String) {
            return makeGroup(parent, stepTpl, (String) result);
        }
        List<String> strList = ListUtil.checkListOfString(result);
        if (strList != null) {
            return makeGroup(parent, stepTpl, strList);
        }
        parent.reportError("need list of identify of node instances");
        return null;
    }
}
