/*
 * Runs a fulfillment job described by a workflow instance. It first checks that the current
 * fulfillment impl and the workflow instance both exist, then resolves the functions inside the
 * workflow. WorkflowGraphTransfer then converts the workflow to a task graph, which is wrapped in
 * a Message and executed by WorkflowTaskExecutionService. Validation problems are thrown as
 * InnerServiceException before execution starts. Once dispatch begins, a ServiceException from
 * execution is recorded on the Message and an ImplResult is still returned.
 */
package com.huawei.dsoe.fulfillment.impl.helper;

import com.google.common.graph.MutableGraph;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.business.execution.WorkflowTaskExecutionService;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.log.LogHelper;
import com.huawei.dsoe.fulfillment.common.template.ExceptionTranslateHelper;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.fulfillment.tosca.framework.TaskNodeAttributeProcessor;
import com.huawei.dsoe.fulfillment.workflow.FuncInWorkflowParser;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.StatusEnum;
import com.huawei.dsoe.workflow.WorkflowInstance;
import com.huawei.netmatrix.unicbb.exception.util.ExceptionUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class DSOEWorkflowExecutor {
  private static final Logger LOGGER = LoggerFactory.getLogger(DSOEWorkflowExecutor.class);

  @Autowired private WorkflowTaskExecutionService workflowExecutor;

  /** do fulfillment job according to workflow instance */
  public ImplResult execWorkflow(final TaskInfo taskInfo) throws ServiceException {
    final String srId = LogHelper.log(taskInfo);
    LOGGER.warn("{} convert workflow instance to task graph.", srId);

    // getCurrImplInfo() is dereferenced without a check, so the current impl info itself must be
    // present; only its two parts are validated below.
    ServiceImplExt fulfillImpl = taskInfo.getCurrImplInfo().getFulfillmentImpl();
    WorkflowInstance workflowImpl = taskInfo.getCurrImplInfo().getWorkflowImpl();
    if (fulfillImpl == null || workflowImpl == null) {
      final String msg = "fulfill implementation and workflow instance can't be null.";
      LOGGER.error(msg);
      throw new InnerServiceException("fulfillment.inner_process.failed", new String[] {msg});
    }

    // 解析workflow中的function
    Map<String, String> parseErrors = FuncInWorkflowParser.parseFuncInWorkflow(workflowImpl);
    if (!CollectionUtils.isEmpty(parseErrors)) {
      String strParseErrors = JsonUtil.toJson(parseErrors);
      LOGGER.error("Analysis tosca function error. {}", strParseErrors);
      throw new InnerServiceException(
          "fulfillment.inner_process.failed", new String[] {strParseErrors});
    }

    MutableGraph<TaskNode> graph =
        new WorkflowGraphTransfer(taskInfo.getRequestID(), workflowImpl, fulfillImpl).trans();
    // The message carries the graph, the workflow instance and an attribute processor built over
    // that same graph object, so all three describe one set of nodes.
    Message message = new Message(taskInfo, TaskJobType.NORMAL, graph);
    message.setWorkflowInstance(workflowImpl);
    message.setAttributeProcessor(new TaskNodeAttributeProcessor(graph));

    // 执行解析出来的任务
    return this.callDispatch(message);
  }

  /**
   * Sets PROCESSING before executing and, on ServiceException, switches the message to STOPPED
   * with translated error info. Only ServiceException is caught, so unchecked exceptions from
   * executeTasks propagate to the caller.
   */
  private ImplResult callDispatch(final Message message) {
    final String srId = LogHelper.log(message);
    LOGGER.warn("start to execute the workflow {}", srId);

    try {
      message.setTaskState(StatusEnum.PROCESSING);
      workflowExecutor.executeTasks(message);
      LOGGER.warn("execute the workflow finished {}", srId);
    } catch (final ServiceException e) {
      LOGGER.error("execute the workflow failed {},{}", srId, ExceptionUtil.getCallStack(e));
      message.setTaskState(StatusEnum.STOPPED);
      message.setExcepMsg(ExceptionTranslateHelper.getErrorInfo(e));
    }
    // Reached on both the success and the ServiceException path, so the result always reflects the
    // state recorded on the message.
    return workflowExecutor.generateImplResult(message);
  }
}
