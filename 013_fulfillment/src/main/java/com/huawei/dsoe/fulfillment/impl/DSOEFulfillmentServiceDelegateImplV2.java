/*
 * Serves as the entry point for task operations on service fulfilment. Create, retry, rollback and
 * resume-pending each log the task's id, hand the task to DSOEFulfillmentExecutorV2 with a
 * TaskJobType, and copy the task's extend context onto the result. Create is the exception: a
 * WORKFLOW action goes to DSOEWorkflowExecutor instead. Those four methods catch every exception
 * and return a finished failure result with HTTP code 500, so callers never see the exception.
 * Repair, work-plan calculation, refresh and tree comparison have no such catch and let their
 * exceptions reach the caller.
 */
package com.huawei.dsoe.fulfillment.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.fulfillment.api.delegate.DSOEFulfillmentServiceDelegateV2;
import com.huawei.dsoe.fulfillment.business.refresh.ImplRefreshService;
import com.huawei.dsoe.fulfillment.common.compare.ServiceImplExtCompare;
import com.huawei.dsoe.fulfillment.common.log.LogHelper;
import com.huawei.dsoe.fulfillment.common.template.ExceptionTranslateHelper;
import com.huawei.dsoe.fulfillment.impl.helper.DSOEFulfillmentExecutorV2;
import com.huawei.dsoe.fulfillment.impl.helper.DSOEWorkflowExecutor;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.CalcWorkPlanReq;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.api.WorkPlan;
import com.huawei.dsoe.innermodel.enums.ActionEnum;
import com.huawei.dsoe.plan.model.ToscaNodeAction;
import com.huawei.netmatrix.unicbb.exception.util.ExceptionUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * DSOE Fulfillment Service delegate
 */
@Component
public class DSOEFulfillmentServiceDelegateImplV2 implements DSOEFulfillmentServiceDelegateV2
{
    /**
     * LOGGER
     */
    private final static Logger LOGGER = LoggerFactory.getLogger(DSOEFulfillmentServiceDelegateImplV2.class);

    /**
     * Runs the NORMAL, RETRY, ROLLBACK and RESUME_PENDING jobs, and also repair and work-plan
     * calculation.
     */
    @Autowired
    private DSOEFulfillmentExecutorV2 executor;

    /**
     * Used only by createTask, and only when the task's action is WORKFLOW.
     */
    @Autowired
    private DSOEWorkflowExecutor workflowExecutor;

    /**
     * <p/>Title: createTask</p>
     * Description: <br> Create SR Task<br>
     *
     * @param taskInfo TaskInfo
     * @return ImplResult
     */
    @Override
    public ImplResult createTask(TaskInfo taskInfo)
    {
        // The string returned by LogHelper tags the start and end log lines, so both lines of one
        // task can be matched.
        String srId = LogHelper.log(taskInfo);
        LOGGER.warn("createTask start.{}.", srId);

        try
        {
            ImplResult implResult;
            // Any other action goes to the normal job path, and so does a null action, because
            // WORKFLOW.equals(null) is false.
            if (ActionEnum.WORKFLOW.equals(taskInfo.getAction()))
            {
                implResult = this.workflowExecutor.execWorkflow(taskInfo);
            }
            else
            {
                implResult = this.executor.doJob(taskInfo, TaskJobType.NORMAL);
            }
            // Gives the caller back the extend context it sent; if the executor returned null, the
            // NullPointerException here is caught below and becomes a failure result.
            implResult.setDsoeExtendContext(taskInfo.getDsoeExtendContext());
            LOGGER.warn("createTask end.{}", srId);
            return implResult;
        }
        catch (Exception e)
        {
            // Turns every failure into a result object instead of an exception, using the message
            // from ExceptionTranslateHelper.
            LOGGER.error("createTask failed. {}", ExceptionUtil.getCallStack(e));
            return constructImplResult(ExceptionTranslateHelper.getErrorInfo(e));
        }
    }

    /**
     * <p/>Title: retryTask</p>
     * Description: <br> Retry SR Task<br>
     *
     * @param taskInfo TaskInfo
     * @return ImplResult
     */
    @Override
    public ImplResult retryTask(TaskInfo taskInfo)
    {
        String srId = LogHelper.log(taskInfo);
        LOGGER.warn("retryTask start.{}", srId);

        try
        {
            // The input is checked before the executor runs; a bad retry request returns a 500
            // result without doing any work.
            String inputError = this.checkRetryTaskInfo(taskInfo);
            if (inputError != null)
            {
                LOGGER.error(inputError);
                return constructImplResult(inputError);
            }
            ImplResult implResult = this.executor.doJob(taskInfo, TaskJobType.RETRY);
            implResult.setDsoeExtendContext(taskInfo.getDsoeExtendContext());
            LOGGER.warn("retryTask end.{}", srId);
            return implResult;
        }
        catch (Exception e)
        {
            LOGGER.error("retryTask failed. {}", ExceptionUtil.getCallStack(e));
            return constructImplResult(ExceptionTranslateHelper.getErrorInfo(e));
        }
    }

    /**
     * <p/>Title: checkRetryTaskInfo </p>
     *
     * @param taskInfo TaskInfo
     * @return String
     */
    private String checkRetryTaskInfo(TaskInfo taskInfo)
    {
        // Returns null when the input is valid and an error message otherwise. A missing current
        // ImplInfo, a missing fulfilment tree or null nodes all give the same message, but an
        // empty non-null node collection passes.
        String errorMsg = null;

        ImplInfo currImpl = taskInfo.getCurrImplInfo();
        ServiceImplExt semiFulfill = currImpl == null ? null : currImpl.getFulfillmentImpl();
        if (semiFulfill == null || semiFulfill.getNodes() == null)
        {
            // retry task must input : semi fulfill tree
            errorMsg = "retryTask wrong input : must provide semi fulfill tree.";
        }

        return errorMsg;
    }

