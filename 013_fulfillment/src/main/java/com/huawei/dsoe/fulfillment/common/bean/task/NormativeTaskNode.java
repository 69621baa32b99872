/*
 * Plain task node that adds nothing to TaskNode, built either around a ToscaNode or with no
 * arguments.
 */
package com.huawei.dsoe.fulfillment.common.bean.task;

import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.ToscaNode;

/**
 * 标准任务节点
 *
 */
public class NormativeTaskNode extends TaskNode {

    public NormativeTaskNode(ToscaNode toscaNode) {
        super(toscaNode);
    }

    public NormativeTaskNode() {
    }
}
