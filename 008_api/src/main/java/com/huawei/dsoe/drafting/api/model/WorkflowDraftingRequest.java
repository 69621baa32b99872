/*
 * Workflow drafting call: request id, workflow name, JSON inputs and an Implementation with root
 * node and node tree.
 */
package com.huawei.dsoe.drafting.api.model;

import com.fasterxml.jackson.databind.JsonNode;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WorkflowDraftingRequest {

    /**
     * 请求ID
     * */
    private String requestId;

    /**
     * 流程名称
     **/
    private String workflowName;

    /**
     * 流程入参
     * */
    private JsonNode inputs;

    /**
     * 流程实现体
     * */
    private Implementation implementation;

}
