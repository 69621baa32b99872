package com.huawei.dsoe.fulfillment.extensions.impl.delegator.apply;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.extensions.ExtensionMgr;
import com.huawei.dsoe.fulfillment.extensions.delegator.DelegateType;
import com.huawei.dsoe.fulfillment.extensions.delegator.TaskDelegation;
import com.huawei.dsoe.fulfillment.extensions.model.TaskGraphWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;

public final class DelegatorApply {
    private DelegatorApply() {
        super();
    }

    /**
     * apply all.
     * @param delegations delegation list.
     * @param graphWrapper taskGraph wrapper.
     * @param message common message.
     * @throws ServiceException ServiceException
     */
    public static void applyAll(List<TaskDelegation> delegations,
            TaskGraphWrapper graphWrapper, Message message) throws ServiceException {
        // Types are applied in a fixed order: INCLUDE, then ON_PARENT, then GROUP. Each step sees
        // the graph as the step before left it. Nothing runs for an empty list.
        if (CollectionUtils.isEmpty(delegations)) {
            return;
        }

        // 处理INCLUDE类型的实例
        applyByType(delegations, message, graphWrapper, DelegateType.INCLUDE);

        // 处理ON_PARENT类型的实例
        applyByType(delegations, message, graphWrapper, DelegateType.ON_PARENT);

        // 处理GROUP类型的实例
        applyByType(delegations, message, graphWrapper, DelegateType.GROUP);
    }

    /**
     * apply by type
     * @param delegations delegation list.
     * @param message common message.
     * @param graphWrapper taskGraph wrapper.
     * @param type delegate type.
     * @throws ServiceException ServiceException
     */
    public static void applyByType(List<TaskDelegation> delegations, Message message,
            TaskGraphWrapper graphWrapper, DelegateType type) throws ServiceException {

        // collect delegation by type
        List<TaskDelegation> subList = new ArrayList<>();
        // Keeps the input order of delegations of this type. A delegation with a null type never
        // matches a non-null type.
        for (TaskDelegation delegation : delegations) {
            if (Objects.equals(type, delegation.getType())) {
                subList.add(delegation);
            }
        }

        if (CollectionUtils.isEmpty(subList)) {
            return;
        }

        IDelegatorApply delegatorApply = getDelegatorApply(type);
        // With no provider for this type, its delegations are dropped without error.
        if (delegatorApply != null) {
            delegatorApply.apply(subList, graphWrapper, message);
        }
    }

    /**
     * get delegate apply impl by type
     * @param type delegate type
     * @return delegate apply
     */
    private static IDelegatorApply getDelegatorApply(DelegateType type) {
        // The first provider whose getSupportType equals the type wins. Any other provider for the
        // same type is never used.
        return ExtensionMgr.getExtension(IDelegatorApply.class,
                ext -> Objects.equals(type, ext.getSupportType()));
    }
}
