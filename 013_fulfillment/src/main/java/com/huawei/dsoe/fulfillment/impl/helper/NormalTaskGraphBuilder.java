/*
 * Validates a TaskInfo and computes its task graph. It builds a TaskImplContext that carries the
 * job type, a copy of the parent's fulfillment impl and, optionally, predefined node actions, then
 * delegates the graph itself to TaskExecPlanCalculator.processFulfillment. The class is a static
 * utility with a private constructor.
 */
package com.huawei.dsoe.fulfillment.impl.helper;

import com.google.common.graph.MutableGraph;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.business.TaskExecPlanCalculator;
import com.huawei.dsoe.fulfillment.common.log.LogHelper;
import com.huawei.dsoe.fulfillment.common.util.DeepCopyOper;
import com.huawei.dsoe.fulfillment.impl.TaskImplContext;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.ActionEnum;
import com.huawei.dsoe.plan.model.ToscaNodeAction;

import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NormalTaskGraphBuilder {
  private static final Logger LOGGER = LoggerFactory.getLogger(NormalTaskGraphBuilder.class);

  private NormalTaskGraphBuilder() {}

  /**
   * 构建开飞图节点
   *
   * @param taskInfo 开飞信息参数
   * @param jobType 开飞任务类型
   * @param preDefinedAction 预定义的开飞节点的execution的动作类型(add/udpate/delete)
   * @return 解析出来的开飞任务节点列表
   * @throws ServiceException 执行异常
   */
  public static MutableGraph<TaskNode> build(
      TaskInfo taskInfo, TaskJobType jobType, Map<String, ToscaNodeAction> preDefinedAction)
      throws ServiceException {
    // Validation runs first, so an incomplete MODIFY request fails before any context is built or
    // any copy is made.
    checkTaskInfo(taskInfo);
    TaskImplContext implContext = buildTaskImplContext(taskInfo, jobType);

    // A null map leaves the context's predefined actions untouched; the two-argument overload
    // always passes null.
    if (Objects.nonNull(preDefinedAction)) {
      implContext.setPreDefinedAction(preDefinedAction);
    }
    return new TaskExecPlanCalculator(implContext, taskInfo).processFulfillment();
  }

  public static MutableGraph<TaskNode> build(TaskInfo taskInfo, TaskJobType jobType)
      throws ServiceException {
    return build(taskInfo, jobType, null);
  }

  private static void checkTaskInfo(TaskInfo taskInfo) throws ServiceException {
    // Only MODIFY is checked; other actions pass even when both impl infos are null.
    final ActionEnum action = taskInfo.getAction();

    ImplInfo prevImplInfo = taskInfo.getPrevImplInfo();
    ImplInfo currImplInfo = taskInfo.getCurrImplInfo();

    // modify时，prevImplInfo,currImplInfo 不可为空
    if (ActionEnum.MODIFY.equals(action)
        && (isImplInfoNull(prevImplInfo) || isImplInfoNull(currImplInfo))) {
      LOGGER.error(
          "Modify task, both prevImplInfo and currImplInfo can't be null!" + "{}",
          LogHelper.log(taskInfo));
      throw new InnerServiceException(
          "fulfillment.inner_process.failed",
          new String[] {"both prevImplInfo and currImplInfo can't be null"});
    }
  }

  private static TaskImplContext buildTaskImplContext(TaskInfo taskInfo, TaskJobType jobType) {
    // The parent's fulfillment impl goes through DeepCopyOper.deepCopy rather than being handed
    // over directly; with no parent impl info the context gets null.
    ServiceImplExt taskContext =
        taskInfo.getParentImplInfo() != null
            ? DeepCopyOper.deepCopy(taskInfo.getParentImplInfo().getFulfillmentImpl())
            : null;

    return new TaskImplContext(taskInfo, jobType, taskContext);
  }

  /**
   * An impl info counts as missing when it is null or has no drafting impl. For example, a MODIFY
   * whose currImplInfo exists but returns null from getDraftingImpl() is rejected.
   */
  private static boolean isImplInfoNull(ImplInfo implInfo) {
    return Objects.isNull(implInfo) || Objects.isNull(implInfo.getDraftingImpl());
  }
}
