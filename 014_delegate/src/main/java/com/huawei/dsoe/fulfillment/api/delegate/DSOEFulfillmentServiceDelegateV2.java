package com.huawei.dsoe.fulfillment.api.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.CalcWorkPlanReq;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.api.WorkPlan;
import com.huawei.dsoe.plan.model.ToscaNodeAction;

import java.util.List;
import java.util.Map;

/**
 * 交付服务接口
 * 
 */
public interface DSOEFulfillmentServiceDelegateV2 {

    /**
     * 根据计算任务工作各种条件计算工作计划
     * 
     * 
     * @param workPlanParam
     *            工作计划条件
     * @return 工作计划
     * @throws ServiceException
     *             业务异常
     */
    public WorkPlan calcBusinessWorkPlan(CalcWorkPlanReq workPlanParam) throws ServiceException;

    /**
     * 创建任务
     *
     * @param taskInfo
     *            任务详细信息
     * @return 任务执行结果
     */
    ImplResult createTask(TaskInfo taskInfo);

    /**
     * 重试任务
     * 
     *
     * @param taskInfo
     *            任务详细信息
     * @return 任务执行结果
     */
    ImplResult retryTask(TaskInfo taskInfo);

    /**
     * 回滚任务
     * 
     *
     * @param taskInfo
     *            任务详细信息
     * @return 任务执行结果
     */
    ImplResult rollbackTask(TaskInfo taskInfo);

    /**
     * 继续挂起的任务
     * 
     *
     * @param taskInfo
     *            任务详细信息
     * @return 任务执行结果
     */
    ImplResult resumePendingTask(TaskInfo taskInfo);

    /**
     * 刷新实例
     * 
     *
     * @param instance
     *            实例详细信息
     * @param nodeInstances
     *            节点实例
     * @throws ServiceException 
     */
    public void refreshActualImpl(ImplInfo instance, Map<String, NodeInstance> nodeInstances) throws ServiceException;

    /**
     * 修复任务
     * 
     *
     * @param taskInfo
     *            任务详细信息
     * @param nodeActions
     *            节点动作
     * @return 任务执行结果
     * @throws ServiceException
     */
    ImplResult repair(TaskInfo taskInfo, Map<String, ToscaNodeAction> nodeActions) throws ServiceException;
    
    /**
     * 比较ServiceImpl的替换和新增属性
     * 
     *
     * @param svcImplExtOld
     *            原实例扩展信息
     * @param svcImplExt
     *            新实例扩展信息
     * @return Map<String, List<String>>
     */
    public Map<String, List<String>> compareServiceImplExtChange(ServiceImplExt svcImplExtOld,ServiceImplExt svcImplExt);

}
