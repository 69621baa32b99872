/*
 * Context for one task: the action, request and service ids, package name, parent, previous and
 * current implementation snapshots, node-group maps, nodes to delete, dry-run setting, persistence
 * mode, request headers and an extension context. Lombok generates getters, setters and toString
 * for every field.
 */
package com.huawei.dsoe.innermodel.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.dsoe.extend.DsoeExtendContext;
import com.huawei.dsoe.innermodel.enums.ActionEnum;
import com.huawei.dsoe.innermodel.enums.DryRunAction;
import com.huawei.dsoe.innermodel.enums.NodePersistMode;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Three fields start with defaults instead of null: needToDeleteNodeIds as an empty list,
 * provisionLowerService as true, and dsoeExtendContext as a fresh context. Because of WRITE_ONLY,
 * Jackson accepts that context on input but leaves it out of output. Setters may still replace any
 * of these with null.
 */
@Getter
@Setter
@ToString
public class TaskInfo {
    /**
     * action to process
     */
    private ActionEnum action;

    /**
     * requestID
     */
    private String requestID;

    /**
     * serviceID
     */
    private String serviceID;

    /**
     * package name
     */
    private String packageName;

    /**
     * parent implementation
     */
    private ImplInfo parentImplInfo;

    /**
     * previous implementation(draftingImpl and fulfillmentImpl是树结构，workflowImpl为普通的图结构)
     */
    private ImplInfo prevImplInfo;

    /**
     * current implementation(draftingImpl and fulfillmentImpl是树结构，workflowImpl为普通的图结构)
     */
    private ImplInfo currImplInfo;

    /**
     * 备注：
     * 使用Map存储，key字段为访问节点所在异构方的wflwRefId，value字段为该wflwRefId对应的一组group节点
     */

    /**
     * 前项服务实例图中访问该节点的node Id
     */
    private Map<String, String> preNodeGroup;

    /**
     * 当前服务实例图中访问该节点的node Id
     */
    private Map<String, String> curNodeGroup;

    /**
     * 需要删除的nodeIds列表
     */
    private List<String> needToDeleteNodeIds = new ArrayList<>();

    /**
     * 离线可操作性
     */
    private DryRunAction dryRunAction;

    /**
     * 控制子服务是否可以执行,默认为true，表示可以执行
     */
    private boolean provisionLowerService = true;

    // 自定义参数传递
    private JsonNode customizedParam;

    /**
     * 持久化触发方式
     */
    private NodePersistMode persistMode;

    /**
     * 请求头
     */
    private Map<String, String> reqHeader;

    /**
     * dsoe extend context
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private DsoeExtendContext dsoeExtendContext = new DsoeExtendContext();
}
