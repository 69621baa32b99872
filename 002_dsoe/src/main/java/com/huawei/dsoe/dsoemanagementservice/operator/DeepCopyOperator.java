/*
 * Static helpers that build detached copies of service and request models and convert them into
 * the hook models used by plugins. JSON members are duplicated through JsonNode.deepCopy, while
 * scalar fields are copied by assignment. Each method that returns a value returns null for a null
 * input. deepCopy handles any Jackson-mappable type by converting it to a JSON tree and back, and
 * copy(ImplInfo) relies on it.
 */
package com.huawei.dsoe.dsoemanagementservice.operator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.dsoe.dsoemanagementservice.common.enums.VersionUpgradeMode;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.plugincbb.model.HookRequestInfo;
import com.huawei.dsoe.plugincbb.model.HookServiceInformation;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 深度拷贝操作器
 * 
 * 
 */
public final class DeepCopyOperator {
    
    /**
     * 私有构造方法
     */
    private DeepCopyOperator() {
        
    }
    
    /**
     * 拷贝操作，生成一个新的serviceInfo
     * 
     * @param serviceInfo
     *            serviceInfo
     * @return 拷贝实例
     */
    public static ServiceInfo copy(ServiceInfo serviceInfo) {
        // Delegates with copyProps set to true, so the properties tree is copied along with the
        // other fields.
        return copy(serviceInfo, true);
    }
    
    /**
     * 拷贝操作，生成一个新的serviceInfo
     * 
     * @param serviceInfo
     *            serviceInfo
     * @param copyProps
     *            是否拷贝属性
     * @return 拷贝实例
     */
    public static ServiceInfo copy(ServiceInfo serviceInfo, boolean copyProps) {
        if (null == serviceInfo) {
            return null;
        }
        
        ServiceInfo newServiceInfo = new ServiceInfo();
        newServiceInfo.setImplID(serviceInfo.getImplID());
        newServiceInfo.setIntentProvisonState(serviceInfo.getIntentProvisonState());
        newServiceInfo.setProvisonState(serviceInfo.getProvisonState());
        newServiceInfo.setConsistentState(serviceInfo.getConsistentState());
        newServiceInfo.setPendingState(serviceInfo.getPendingState());
        // When copyProps is false the copy never gets setProperties. This lets callers skip
        // copying a potentially large properties tree when they don't need it.
        if (copyProps) {
            // Goes through copy(JsonNode), so the new object gets its own properties tree, and
            // edits to it do not reach the source's tree.
            newServiceInfo.setProperties(copy(serviceInfo.getProperties()));
        }
        // Uses the RequestInfo overload, so the request's JSON members are duplicated too, not
        // shared.
        newServiceInfo.setRequestInfo(copy(serviceInfo.getRequestInfo()));
        newServiceInfo.setServiceType(serviceInfo.getServiceType());
        newServiceInfo.setServiceTypeVersion(serviceInfo.getServiceTypeVersion());
        newServiceInfo.setNodeType(serviceInfo.getNodeType());
        newServiceInfo.setCategoryOnly(serviceInfo.getCategory());
        newServiceInfo.setId(serviceInfo.getId());
        newServiceInfo.setParentServiceId(serviceInfo.getParentServiceId());
        newServiceInfo.setRootServiceId(serviceInfo.getRootServiceId());
        newServiceInfo.setRoleName(serviceInfo.getRoleName());
        newServiceInfo.setPrimaryKey(serviceInfo.getPrimaryKey());
        newServiceInfo.setName(serviceInfo.getName());
        newServiceInfo.setCreateTime(serviceInfo.getCreateTime());
        newServiceInfo.setUpdateTime(serviceInfo.getUpdateTime());
        
        return newServiceInfo;
    }
    
    /**
     * copy
     * 
     * @param jsonNode
     *            jsonNode
     * @return 拷贝实例
     */
    public static JsonNode copy(JsonNode jsonNode) {
        if (null == jsonNode) {
            return null;
        }
        
        // Jackson's deepCopy builds new container nodes all the way down. For example, an object
        // holding an array yields a new object holding a new array, so adding an element to one
        // leaves the other unchanged.
        return jsonNode.deepCopy();
    }
    
