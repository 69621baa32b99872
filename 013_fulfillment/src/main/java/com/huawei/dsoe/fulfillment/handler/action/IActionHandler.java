/*
 * Defines the contract for running an action's template steps against a work order, shared
 * parameters and a workflow node, plus a separate single-template check.
 */
package com.huawei.dsoe.fulfillment.handler.action;

import com.huawei.bsp.as.util.Pair;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.MessageCtrlParam;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.respkg.model.ActionTemplate;

import java.util.List;
import java.util.Map;

/**
 * Action处理接口
 */
public interface IActionHandler {
    
    /**
     * 按步骤执行Action模板
     *
     * @param ctrlParam 工单控制信息
     * @param actionTemplates Action执行模板列表
     * @param paras 工作流基本参数，以及用户解析Action的参数
     * @param taskNode 工作流节点
     * @return Action执行结果
     * @throws ServiceException 执行失败
     */
    ActionResult execActionTemplates(MessageCtrlParam ctrlParam, List<ActionTemplate> actionTemplates,
        Map<String, Object> paras, TaskNode taskNode) throws ServiceException;
    
    /**
     * Runs one template's check through the executor for its type and returns that executor's
     * Integer and ServiceException pair; in ActionHandler, failures here are thrown rather than
     * folded into a result.
     */
    Pair<Integer, ServiceException> execCheckActionTemplate(MessageCtrlParam ctrlParam,
        ActionTemplate actionTemplate, Map<String, Object> paras, TaskNode taskNode) throws ServiceException;
    
}
