/*
 * Runs fulfillment jobs for a service request. It turns a TaskInfo into a task graph with
 * NormalTaskGraphBuilder and hands that graph to TaskExecutorHelperV2.deployTaskGraph, which
 * executes it and returns an ImplResult. If the finished result is not a success, the work plan is
 * logged. execRepair does the same with predefined node actions and marks every UPDATE node to
 * reprocess its changed properties. calcBusinessWorkPlan builds the same kind of graph but only
 * computes a work plan from it, without executing anything.
 */
package com.huawei.dsoe.fulfillment.impl.helper;

import com.google.common.graph.MutableGraph;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.business.workplan.WorkPlanCalculationService;
import com.huawei.dsoe.fulfillment.common.log.LogHelper;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.innermodel.api.CalcWorkPlanReq;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.api.WorkPlan;
import com.huawei.dsoe.innermodel.enums.ActionEnum;
import com.huawei.dsoe.plan.model.ToscaNodeAction;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DSOEFulfillmentExecutorV2 {
  private static final Logger LOGGER = LoggerFactory.getLogger(DSOEFulfillmentExecutorV2.class);

  @Autowired private WorkPlanCalculationService workPlanCalculationService;

  @Autowired private TaskExecutorHelperV2 taskExecutorHelper;

  /** do fulfillment job */
  public ImplResult doJob(final TaskInfo taskInfo, final TaskJobType jobType)
      throws ServiceException {
    // srId is the string LogHelper.log returns for taskInfo; it only tags the begin, end and
    // failure log lines.
    final String srId = LogHelper.log(taskInfo);
    LOGGER.warn("Do {} job {} begin.", jobType.name(), srId);

    // 构建任务图
    MutableGraph<TaskNode> graph = NormalTaskGraphBuilder.build(taskInfo, jobType);

    // 执行解析出来的任务
    LOGGER.warn("Deploy task graph start.");
    // deployTaskGraph throws only for a null graph or for function-parse errors; failures during
    // execution come back inside implResult instead of as exceptions.
    ImplResult implResult = taskExecutorHelper.deployTaskGraph(taskInfo, jobType, graph);

    LOGGER.warn("Do {} job {} end.", jobType.name(), srId);
    // Runs after the end log so a failed job's work plan is written right after the job is
    // reported done.
    logFulfillImplAndWorkPlanOnFail(srId, implResult);
    return implResult;
  }

  /** do repair job */
  public ImplResult execRepair(
      final TaskInfo taskInfo, Map<String, ToscaNodeAction> preDefinedAction)
      throws ServiceException {
    final String srId = LogHelper.log(taskInfo);
    LOGGER.warn("start exec repair.{}", srId);

    // Repair always runs as a NORMAL job; if preDefinedAction is null the builder leaves the
    // context's predefined actions unset.
    MutableGraph<TaskNode> graph =
        NormalTaskGraphBuilder.build(taskInfo, TaskJobType.NORMAL, preDefinedAction);
    // The flag has to be set on the graph's nodes before deployTaskGraph, because execution reads
    // each node while the graph is deployed.
    for (TaskNode taskNode : graph.nodes()) {
      if (TaskActionType.UPDATE == taskNode.getActionType()) {
        // 全部重新执行update，如果有postOpt，不走增量属性比较
        taskNode.setPostProcChangedProps(true);
      }
    }
    LOGGER.warn("start to deploy taskGraph");
    ImplResult implResult = taskExecutorHelper.deployTaskGraph(taskInfo, TaskJobType.NORMAL, graph);
    logFulfillImplAndWorkPlanOnFail(srId, implResult);
    return implResult;
  }

  /**
   * Builds a minimal TaskInfo that holds only the action and the previous and current impl infos.
   * With no parent impl info, the builder's context gets a null parent fulfillment impl. The
   * action is mapped by enum name, so valueOf throws IllegalArgumentException when the request's
   * action name has no ActionEnum constant.
   */
  public WorkPlan calcBusinessWorkPlan(CalcWorkPlanReq calcWorkPlanReq) throws ServiceException {
    TaskInfo taskInfo = new TaskInfo();
    taskInfo.setAction(ActionEnum.valueOf(calcWorkPlanReq.getAction().name()));
    taskInfo.setPrevImplInfo(calcWorkPlanReq.getPrevImplInfo());
    taskInfo.setCurrImplInfo(calcWorkPlanReq.getCurrImplInfo());
    MutableGraph<TaskNode> taskNodeGraph = NormalTaskGraphBuilder.build(taskInfo, TaskJobType.NORMAL);
    return workPlanCalculationService.calcWorkPlan(taskNodeGraph);
  }

  /**
   * records the workplan to log when the fulfillment finished without success
   *
   * @param result fulfillment result
   */
  private void logFulfillImplAndWorkPlanOnFail(String srvID, ImplResult result) {
    // Logs only when all three hold. Example: isFinished "TRUE" with a failing HTTP code logs.
    // isFinished null gives false from parseBoolean, so nothing is logged.
    if (result != null
        && Boolean.parseBoolean(result.getIsFinished())
        && !HttpCode.isSucess(result.getResultHTTPCode())) {
      // A failed result without impl info gets a warning only, since there is no work plan to
      // print.
      if (result.getImplInfo() == null) {
        LOGGER.warn("{}, result has no implInfo.", srvID);
        return;
      }
      // Only IllegalArgumentException is caught here, so a failure of that kind while logging does
      // not replace the result that the caller returns.
      try {
        String implID = result.getImplInfo().getId();
        WorkPlan workPlan = result.getImplInfo().getWorkPlan();
        if (workPlan != null) {
          LOGGER.error("srvID:{},implID:{},<workPlan>: {}.", srvID, implID, JsonUtil.toJson(workPlan));
        }
      } catch (IllegalArgumentException e) {
        LOGGER.error("getFulfillImplAndWorkPlan error.", e);
      }
    }
  }
}