    /**
     * copy ，RequestInfo
     * 
     * @param requestInfo
     *            requestInfo
     * @return 拷贝实例
     */
    public static RequestInfo copy(RequestInfo requestInfo) {
        if (null == requestInfo) {
            return null;
        }
        
        RequestInfo newRequestInfo = new RequestInfo();
        newRequestInfo.setActionType(requestInfo.getActionType());
        newRequestInfo.setIntentProvisonState(requestInfo.getIntentProvisonState());
        newRequestInfo.setErrorInfo(requestInfo.getErrorInfo());
        // customizedParam, reqBody and reqHeader each go through the copy overload that matches
        // their type. The remaining fields are assigned directly.
        newRequestInfo.setCustomizedParam(copy(requestInfo.getCustomizedParam()));
        newRequestInfo.setId(requestInfo.getId());
        newRequestInfo.setIsFinished(requestInfo.getIsFinished());
        newRequestInfo.setProgress(requestInfo.getProgress());
        newRequestInfo.setProgressInfo(requestInfo.getProgressInfo());
        newRequestInfo.setReqBody(copy(requestInfo.getReqBody()));
        newRequestInfo.setReqComment(requestInfo.getReqComment());
        newRequestInfo.setReqFiniTime(requestInfo.getReqFiniTime());
        newRequestInfo.setIsAutoRollback(requestInfo.getIsAutoRollback());
        newRequestInfo.setVersionUpgradeMode(requestInfo.getVersionUpgradeMode());
        newRequestInfo.setReqTimeout(requestInfo.getReqTimeout());
        newRequestInfo.setReqStartTime(requestInfo.getReqStartTime());
        newRequestInfo.setReqUri(requestInfo.getReqUri());
        newRequestInfo.setResultHTTPCode(requestInfo.getResultHTTPCode());
        newRequestInfo.setServiceID(requestInfo.getServiceID());
        newRequestInfo.setToRecycleBin(requestInfo.getToRecycleBin());
        newRequestInfo.setReqHeader(copy(requestInfo.getReqHeader()));
        newRequestInfo.setIsForceRollback(requestInfo.getIsForceRollback());
        
        return newRequestInfo;
    }
    
    /**
     * 实现类信息深度copy
     * 
     * @param implInfo
     *            实现类信息
     * @return copy的实现类信息
     */
    public static ImplInfo copy(ImplInfo implInfo) {
        // Relies on the JSON round trip in deepCopy, so the copy holds only what the mapper writes
        // out and can read back for ImplInfo.
        return deepCopy(implInfo);
    }
    
    /**
     * @param serviceInfo
     *            obj serviceInfo
     * @return HookServiceInfo
     */
    public static HookServiceInformation copyToHookServiceInfo(ServiceInfo serviceInfo) {
        if (null == serviceInfo) {
            return null;
        }
        
        HookServiceInformation hookServiceInfo = new HookServiceInformation();
        hookServiceInfo.setConsistentState(serviceInfo.getConsistentState());
        hookServiceInfo.setImplID(serviceInfo.getImplID());
        hookServiceInfo.setIntentProvisonState(serviceInfo.getIntentProvisonState());
        // The properties tree is deep-copied, so a hook that edits the returned object's
        // properties does not change the ServiceInfo. copyPropsToServiceInfo is how hook edits get
        // written back.
        hookServiceInfo.setProperties(copy(serviceInfo.getProperties()));
        hookServiceInfo.setProvisonState(serviceInfo.getProvisonState());
        // Passing null for actionType and operationType leaves the hook request's operationType
        // null, and workflowName is null as well.
        hookServiceInfo.setRequestInfo(copyToHookRequestInfo(serviceInfo.getRequestInfo(), null, null, null));
        hookServiceInfo.setCategory(serviceInfo.getCategory());
        hookServiceInfo.setServiceType(serviceInfo.getServiceType());
        hookServiceInfo.setServiceTypeVersion(serviceInfo.getServiceTypeVersion());
        hookServiceInfo.setNodeType(serviceInfo.getNodeType());
        hookServiceInfo.setCategory(serviceInfo.getCategory());
        hookServiceInfo.setId(serviceInfo.getId());
        hookServiceInfo.setParentServiceId(serviceInfo.getParentServiceId());
        hookServiceInfo.setRootServiceId(serviceInfo.getRootServiceId());
        hookServiceInfo.setName(serviceInfo.getName());
        hookServiceInfo.setParentServiceId(serviceInfo.getParentServiceId());
        hookServiceInfo.setCreateTime(serviceInfo.getCreateTime());
        hookServiceInfo.setUpdateTime(serviceInfo.getUpdateTime());
        
        return hookServiceInfo;
    }

    /**
     * copy properties from 'HookServiceInfo' to 'ServiceInfo'
     * @param serviceInfo ServiceInfo
     * @param hookServiceInfo HookServiceInformation
     */
    public static void copyPropsToServiceInfo(ServiceInfo serviceInfo, HookServiceInformation hookServiceInfo) {
        if (null == serviceInfo || null == hookServiceInfo) {
            return;
        }
        // The hook object's properties node is assigned here without a copy. After this call the
        // ServiceInfo and the hook object refer to that same node.
        serviceInfo.setProperties(hookServiceInfo.getProperties());
    }
    
