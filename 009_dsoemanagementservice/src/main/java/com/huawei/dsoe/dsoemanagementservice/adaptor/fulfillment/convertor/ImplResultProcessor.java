/*
 * Splits the orchestration result of a batch request into a separate ImplResult for the root
 * service and each nested member service, then has MemberResultUtil set each one's HTTP code and
 * progress info. divideImplResult starts a depth-first walk over the WhiteActionParameter tree,
 * and every service builds its own ImplResult from one shared totalResult. Nodes, node infos, work
 * plan nodes and key IDs are moved out of totalResult as a service claims them. So a parent, which
 * picks before it recurses, keeps any node it shares with a child, and later services only see
 * what is left.
 */
package com.huawei.dsoe.dsoemanagementservice.adaptor.fulfillment.convertor;

import com.google.common.collect.Sets;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.JobType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressInfoEnum;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.WorkPlan;
import com.huawei.dsoe.innermodel.api.WorkPlanNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class ImplResultProcessor {
    private static final ImplResultProcessor INSTANCE = new ImplResultProcessor();

    public static ImplResultProcessor getInstance() {
        return INSTANCE;
    }

    public void divideImplResult(BatchWhiteActionParameter batchParameter) {
        // The root and all nested members take their nodes from this one totalResult object, which
        // the pick methods shrink as they go.
        ImplResult totalResult = DeepCopyOperator.deepCopy(batchParameter.getImplResult());
        buildMemberResult(batchParameter.getRootParameter(), totalResult, batchParameter.getJobType());
    }

    /**
     * 先从总结果中取出本服务的节点，再递归处理子服务，最后设置并推断本服务的结果状态
     *
     * @param parameter 服务的参数类
     * @param totalResult 服务编排返回的总结果类
     * @param jobType 请求类型
     */
    private void buildMemberResult(WhiteActionParameter parameter, ImplResult totalResult, JobType jobType) {
        // 为当前服务创建单独的ImplResult类
        ImplResult memberResult = buildBasicImplResult(parameter, totalResult);
        // When totalResult carries no ImplInfo, the member gets only the copied HTTP code and
        // error info, and its children are not visited, so none of them gets an ImplResult here.
        if (memberResult.getImplInfo() == null) {
            parameter.getDataParameter().setImplResult(memberResult);
            return;
        }

        ServiceImplExt totalImpl = totalResult.getImplInfo().getFulfillmentImpl();
        ServiceImplExt memberImpl = memberResult.getImplInfo().getFulfillmentImpl();

        // 从编排结果中分离出对应服务的节点
        Set<String> memberNodes = getMemberNodes(parameter);
        // These three picks must run before the children recurse, so this service claims its nodes
        // first.
        pickMemberNodes(memberImpl, memberNodes, totalImpl);
        pickMemberWorkPlan(memberResult, memberNodes, totalResult);
        pickKeyIDs(memberImpl, memberNodes, totalImpl);

        if (CollectionUtils.isNotEmpty(parameter.getMemberActionParameterList())) {
            for (WhiteActionParameter child : parameter.getMemberActionParameterList()) {
                buildMemberResult(child, totalResult, jobType);
            }
        }
        // The result is stored before inferMemberState runs, and after every child has been
        // handled.
        parameter.getDataParameter().setImplResult(memberResult);
        MemberResultUtil.inferMemberState(parameter, totalResult, jobType);
    }

    private ImplResult buildBasicImplResult(WhiteActionParameter parameter, ImplResult totalResult) {
        ImplResult memberResult = new ImplResult();
        memberResult.setIsFinished(Boolean.TRUE.toString());
        memberResult.setProgress(RequestProgressEnum.END_PROGRESS.getValue());

        // No ImplInfo in the total means nothing ran, so the member is reported as NON_EXECUTE
        // with start progress while isFinished stays "true".
        if (totalResult.getImplInfo() == null) {
            memberResult.setProgressInfo(RequestProgressInfoEnum.NON_EXECUTE.getName());
            memberResult.setProgress(RequestProgressEnum.START_PROGRESS.getValue());
            memberResult.setResultHTTPCode(totalResult.getResultHTTPCode());
            memberResult.setErrorInfo(totalResult.getErrorInfo());
        } else {
            ImplInfo memberImplInfo = new ImplInfo();
            memberImplInfo.setFulfillmentImpl(new ServiceImplExt());
            memberImplInfo.setRootServiceID(parameter.getDataParameter().getCurrService().getRootServiceId());
            memberImplInfo.setServiceID(parameter.getDataParameter().getCurrService().getId());
            memberResult.setImplInfo(memberImplInfo);
            memberResult.setProgress(RequestProgressEnum.END_PROGRESS.getValue());
        }

        return memberResult;
    }

    /**
     * 从总请求的编排中取出对应服务的节点信息
     *
     * @param memberImpl 对应服务创建的编排
     * @param memberNodes 对应服务的节点
     * @param totalImpl 批量请求创建的编排
     */
    private void pickMemberNodes(ServiceImplExt memberImpl, Set<String> memberNodes, ServiceImplExt totalImpl) {
        // Empty maps are set even when nothing is found, so callers such as isDeleteSuccess can
        // read them without null checks.
        memberImpl.setNodes(new HashMap<>());
        memberImpl.setNodeInfos(new HashMap<>());

        // If the total has no nodes, node infos are not moved either, even when some exist.
        if (totalImpl == null || MapUtils.isEmpty(totalImpl.getNodes())) {
            return;
        }
        for (String nodeID : memberNodes) {
            // remove() both fetches the node and takes it out of the total, so a second service
            // listing the same node ID finds nothing.
            NodeInstance nodeIns = totalImpl.getNodes() != null ? totalImpl.getNodes().remove(nodeID) : null;
            if (nodeIns != null) {
                memberImpl.getNodes().put(nodeID, nodeIns);
            }

            Map<String, Object> nodeInfo = totalImpl.getNodeInfos() != null ? totalImpl.getNodeInfos().remove(nodeID) :
                    null;
            if (nodeInfo != null) {
                memberImpl.getNodeInfos().put(nodeID, nodeInfo);
            }
        }
    }

    /**
     * 从总编排中取出对应服务的工作计划节点
     *
     * @param memberResult 对应服务的编排结果
     * @param memberNodes 对应服务的节点
     * @param totalResult 总编排结果
     */
    private void pickMemberWorkPlan(ImplResult memberResult, Set<String> memberNodes, ImplResult totalResult) {
        WorkPlan workPlan = new WorkPlan();
        memberResult.getImplInfo().setWorkPlan(workPlan);

        // Needs a non-null ImplInfo on totalResult, which buildMemberResult checks before calling.
        WorkPlan totalWorkPlan = totalResult.getImplInfo().getWorkPlan();
        if (totalWorkPlan == null || CollectionUtils.isEmpty(totalWorkPlan.getNodes())) {
            return;
        }

        Iterator<WorkPlanNode> iterator = totalWorkPlan.getNodes().iterator();
        while (iterator.hasNext()) {
            WorkPlanNode node = iterator.next();
            if (node == null || !memberNodes.contains(node.getNodeId())) {
                continue;
            }
            workPlan.getNodes().add(node);
            // Removing through the iterator takes the node out of the shared total work plan
            // without a ConcurrentModificationException.
            iterator.remove();
        }
    }

    /**
     * 分配节点keyId
     * @param memberImpl 对应服务的编排
     * @param memberNodes 对应服务的节点
     * @param totalImpl 总体编排
     */
    private void pickKeyIDs(ServiceImplExt memberImpl, Set<String> memberNodes, ServiceImplExt totalImpl) {
        memberImpl.setKeyIds(new HashMap<>());
        if (totalImpl == null || MapUtils.isEmpty(totalImpl.getKeyIds())) {
            return;
        }

        // keyIds maps a key ID to a node ID, so matching is done on the value: for
        // {"k1":"n1","k2":"n9"} and member nodes {"n1"}, only k1 moves.
        Iterator<Map.Entry<String, String>> iterator = totalImpl.getKeyIds().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (!memberNodes.contains(entry.getValue())) {
                continue;
            }
            memberImpl.getKeyIds().put(entry.getKey(), entry.getValue());
            iterator.remove();
        }
    }

    /**
     * Node IDs are the union of the drafting implementation node keys in the current, previous and
     * parameter-held ImplInfo, so a node found in any of them belongs to this service.
     */
    private Set<String> getMemberNodes(WhiteActionParameter parameter) {
        // Copying into a new set keeps addAll from altering the keySet views returned by
        // getImplNodes.
        Set<String> nodeList = new HashSet<>();
        nodeList.addAll(getImplNodes(parameter.getDataParameter().getCurrImplInfo()));
        nodeList.addAll(getImplNodes(parameter.getDataParameter().getPreImplInfo()));
        if (parameter.getImplResult() != null) {
            nodeList.addAll(getImplNodes(parameter.getImplResult().getImplInfo()));
        }
        return nodeList;
    }

    private Set<String> getImplNodes(ImplInfo implInfo) {
        // Any null along the chain gives an empty set, so a missing ImplInfo, drafting impl or
        // node map adds nothing.
        return Optional.ofNullable(implInfo).map(ImplInfo::getDraftingImpl)
                .map(ServiceImplementation::getNodes).map(Map::keySet).orElse(Sets.newHashSet());
    }
}
