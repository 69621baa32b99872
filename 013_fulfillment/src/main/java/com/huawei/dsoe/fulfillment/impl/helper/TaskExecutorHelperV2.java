/*
 * Executes a normal-fulfillment task graph. It resolves internal functions on every node, wraps
 * the graph in a Message with an attribute processor, and then, in order, pre-processes each node,
 * prunes ignored resource allocations, runs the optional graph extension hook and calls
 * NormalTaskExecutionService. Any Throwable during dispatch is caught and turned into a STOPPED
 * message state. The exception is a ROLLBACK job hitting one of two error ids, which is treated as
 * success with all node errors cleared. Only a null graph or function-parse errors are thrown to
 * the caller.
 */
package com.huawei.dsoe.fulfillment.impl.helper;

import com.google.common.graph.MutableGraph;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.business.execution.NormalTaskExecutionService;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.log.LogHelper;
import com.huawei.dsoe.fulfillment.common.template.ExceptionTranslateHelper;
import com.huawei.dsoe.fulfillment.common.util.TaskContextMgr;
import com.huawei.dsoe.fulfillment.extensions.ExtensionMgr;
import com.huawei.dsoe.fulfillment.extensions.ITaskGraphProcess;
import com.huawei.dsoe.fulfillment.extensions.impl.delegator.TaskDelegatorUtil;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;
import com.huawei.dsoe.fulfillment.tosca.framework.TaskDeepProcessor;
import com.huawei.dsoe.fulfillment.tosca.framework.TaskIncludesIgnoreProcessor;
import com.huawei.dsoe.fulfillment.tosca.framework.TaskNodeAttributeProcessor;
import com.huawei.dsoe.fulfillment.tosca.parser.FulfillFuncParser;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.StatusEnum;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 任务图执行 */
@Service
public class TaskExecutorHelperV2 {

  private static final Logger LOGGER = LoggerFactory.getLogger(TaskExecutorHelperV2.class);
  @Autowired private NormalTaskExecutionService normalTaskExecutionServiceV2;

  /** deploy task graph */
  public ImplResult deployTaskGraph(
      TaskInfo taskInfo, TaskJobType jobType, MutableGraph<TaskNode> graph)
      throws InnerServiceException {
    // A null graph is rejected before any function parsing or message creation.
    if (null == graph) {
      LOGGER.error("graph is null. {}", jobType);
      throw new InnerServiceException(
          "fulfillment.inner_process.failed", new String[] {"task graph is null"});
    }
    // 参数解析
    parseInternalFunctions(graph);
    Message message = new Message(taskInfo, jobType, graph);
    message.setAttributeProcessor(new TaskNodeAttributeProcessor(graph));
    return dispatchNormal(message);
  }

  // 开局调用
  private ImplResult dispatchNormal(final Message message) {
    final String srId = LogHelper.log(message);
    LOGGER.warn("doTask start. {}", srId);
    try {
      // PROCESSING is set first and is overwritten by updateTaskStatusWhenException if any later
      // step throws.
      message.setTaskState(StatusEnum.PROCESSING);
      // The same node set from the graph is passed to every step below, so per-node changes from
      // one step are seen by the next.
      final Set<TaskNode> nodesInGraph = message.getGraph().nodes();
      // The first node that fails pre-processing stops the loop and jumps to the catch block
      // below.
      preExecuteTasks(nodesInGraph, message);
      // 剔除不需要执行的top2bottom资源分配调用
      TaskIncludesIgnoreProcessor.ignoreTop2BottomResourceAllocate(nodesInGraph, message);
      // The check runs after pruning and again after the extension hook, so whatever the extension
      // leaves on the nodes is checked before execution.
      TaskDelegatorUtil.checkTempException(nodesInGraph);
      // 发起开局前执行扩展
      final ITaskGraphProcess extension = ExtensionMgr.getExtension(ITaskGraphProcess.class);
      if (extension != null) {
        extension.beforeExecute(message);
      }

      TaskDelegatorUtil.checkTempException(nodesInGraph);
      normalTaskExecutionServiceV2.executeTasks(message);
    } catch (Throwable ex) {
      updateTaskStatusWhenException(message, ex);
    }
    LOGGER.warn("doTask end. {}", srId);
    return normalTaskExecutionServiceV2.generateImplResult(message);
  }

