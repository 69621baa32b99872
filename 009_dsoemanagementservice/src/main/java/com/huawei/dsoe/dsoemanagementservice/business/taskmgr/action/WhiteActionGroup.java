/*
 * White-list counterpart of the black-list group: it maps TaskTypes to actions over
 * BatchWhiteActionParameter, loaded by bean name from the Spring context when the single instance
 * is first requested. Only six task types are mapped at construction. A transition whose operation
 * is a terminated-inactive or workflow type therefore fails in getAction unless it is registered
 * later.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action;

import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.check.WhiteCheckAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.design.WhiteDesignAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.provision.WhiteProvisionAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.provisioninactive.WhiteProvisionInactiveAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.provisioninactivecommit.WhiteProvisionInactiveCommitAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.terminate.WhiteTerminateAction;
import com.huawei.dsoe.dsoemanagementservice.common.enums.TaskType;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;

import java.util.HashMap;
import java.util.Map;

public final class WhiteActionGroup implements IActionGroup<BatchWhiteActionParameter> {
    /**
     * Holds one action per TaskType; registerAction refuses to overwrite an entry.
     */
    private final Map<TaskType, IAction<BatchWhiteActionParameter>> actionGroup = new HashMap<>();

    /**
     * The Spring context must hold all six beans by the first getInstance call; a bean of another
     * type fails its cast with ClassCastException.
     */
    private WhiteActionGroup() {
        actionGroup.put(TaskType.CHECK, (WhiteCheckAction) SpringContextUtil.getBean("WhiteCheckAction"));
        // The design action is fetched under the bean name "WhiteDraftingAction".
        actionGroup.put(TaskType.DESIGN, (WhiteDesignAction) SpringContextUtil.getBean("WhiteDraftingAction"));
        actionGroup.put(TaskType.PROVISION, (WhiteProvisionAction) SpringContextUtil.getBean("WhiteProvisionAction"));
        actionGroup.put(
            TaskType.TERMINATE,
            (WhiteTerminateAction) SpringContextUtil.getBean("WhiteTerminateAction"));
        actionGroup.put(
            TaskType.PROVISION_INACTIVE,
            (WhiteProvisionInactiveAction) SpringContextUtil.getBean("WhiteProvisionInactiveAction"));
        actionGroup.put(
            TaskType.PROVISION_INACTIVE_COMMIT,
            (WhiteProvisionInactiveCommitAction) SpringContextUtil.getBean("WhiteProvisionInactiveCommitAction"));
    }

    public static WhiteActionGroup getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    public IAction<BatchWhiteActionParameter> getAction(TaskType taskType) {
        IAction<BatchWhiteActionParameter> action = actionGroup.get(taskType);
        // Unmapped types raise an unchecked IllegalArgumentException rather than a
        // ServiceException.
        if (action == null) {
            throw new IllegalArgumentException("TaskType invalid");
        }
        return action;
    }

    @Override
    public void registerAction(TaskType taskType, IAction<BatchWhiteActionParameter> action) {
        if (actionGroup.containsKey(taskType)) {
            throw new IllegalArgumentException("Exists TaskType:" + taskType);
        }
        actionGroup.put(taskType, action);
    }

    /**
     * Declared after getInstance uses it; its instance is still created only on first access.
     */
    private static class LazyHolder {
        private static final WhiteActionGroup INSTANCE = new WhiteActionGroup();
    }
}