    /**
     * <p/>Title: rollbackTask</p>
     * Description: <br> Rollback SR Task<br>
     *
     * @param taskInfo TaskInfo
     * @return ImplResult
     */
    @Override
    public ImplResult rollbackTask(TaskInfo taskInfo)
    {
        String srId = LogHelper.log(taskInfo);
        LOGGER.warn("rollbackTask start.{}", srId);

        try
        {
            ImplResult implResult = this.executor.doJob(taskInfo, TaskJobType.ROLLBACK);
            implResult.setDsoeExtendContext(taskInfo.getDsoeExtendContext());
            LOGGER.warn("rollbackTask end.{}", srId);
            return implResult;
        }
        catch (Exception e)
        {
            LOGGER.error("rollbackTask failed. {}", ExceptionUtil.getCallStack(e));
            return constructImplResult(ExceptionTranslateHelper.getErrorInfo(e));
        }
    }

    /**
     * <p/>Title: resumePendingTask</p>
     * Description: <br> Resume Pending SR Task<br>
     *
     * @param taskInfo TaskInfo
     * @return ImplResult
     */
    @Override
    public ImplResult resumePendingTask(TaskInfo taskInfo)
    {
        String srId = LogHelper.log(taskInfo);
        LOGGER.warn("resumePendingTask start.{}", srId);

        try
        {
            ImplResult implResult = this.executor.doJob(taskInfo, TaskJobType.RESUME_PENDING);
            implResult.setDsoeExtendContext(taskInfo.getDsoeExtendContext());
            LOGGER.warn("resumePendingTask end.{}", srId);
            return implResult;
        }
        catch (Exception e)
        {
            LOGGER.error("resumePendingTask failed. {}", ExceptionUtil.getCallStack(e));
            return constructImplResult(ExceptionTranslateHelper.getErrorInfo(e));
        }
    }

    /**
     * <p/>Title: refreshActualImpl</p>
     * Description: <br> Refresh resource in impl's actualImpl<br>
     *
     * @param implInfo   ImplInfo
     * @param changeNodes Map
     */
    @Override
    public void refreshActualImpl(ImplInfo implInfo, Map<String, NodeInstance> changeNodes)
            throws ServiceException
    {
        LOGGER.warn("refreshActualImpl start : {}", LogHelper.log(implInfo));

        // A null or empty change map returns at once, and ImplRefreshService is never looked up.
        if (MapUtils.isEmpty(changeNodes))
        {
            // no changed, no refresh
            return;
        }

        // The refresh service is fetched from the Spring context on each call rather than
        // injected, and its ServiceException reaches the caller.
        SpringContextUtil.getBean(ImplRefreshService.class)
                .refreshActualImpl(implInfo, changeNodes);
    }

    /**
     * Unlike the other task methods, repair has no catch, so a failure in execRepair, or a null
     * result, reaches the caller as an exception.
     */
    @Override
    public ImplResult repair(TaskInfo taskInfo, Map<String,
            ToscaNodeAction> preDefinedAction) throws ServiceException
    {
        String srId = LogHelper.log(taskInfo);
        LOGGER.warn("repairTask start.{}", srId);

        ImplResult implResult = this.executor.execRepair(taskInfo, preDefinedAction);
        implResult.setDsoeExtendContext(taskInfo.getDsoeExtendContext());
        LOGGER.warn("repairTask end.{}", srId);
        return implResult;
    }

    /**
     * 计算业务工作计划
     * @param calcWorkPlanReq CalcWorkPlanReq
     * @return WorkPlan
     * @throws ServiceException
     */
    public WorkPlan calcBusinessWorkPlan(CalcWorkPlanReq calcWorkPlanReq) throws ServiceException
    {
        // Plain delegation with no logging or error conversion; exceptions reach the caller.
        return this.executor.calcBusinessWorkPlan(calcWorkPlanReq);
    }

    /**
     * <p/>Title: constructImplResult</p>
     * Description: <br> construct result<br>
     *
     * @param errorInfo errorInfo
     * @return ImplResult
     */
    private ImplResult constructImplResult(String errorInfo)
    {
        // Builds the one failure shape shared by every catch block and by retry validation:
        // finished is set to the string "true", progress to 0, no progress info, HTTP code 500.
        ImplResult result = new ImplResult();
        result.setIsFinished(Boolean.TRUE.toString());
        result.setErrorInfo(errorInfo);
        result.setProgress(0);
        result.setProgressInfo(null);
        result.setResultHTTPCode(500);
        return result;
    }

    /**
     * 接口入参里的ServiceImplExt两个树结构的差异对比
     *
     * @param firstServiceImplExt  ServiceImplExt
     * @param secondServiceImplExt ServiceImplExt
     * @return Map
     */
    public Map<String, List<String>> compareServiceImplExtChange(ServiceImplExt firstServiceImplExt,
                                                                 ServiceImplExt secondServiceImplExt)
    {
        // Builds a new comparator for each call, so no state carries from one comparison to the
        // next.
        ServiceImplExtCompare serviceImplExtCompare = new ServiceImplExtCompare();
        return serviceImplExtCompare.compare(firstServiceImplExt, secondServiceImplExt);
    }
}