  private void updateTaskStatusWhenException(Message message, Throwable exception) {

    // The two branches leave the message in opposite states: FINISHED with an empty error message,
    // or STOPPED with translated error info.
    if (allowRollbackSuccess(message.getJobType(), exception)) {
      // rollback时，忽略允许的异常，视为执行成功
      LOGGER.warn("Allow roll back success, exception id:{}.", exception.toString());
      message.setTaskState(StatusEnum.FINISHED);
      message.setExcepMsg("");
      // Node-level errors are cleared too, so the generated result does not carry failures from
      // the tolerated rollback exception.
      clearErrorAndSetFinish(message.getGraph().nodes());
    } else {
      LOGGER.error("Execute tasks error", exception);
      message.setTaskState(StatusEnum.STOPPED);
      message.setExcepMsg(ExceptionTranslateHelper.getErrorInfo(exception));
    }
  }

  /**
   * Each node is registered as the current task in TaskContextMgr while it is processed. The
   * finally block always removes it, even when rethrowing, so no node stays registered for the
   * next node or the caller.
   */
  private void preExecuteTasks(Set<TaskNode> allNodes, Message message) throws ServiceException {
    TaskDeepProcessor taskDeepProcessor = new TaskDeepProcessor();
    for (TaskNode task : allNodes) {
      try {
        TaskContextMgr.setCurrentTask(task);
        taskDeepProcessor.process(task, message);
      } catch (final ServiceException e) {
        String msg = "PreExecuteTask error:" + task.getNodeId();
        LOGGER.error(msg, e);
        // The failing node keeps its own formatted error, in addition to the message-level error
        // set by updateTaskStatusWhenException.
        task.setExcepMsg(ExceptionTranslateHelper.formatException(e));
        throw e;
      } finally {
        TaskContextMgr.removeCurrentTask();
      }
    }
  }

  /**
   * Returns true only for a ROLLBACK job failing with a ServiceException whose id is one of the
   * two below. For example, a ROLLBACK with "fulfillment.get_action.failed" returns true, while
   * the same id on a NORMAL job returns false.
   */
  private boolean allowRollbackSuccess(TaskJobType jobType, Throwable throwable) {
    if (TaskJobType.ROLLBACK.equals(jobType) && throwable instanceof ServiceException) {
      ServiceException exception = (ServiceException) throwable;
      return "fulfillment.get_action.failed".equals(exception.getId())
          || "fulfillment.check_change_properties.failed".equals(exception.getId());
    }
    return false;
  }

  private void parseInternalFunctions(MutableGraph<TaskNode> graph)
      throws InnerServiceException {
    // MapUtils.isNotEmpty is null-safe, so both a null and an empty error map let execution
    // continue.
    Map<String, String> errors = FulfillFuncParser.process(graph.nodes());
    if (MapUtils.isNotEmpty(errors)) {
      LOGGER.error("Analysis tosca function error. {}", JsonUtil.toJson(errors));
      throw new InnerServiceException(
          "fulfillment.inner_process.failed", new String[] {JsonUtil.toJson(errors)});
    }
  }

  /**
   * Every node's error is cleared, but ignored nodes keep their current status rather than being
   * marked FINISH.
   */
  private void clearErrorAndSetFinish(Set<TaskNode> nodes) {
    for (TaskNode taskNode : nodes) {
      taskNode.setExcepMsg(null);
      if (!taskNode.isIgnore()) {
        taskNode.setStatus(TaskStatus.FINISH);
      }
    }
  }
}
