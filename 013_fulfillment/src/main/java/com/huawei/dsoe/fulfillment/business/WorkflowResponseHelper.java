/*
 * Attaches workflow output to a task result unless the task has stopped. generateWorkflowOutput
 * evaluates the workflow instance's outputs and stores them as JSON, except in a normal dry run.
 * It then gathers each workflow step's outputs, keyed by task id.
 */
package com.huawei.dsoe.fulfillment.business;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Maps;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.bean.task.WorkflowTaskNode;
import com.huawei.dsoe.fulfillment.common.util.FuncExecutorUtil;
import com.huawei.dsoe.fulfillment.common.util.dryrun.DryRunUtil;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.TaskResult;
import com.huawei.dsoe.fulfillment.workflow.WorkflowProcessContext;
import com.huawei.dsoe.function.FuncToJson;
import com.huawei.dsoe.innermodel.enums.StatusEnum;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.dsoe.workflow.WorkflowInstance;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Map;

public class WorkflowResponseHelper {
    public void dealResponseData(Message message, TaskResult taskStatus) throws ScriptExecuteException {
        if (taskStatus.getStatus().equals(StatusEnum.STOPPED)) {
            return;
        }
        taskStatus.getImplInfo().setWorkflowImpl(generateWorkflowOutput(message));
    }

    private WorkflowInstance generateWorkflowOutput(Message message) throws ScriptExecuteException {
        WorkflowInstance output = new WorkflowInstance();
        // A normal dry run skips output evaluation and leaves outputs unset; step outputs are
        // still collected.
        if (!DryRunUtil.isDryRunNormal(message.getCtrlParam())) {
            Object workflowOutputs = executeOutputCalculate(message.getWorkflowInstance());
            JsonNode outputValue = JsonUtil.getMapperWithNull().convertValue(workflowOutputs, JsonNode.class);
            output.setOutputs(outputValue);
        }
        Map<String, Object> stepMaps = Maps.newHashMap();
        for (TaskNode node : message.getGraph().nodes()) {
            // Only WorkflowTaskNode carries a step. Other nodes are skipped, and so are steps
            // whose outputs are null.
            if (!(node instanceof WorkflowTaskNode)) {
                continue;
            }
            WorkflowTaskNode wtn = (WorkflowTaskNode) node;
            if (wtn.getStep().getOutputs() != null) {
                stepMaps.put(wtn.getTaskId(), wtn.getStep().getOutputs());
            }
        }
        output.setStepoutputs(stepMaps);
        return output;
    }

    private Object executeOutputCalculate(WorkflowInstance workflow) throws ScriptExecuteException {
        // covertToJson reads workflow.getOutputs() after deepExecute has run on it, so the two
        // calls must stay in this order.
        FuncExecutorUtil.deepExecute(new WorkflowProcessContext(workflow), workflow.getOutputs());
        return FuncToJson.covertToJson(workflow.getOutputs());
    }
}