    /**
     * @param requestInfo
     *            obj
     * @param actionType
     *            actionType
     * @param operationType operationType
     * @param workflowName workflowName
     * @return HookRequestInfo
     */
    public static HookRequestInfo copyToHookRequestInfo(RequestInfo requestInfo, String actionType,
            String operationType, String workflowName) {
        if (null == requestInfo) {
            return null;
        }
        
        HookRequestInfo hookRequestInfo = new HookRequestInfo();
        // actionType on the hook request always comes from requestInfo. The actionType parameter
        // is used only as the fallback for operationType.
        hookRequestInfo.setActionType(requestInfo.getActionType());
        // StringUtils.isEmpty treats null and "" alike. For example, operationType null with
        // actionType "create" gives "create", while operationType "scale" gives "scale" whatever
        // actionType is.
        hookRequestInfo.setOperationType(StringUtils.isEmpty(operationType) ? actionType : operationType);
        hookRequestInfo.setWorkflowName(workflowName);
        hookRequestInfo.setErrorInfo(requestInfo.getErrorInfo());
        hookRequestInfo.setId(requestInfo.getId());
        hookRequestInfo.setIsFinished(requestInfo.getIsFinished());
        hookRequestInfo.setCustomizedParam(copy(requestInfo.getCustomizedParam()));
        hookRequestInfo.setProgress(requestInfo.getProgress());
        hookRequestInfo.setProgressInfo(requestInfo.getProgressInfo());
        hookRequestInfo.setReqBody(copy(requestInfo.getReqBody()));
        hookRequestInfo.setReqComment(requestInfo.getReqComment());
        hookRequestInfo.setReqFiniTime(requestInfo.getReqFiniTime());
        hookRequestInfo.setIsAutoRollback(requestInfo.getIsAutoRollback());
        hookRequestInfo.setReqTimeout(requestInfo.getReqTimeout());
        hookRequestInfo.setReqStartTime(requestInfo.getReqStartTime());
        hookRequestInfo.setReqUri(requestInfo.getReqUri());
        hookRequestInfo.setResultHTTPCode(requestInfo.getResultHTTPCode());
        hookRequestInfo.setServiceID(requestInfo.getServiceID());
        hookRequestInfo.setIntentProvisonState(requestInfo.getIntentProvisonState());
        hookRequestInfo.setIsForceRollback(requestInfo.getIsForceRollback());
        // The version-upgrade mode is reduced to the string "true" or "false" through
        // VersionUpgradeMode.isVersionUpgradeScene. The mode itself is not passed on to the hook
        // request.
        boolean isVersionUpgrade = VersionUpgradeMode.isVersionUpgradeScene(requestInfo.getVersionUpgradeMode());
        hookRequestInfo.setIsVersionUpgrade(isVersionUpgrade
                ? Boolean.TRUE.toString()
                : Boolean.FALSE.toString());
        
        return hookRequestInfo;
    }
    
    /**
     * 拷贝ServiceInfo中的部分字段，生成一个新的ObjectNode
     * @param serviceInfo serviceInfo
     * @return 拷贝实例
     */
    public static ObjectNode copyToJsonNode(ServiceInfo serviceInfo) {
        if (null == serviceInfo) {
            return null;
        }
        
        // Builds a flat summary with a fixed set of ServiceInfo fields under the JSON names
        // written below. Fields not listed, such as requestInfo and the state fields other than
        // intentProvisonState, are left out.
        ObjectNode jsonNode = JsonUtil.getMapper().createObjectNode();
        jsonNode.put("id", serviceInfo.getId());
        jsonNode.put("name", serviceInfo.getName());
        jsonNode.put("parentServiceId", serviceInfo.getParentServiceId());
        jsonNode.put("rootServiceId", serviceInfo.getRootServiceId());
        jsonNode.put("serviceType", serviceInfo.getServiceType());
        jsonNode.put("serviceTypeVersion", serviceInfo.getServiceTypeVersion());
        jsonNode.put("implID", serviceInfo.getImplID());
        jsonNode.put("intentProvisonState", serviceInfo.getIntentProvisonState());
        jsonNode.put("nodeType", serviceInfo.getNodeType());
        // Unlike the copy methods, this attaches the node from getProperties() directly without
        // deepCopy.
        jsonNode.set("properties", serviceInfo.getProperties());

        return jsonNode;
    }

    /**
     * deepCopy 深度拷贝 实现原理是就是通过json转换进行深复制一个新对象返回
     * 
     * @param <T>
     *            srcData
     * @param srcData
     *            srcData
     * @return T
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T srcData) {
        if (srcData == null) {
            return null;
        }
        // The same mapper instance is used in both conversion directions, so whatever settings it
        // carries apply equally to writing the tree and reading it back.
        ObjectMapper mapper = JsonUtil.getMapperWithNull();
        
        // The first conversion turns the object into a standalone JSON tree with no references
        // back to srcData.
        JsonNode jsonNode = mapper.convertValue(srcData, JsonNode.class);
        // The tree is read back into srcData.getClass(), the runtime class, rather than the
        // declared T. A subclass instance therefore comes back as that subclass. The cast is
        // unchecked but matches because the target is the source's own class.
        return (T) CastUtil.castModel(mapper.convertValue(jsonNode, srcData.getClass()));
    }
}
