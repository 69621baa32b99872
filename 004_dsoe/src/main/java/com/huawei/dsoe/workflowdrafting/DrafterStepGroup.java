/*
 * Collects the child workflows drafted from one step template and turns them into a
 * StepInstanceGroup. The group carries the template's activities and its success and failure
 * handlers. It also holds one StepInstance per member that passed its filter, with the member's
 * id, target node id and inputs converted to JSON. Groups built from the same template object can
 * be merged, and a singleton group exposes its only member through getSingleStep.
 */
package com.huawei.dsoe.workflowdrafting;

import com.huawei.dsoe.function.FuncToJson;
import com.huawei.dsoe.metamodel.StepTemplate;
import com.huawei.dsoe.workflow.StepInstance;
import com.huawei.dsoe.workflow.StepInstanceGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DrafterStepGroup implements Iterable<DrafterWorkflow> {
    private final StepTemplate stepTpl;

    private final List<DrafterWorkflow> members = new ArrayList<>();

    private static final String DELEGATE = "delegate";

    private boolean singleton; // 一个步骤模板只生成一个步骤

    private String delegateName;

    DrafterStepGroup(StepTemplate stepTpl) {
        this.stepTpl = stepTpl;
    }

    void setSingleton(boolean singleton) {
        this.singleton = singleton;
    }

    String checkDelegateWorkflowName() {
        if (this.stepTpl != null && this.stepTpl.getActivities() != null) {
            for (Map<String, String> eachAct : this.stepTpl.getActivities()) {
                // delegateName is overwritten for every activity checked, so after a scan that
                // finds none it is null. If the activities are null, it keeps its earlier value.
                this.delegateName = eachAct.get(DELEGATE); // 取第一个定义了delegate的活动
                if (this.delegateName != null) {
                    return this.delegateName;
                }
            }
        }
        return null;
    }

    String getDelegateName() {
        return delegateName;
    }

    /**
     * 得到单个步骤，可能是针对多个节点实例的map操作步骤（包含多个步骤实例），也可能是单个节点实例的步骤，因此API只返回数量=1的步骤.
     */
    DrafterWorkflow getSingleStep() {
        if (this.singleton && this.members.size() == 1) {
            return this.members.get(0);
        }
        return null;
    }

    void add(DrafterWorkflow mem) {
        members.add(mem);
    }

    int size() {
        return members.size();
    }

    @Override
    public Iterator<DrafterWorkflow> iterator() {
        return members.iterator();
    }

    void merge(DrafterStepGroup other) {
        // Merging with itself, or with a group built from a different template object, does
        // nothing. The singleton flag is left unchanged, so a merged singleton with two members no
        // longer returns a single step.
        if (this == other || this.stepTpl != other.stepTpl) {
            return;
        }

        this.members.addAll(other.members);
    }

    StepInstanceGroup draftingResult() {
        StepInstanceGroup stepGroup = new StepInstanceGroup();
        stepGroup.setActivities(stepTpl.getActivities());
        stepGroup.setOnSuccess(stepTpl.getOnSuccess());
        stepGroup.setOnFailure(stepTpl.getOnFailure());

        List<StepInstance> stepInstances = new ArrayList<>(); // 内层流程步骤可以为空，例如全部过滤掉的情况
        stepGroup.setStepInstances(stepInstances);
        for (DrafterWorkflow drafterStep : this) {
            // Filtered members are skipped. If every member is filtered, an empty list is still
            // set rather than null.
            if (drafterStep.notPassFilter()) {
                continue;
            }

            StepInstance stepInstance = new StepInstance();
            stepInstances.add(stepInstance);
            stepInstance.setId(drafterStep.getId());
            stepInstance.setTargetNodeId(drafterStep.targetId);
            stepInstance.setInputs(FuncToJson.covertToJson(drafterStep.inputs));
        }

        return stepGroup;
    }
}
