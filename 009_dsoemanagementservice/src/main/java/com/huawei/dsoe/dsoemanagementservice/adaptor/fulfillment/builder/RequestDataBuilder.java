/*
 * Builds the TaskInfo for a batch white-box action. build fills the request-level fields, lets
 * ActionParamAdjuster rework the parameter tree, and then walks that tree recursively. The walk
 * maps each node to its implementation's root node and merges every member's drafting and
 * fulfillment implementations into one ImplInfo per side, current and previous. For a delete the
 * sides swap, so the current side is built from the pre-action implementations. During draft
 * merging a ContextMapData gathers root-node ids by type and the white-box requirements, and these
 * are later turned into allocate relations between those nodes.
 */
package com.huawei.dsoe.dsoemanagementservice.adaptor.fulfillment.builder;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.JobType;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.RelationshipInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.ActionEnum;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class RequestDataBuilder {

    private final CombineHelper combineHelper;

    private final MemberSorter memberSorter;

    private final BatchWhiteActionParameter batchParameter;

    /**
     * Read once from the batch parameter; only ROLLBACK changes behaviour, in buildTotalImplInfo.
     */
    private final JobType jobType;

    /**
     * Both DAOs are fetched from the Spring context when the instance is created, so the context
     * must be ready before construction; they are used only to load the parent implementation.
     */
    private final ServiceDao serviceDao = (ServiceDao) SpringContextUtil.getBean("serviceDao");

    private final ImplDao implDao = SpringContextUtil.getBean(ImplDao.class);

    public RequestDataBuilder(BatchWhiteActionParameter batchParameter) {
        this.combineHelper = new CombineHelper();
        this.memberSorter = new MemberSorter();
        this.batchParameter = batchParameter;
        this.jobType = batchParameter.getJobType();
    }

    /**
     * The order matters: basic info comes from the unadjusted root parameter, while node groups
     * and both ImplInfos come from the adjusted one.
     */
    public TaskInfo build() throws ServiceException {
        TaskInfo taskInfo = new TaskInfo();

        WhiteActionParameter rootParameter = batchParameter.getRootParameter();
        //1、设置基本信息
        setBasicInfo(taskInfo, rootParameter);
        //调整动作参数
        ActionParamAdjuster paramAdjuster = new ActionParamAdjuster(batchParameter);
        WhiteActionParameter newParam = paramAdjuster.adjust();

        // The DELETE comparison ignores case, so an action type of "delete" or "Delete" also swaps
        // the sides.
        boolean isDel = ActionType.DELETE.getName().equalsIgnoreCase(rootParameter.getRequestInfo().getActionType());
        //设置结点所在实现
        taskInfo.setCurNodeGroup(new HashMap<>());
        taskInfo.setPreNodeGroup(new HashMap<>());
        // For a create, isDel is false, so the current group reads each currImplInfo and the
        // previous group reads each preImplInfo; for a delete the two reads trade places.
        initNodeGroup(newParam, taskInfo.getCurNodeGroup(), isDel);
        initNodeGroup(newParam, taskInfo.getPreNodeGroup(), !isDel);

        //2、设置当前实现
        taskInfo.setCurrImplInfo(buildTotalImplInfo(newParam, isDel));
        //3、设置上一版本实现
        taskInfo.setPrevImplInfo(buildTotalImplInfo(newParam, !isDel));
        return taskInfo;
    }

    /**
     * 构造TaskInfo 的TotalImplInfo
     * @param actionParameter ActionParameter
     * @param isPre 是否是preImplInfo
     * @return ImplInfo
     */
    private ImplInfo buildTotalImplInfo(WhiteActionParameter actionParameter, boolean isPre) throws ServiceException {
        // Only the non-pre build of a rollback takes this path, and only when the batch already
        // has an impl result; it returns that ImplInfo as is and skips merging.
        if (!isPre && jobType == JobType.ROLLBACK && batchParameter.getImplResult() != null) {
            return batchParameter.getImplResult().getImplInfo();
        }

        //初始化TotalImplInfo
        ServiceImplementation totalDraftImpl = DeepCopyOperator.deepCopy(getDraftImpl(actionParameter, isPre));
        completeImpl(totalDraftImpl);
        // A fresh context per call keeps the root ids and requirements of the current and previous
        // builds apart.
        ContextMapData contextMapData = new ContextMapData();
        contextMapData.boxNodeTypeToNodeIdMap = Maps.newHashMap();
        contextMapData.whiteBoxRelationMap = Maps.newHashMap();
        //组装成员Service的实现到TotalImplInfo内
        mergeMemberDraftImpl(totalDraftImpl, totalDraftImpl, actionParameter, contextMapData, isPre);
        // Runs only after the whole member tree is merged, because it needs the root ids of every
        // level.
        processWhiteBoxExplicitRelation(totalDraftImpl, contextMapData.boxNodeTypeToNodeIdMap, contextMapData.whiteBoxRelationMap);

        // The fulfillment side is merged separately and collects no white-box data.
        ServiceImplExt totalFulfillImpl = DeepCopyOperator.deepCopy(getFulfillImpl(actionParameter, isPre));
        completeImpl(totalFulfillImpl);
        mergeMemberFulfillImpl(totalFulfillImpl, actionParameter, isPre);

        ImplInfo totalImplInfo = new ImplInfo();
        totalImplInfo.setId(UUIDUtils.createUuid());
        // The service id comes from the adjusted parameter, and the root service id is set to the
        // same value.
        totalImplInfo.setServiceID(actionParameter.getDataParameter().getCurrService().getId());
        totalImplInfo.setRootServiceID(totalImplInfo.getServiceID());
        totalImplInfo.setDraftingImpl(totalDraftImpl);
        totalImplInfo.setFulfillmentImpl(totalFulfillImpl);
        return totalImplInfo;
    }

    /**
     * Merges members depth-first into rootImpl while parentImpl tracks the level being walked. A
     * member whose draft is invalid is skipped together with its whole subtree. Members are
     * recursed into only after passing isValidImpl, so every parentImpl seen here has a root node
     * id and a non-empty node map.
     */
    private void mergeMemberDraftImpl(ServiceImplementation rootImpl, ServiceImplementation parentImpl, WhiteActionParameter parameter, ContextMapData contextMapData, boolean isPre) throws ServiceException {
        if (!isValidImpl(rootImpl)) {
            return;
        }
        //收集白盒的rootId
        collectWhiteBoxRootNodeId(contextMapData.boxNodeTypeToNodeIdMap, parentImpl);
        // The requirements are parsed for the service at this level, so relations gathered from
        // every level accumulate in one map.
        memberSorter.parseWhiteBoxRequirements(parameter.getDataParameter().getCurrService(), contextMapData.whiteBoxRelationMap);

        List<WhiteActionParameter> memberActionParameterList = parameter.getMemberActionParameterList();
        for (WhiteActionParameter member : memberActionParameterList) {
            ServiceImplementation memberImpl = getDraftImpl(member, isPre);
            if (!isValidImpl(memberImpl)) {
                continue;
            }
            // The member service and its implementation travel as a pair, so the combine step has
            // both the parent level and the member.
            combineHelper.combineDraftingImpl(rootImpl, parentImpl, (Pair) new ImmutablePair<>(member.getDataParameter().getCurrService(), memberImpl));
            mergeMemberDraftImpl(rootImpl, memberImpl, member, contextMapData, isPre);
        }

    }

    /**
     * Same depth-first walk as the draft merge, in member-list order, but without a parent
     * context. Invalid members again cut off their subtrees.
     */
    private void mergeMemberFulfillImpl(ServiceImplExt rootImpl, WhiteActionParameter parameter, boolean isPre) {
        if (!isValidImpl(rootImpl)) {
            return;
        }

        List<WhiteActionParameter> memberActionParameterList = parameter.getMemberActionParameterList();
        for (WhiteActionParameter member : memberActionParameterList) {
            ServiceImplExt memberImpl = getFulfillImpl(member, isPre);
            if (!isValidImpl(memberImpl)) {
                continue;
            }
            combineHelper.combineFulfillmentImpl(rootImpl, memberImpl);

            mergeMemberFulfillImpl(rootImpl, member, isPre);
        }
    }

    /**
     * Returns null when the selected ImplInfo is absent. isPre chooses preImplInfo; otherwise
     * currImplInfo is used.
     */
    private ServiceImplementation getDraftImpl(WhiteActionParameter parameter, boolean isPre) {
        ImplInfo implInfo = isPre ? parameter.getDataParameter().getPreImplInfo() : parameter.getDataParameter().getCurrImplInfo();
        return implInfo != null ? implInfo.getDraftingImpl() : null;
    }

    private ServiceImplExt getFulfillImpl(WhiteActionParameter parameter, boolean isPre) {
        ImplInfo implInfo = getImplInfo(parameter, isPre);
        return implInfo != null ? implInfo.getFulfillmentImpl() : null;
    }

    private ImplInfo getImplInfo(WhiteActionParameter parameter, boolean isPre) {
        return isPre ? parameter.getDataParameter().getPreImplInfo() : parameter.getDataParameter().getCurrImplInfo();
    }

    /**
     * The action type is upper-cased before ActionEnum.valueOf, so "create" resolves to CREATE; a
     * value with no matching constant makes valueOf throw IllegalArgumentException.
     */
    private void setBasicInfo(TaskInfo taskInfo, WhiteActionParameter actionParameter) throws ServiceException {
        ServiceInfo serviceInfo = actionParameter.getDataParameter().getCurrService();
        taskInfo.setServiceID(serviceInfo.getId());

        RequestInfo requestInfo = serviceInfo.getRequestInfo();
        taskInfo.setRequestID(requestInfo.getId());
        ActionEnum action = ActionEnum.valueOf(StringUtils.upperCase(requestInfo.getActionType()));
        taskInfo.setAction(action);

        taskInfo.setPackageName(ServiceTypeParser.buildPackageName(serviceInfo.getServiceType(), serviceInfo.getServiceTypeVersion()));
        taskInfo.setCustomizedParam(requestInfo.getCustomizedParam());

        JsonNode reqHeader = requestInfo.getReqHeader();
        // The header is converted to a string map only when it holds JSON content; otherwise
        // reqHeader is left unset.
        if (!JsonUtil.isNull(reqHeader)) {
            taskInfo.setReqHeader(JsonUtil.getMapperWithNull().convertValue(reqHeader, new TypeReference<Map<String, String>>() {
            }));
        }
        taskInfo.setProvisionLowerService(actionParameter.isProvisionLowerService());
        taskInfo.setDsoeExtendContext(batchParameter.getDsoeContext());
        // The parent implementation is looked up only for a non-root service that names a parent
        // id.
        if (!serviceInfo.isRoot() && StringUtils.isNotEmpty(serviceInfo.getParentServiceId())) {
            setParentImpl(taskInfo, serviceInfo);
        }
    }

    /**
     * If no parent service is found, parentImplInfo stays unset. If the parent exists, it is set
     * to whatever implDao returns for the parent's impl id.
     */
    private void setParentImpl(TaskInfo taskInfo, ServiceInfo serviceInfo) throws ServiceException {
        ServiceInfo parentService = serviceDao.getMoById(serviceInfo.getParentServiceId());
        if (parentService != null) {
            ImplInfo implInfo = implDao.getMoById(parentService.getImplID());
            taskInfo.setParentImplInfo(implInfo);
        }
    }

    /**
     * Usable means non-null, with a non-empty root node id and at least one node. ServiceImplExt
     * instances are checked here too, as a subtype.
     */
    private boolean isValidImpl(ServiceImplementation impl) {
        return impl != null && StringUtils.isNotEmpty(impl.getRootNode()) && MapUtils.isNotEmpty(impl.getNodes());
    }

    /**
     * Maps every node id to the root node id of the draft that holds it, for this parameter and
     * recursively for all members. A later put for the same node id overwrites the earlier one.
     */
    private void initNodeGroup(WhiteActionParameter actionParameter, Map<String, String> nodeGroup, boolean isPre) {
        ServiceImplementation draftImpl = getDraftImpl(actionParameter, isPre);
        if (isValidImpl(draftImpl)) {
            for (Map.Entry<String, NodeInstance> entry : draftImpl.getNodes().entrySet()) {
                nodeGroup.put(entry.getKey(), draftImpl.getRootNode());
            }
        }
        // Members are visited even when this level's draft is invalid, unlike in the merge
        // methods.
        if (CollectionUtils.isNotEmpty(actionParameter.getMemberActionParameterList())) {
            for (WhiteActionParameter member : actionParameter.getMemberActionParameterList()) {
                initNodeGroup(member, nodeGroup, isPre);
            }
        }
    }

    /**
     * Returns early when either map is empty. Otherwise it adds one allocate relation per
     * source/target id pair: for source type A with ids [n1, n2] and target type B with ids [n3],
     * it adds n1→n3 and n2→n3.
     */
    private void processWhiteBoxExplicitRelation(ServiceImplementation rootImpl, Map<String, List<String>> boxNodeTypeToNodeIdMap, Map<String, Set<String>> whiteBoxRelationMap) {
        if (MapUtils.isEmpty(boxNodeTypeToNodeIdMap) || MapUtils.isEmpty(whiteBoxRelationMap)) {
            return;
        }
        //根据明确的白盒关系，构造NodeId之间的AllocateRelation
        whiteBoxRelationMap.entrySet().forEach(entry -> {
            String sourceNodeType = entry.getKey();
            entry.getValue().stream().forEach(targetNodeType -> {
                List<String> sourceNodeIds = boxNodeTypeToNodeIdMap.get(sourceNodeType);
                List<String> targetNodeIds = boxNodeTypeToNodeIdMap.get(targetNodeType);
                // A type with no collected root ids yields no relations, even when a requirement
                // names it.
                if (CollectionUtils.isNotEmpty(sourceNodeIds) && CollectionUtils.isNotEmpty(targetNodeIds)) {
                    for (String sourceNodeId : sourceNodeIds) {
                        for (String targetNodeId : targetNodeIds) {
                            RelationshipInstance relationshipInstance = combineHelper.buildAllocateRelation(sourceNodeId, targetNodeId);
                            rootImpl.getRelations().add(relationshipInstance);
                        }
                    }
                }
            });
        });
    }

    /**
     * Records parentImpl's root node id under that node's type. This expects the root id to be a
     * key of the node map. Ids are appended, so two members of the same type give a two-element
     * list.
     */
    private void collectWhiteBoxRootNodeId(Map<String, List<String>> boxNodeTypeToNodeIdMap, ServiceImplementation parentImpl) {
        String rootNodeId = parentImpl.getRootNode();
        String rootNodeType = parentImpl.getNodes().get(rootNodeId).getType();
        if (!boxNodeTypeToNodeIdMap.containsKey(rootNodeType)) {
            // A mutable list is stored here because later calls append to it.
            boxNodeTypeToNodeIdMap.put(rootNodeType, Lists.newArrayList(rootNodeId));
        } else {
            boxNodeTypeToNodeIdMap.get(rootNodeType).add(rootNodeId);
        }
    }

    /**
     * Fills in null collections so that later merges and relation adds can write to them; a null
     * impl is left as is.
     */
    private void completeImpl(ServiceImplementation impl) {
        if (impl == null) {
            return;
        }
        if (impl.getRelations() == null) {
            impl.setRelations(new ArrayList<>());
        }
        // Only the fulfillment type carries the nodeInfos and keyIds maps, so these are filled in
        // only for that type.
        if (impl instanceof ServiceImplExt) {
            ServiceImplExt implExt = (ServiceImplExt) impl;
            if (implExt.getNodeInfos() == null) {
                implExt.setNodeInfos(new HashMap<>());
            }
            if (implExt.getKeyIds() == null) {
                implExt.setKeyIds(new HashMap<>());
            }
        }
    }

    /**
     * Per-build state shared by the recursive draft merge: root node ids grouped by node type, and
     * the white-box requirements mapping a source node type to its target types.
     */
    private static class ContextMapData {
        private Map<String, List<String>> boxNodeTypeToNodeIdMap = Maps.newHashMap();
        private Map<String, Set<String>> whiteBoxRelationMap = Maps.newHashMap();
    }

}
