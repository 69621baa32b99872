package com.huawei.dsoe.fulfillment.handler.interf;

import com.huawei.bsp.as.util.Pair;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.MessageCtrlParam;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.respkg.model.ActionTemplate;

import java.util.Map;

/**
 * Runs one action template for a task node, reading inputs from and writing results to the shared
 * paras map. The check variant returns a status/exception pair where the plain variant returns
 * nothing.
 */
public interface IActionExecutor {

    /**
     * 执行action模板
     * @param ctrlParam 控制参数
     * @param actionTemplate action模板
     * @param paras 上下文参数
     * @param taskNode 操作节点信息
     */
    void execActionTemplate(MessageCtrlParam ctrlParam, ActionTemplate actionTemplate,
                                    Map<String, Object> paras, TaskNode taskNode) throws ServiceException;

    /**
     * 执行action模板
     * @param ctrlParam 控制参数
     * @param actionTemplate action模板
     * @param paras 上下文参数
     * @param taskNode 操作节点信息
     * @return Pair<Integer, ServiceException>
     */
    Pair<Integer, ServiceException> execCheckActionTemplate(MessageCtrlParam ctrlParam, ActionTemplate actionTemplate, Map<String, Object> paras,
                                                            TaskNode taskNode) throws ServiceException;
}
