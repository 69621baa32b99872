/*
 * Turns a white-box delete request for a root service into a batch of nested action parameters.
 * build first has DeleteBaseBatchBuilder rebuild the root's member tree from stored data. It then
 * creates a batch request, links the root request under it and walks the tree recursively, so
 * every member gets a DELETE or RETRY parameter. The second makeBatchActionParameter overload
 * fills the tree from child-service queries instead. It leaves each member's request parented to
 * the root request rather than to a batch.
 */
package com.huawei.dsoe.dsoemanagementservice.business.builder;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTreeData;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.MemberServiceDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 删除针对白盒客户的actionBatch构造类。
 */
public class DeleteActionParameterBatchBuilder extends WhiteServiceInfoBaseBuilder {
	private final WhiteActionParameter rootActionParameter;

	private final RequestInfo rootRequestInfo;

	private final MemberServiceDaoImpl memberServiceDao;

	private final ServiceInfo rootServiceInfo;

	private final DeleteBaseBatchBuilder deleteBaseBatchBuilder;

	public DeleteActionParameterBatchBuilder(final WhiteActionParameter rootActionParameter) {
		this.rootActionParameter = rootActionParameter;
		this.rootServiceInfo = rootActionParameter.getDataParameter().getCurrService();
		this.rootRequestInfo = rootActionParameter.getDataParameter().getCurrService().getRequestInfo();
		this.memberServiceDao = (MemberServiceDaoImpl) SpringContextUtil.getBean("memberServiceDao");
		// The helper is built from the root service, so the root's recycle-bin flag, customized
		// parameters and service type version are applied to every member built below.
		this.deleteBaseBatchBuilder = new DeleteBaseBatchBuilder(rootServiceInfo);
	}

	public void build(final BatchWhiteActionParameter batchParameter) throws ServiceException {
		// Must run first: it replaces the root's member list with the stored current members
		// arranged as a tree, which the loop below walks; when nothing is stored the existing
		// member list is kept.
		deleteBaseBatchBuilder.rebuildMemberServiceInfo(rootServiceInfo);
		// 1 生成批次requestID属性
		RequestInfo batchRequestInfo = DeepCopyOperator.copy(rootRequestInfo);
		String batchRequestID = UUIDUtils.createUuid();
		batchRequestInfo.setId(batchRequestID);
		batchRequestInfo.setParentID(null);
		batchParameter.setBatchRequestInfo(batchRequestInfo);
		// 2 更改requestID属性
		this.rootServiceInfo.getRequestInfo().setParentID(batchRequestID);
		// 3 生成actionParameter
		WhiteActionParameter rootParam = new WhiteActionParameter(
				rootActionParameter.getDataParameter().getPrevService(),
				rootActionParameter.getDataParameter().getCurrService(), rootActionParameter.getActionType());
		// Only direct members are visited here and deeper levels come from the recursion. Every
		// member at any depth gets the batch id as its request parent, so the request hierarchy is
		// flat under the batch.
		if (CollectionUtils.isNotEmpty(rootServiceInfo.getMemberServiceList())) {
			for (ServiceInfo memberServiceInfo : rootServiceInfo.getMemberServiceList()) {
				WhiteActionParameter memberActionParameter = makeBatchActionParameter(memberServiceInfo, batchRequestID);
				memberActionParameter.getDataParameter().getCurrService().getRequestInfo().setParentID(batchRequestID);
				rootParam.addActionParameter(memberActionParameter);
			}
		}
		//4 转接
		batchParameter.getRootParameter().getDataParameter()
				.setCurrService(rootParam.getDataParameter().getCurrService());
		// The built member parameters are appended to, not replacing, any already held by the
		// batch's root parameter.
		batchParameter.getRootParameter().getMemberActionParameterList().addAll(rootParam.getMemberActionParameterList());
		// Both batch states are looked up by name from the root's current service, after its
		// request was re-parented above.
		batchParameter.setIntentProvisionState(
				ProvisionStateEnum.fromName(rootParam.getDataParameter().getCurrService().getIntentProvisonState()));
		batchParameter.setProvisionState(
				ProvisionStateEnum.fromName(rootParam.getDataParameter().getCurrService().getProvisonState()));

	}

	/**
	 * Fails with a bad-request error before any lookup if an uncommitted DESIGNED or
	 * PROVISIONEDINACTIVE version of the member exists. Example: a stored member whose intent
	 * state is already TERMINATED had a delete requested before, so its new request keeps the old
	 * request id and the action becomes RETRY instead of DELETE.
	 */
	public WhiteActionParameter makeBatchActionParameter(final ServiceInfo serviceInfo, final String batchRequestID)
			throws ServiceException {
		// 判断该资源状态
		deleteBaseBatchBuilder.checkUncommitServiceStatus(serviceInfo);
		//准备参数
		ServiceInfo oldService = memberServiceDao.getMoById(serviceInfo.getId());
		ServiceInfo newServiceInfo = deleteBaseBatchBuilder.buildNewServiceInfo4DeleteFlow(oldService);
		WhiteActionParameter actionParameter = new WhiteActionParameter(oldService, newServiceInfo, ActionType.DELETE);
		//判断该动作是否重试
		if (isDeleteRetry(oldService)) {
			newServiceInfo.getRequestInfo().setId(oldService.getRequestInfo().getId());
			actionParameter.setActionType(ActionType.RETRY);
		}
		//构造批次
		if (CollectionUtils.isNotEmpty(serviceInfo.getMemberServiceList())) {
			// Children come from the tree rebuilt in build, not from the stored copy; each child's
			// request parent is overwritten with the batch id after the child is built.
			for (ServiceInfo memberServiceInfo : serviceInfo.getMemberServiceList()) {
				WhiteActionParameter memberActionParameter = makeBatchActionParameter(memberServiceInfo, batchRequestID);
				memberActionParameter.getDataParameter().getCurrService().getRequestInfo().setParentID(batchRequestID);
				actionParameter.addActionParameter(memberActionParameter);
			}
		}
		return actionParameter;
	}

	/**
	 * Fills delService's member tree with stored children that are not in the recycle bin, then
	 * builds parameters for the whole tree.
	 */
	public WhiteActionParameter makeBatchActionParameter(final DrafterWhiteTreeData whiteTreeData,
			final ServiceInfo delService) throws ServiceException {
		// 3 补全父资源信息
		deleteBaseBatchBuilder.constructParentService(delService);
		// 4 生成所有子service的actionParameter
		return makeOneActionParameter(delService);
	}

	/**
	 * Unlike the batch path there is no uncommitted-state check and parent ids are not
	 * overwritten, so each request keeps the root request id set by
	 * buildNewServiceInfo4PatchDelFlow. The recursion follows the tree built by
	 * constructParentService.
	 */
	private WhiteActionParameter makeOneActionParameter(final ServiceInfo oldParentService) throws ServiceException {
		ServiceInfo oldServiceInfo = memberServiceDao.getMoById(oldParentService.getId());
		ServiceInfo newServiceInfo = deleteBaseBatchBuilder.buildNewServiceInfo4PatchDelFlow(oldServiceInfo);
		WhiteActionParameter actionParameter = new WhiteActionParameter(oldServiceInfo, newServiceInfo,
				ActionType.DELETE);
		//判断该动作是否重试
		if (isDeleteRetry(oldServiceInfo)) {
			newServiceInfo.getRequestInfo().setId(oldServiceInfo.getRequestInfo().getId());
			actionParameter.setActionType(ActionType.RETRY);
		}
		//构造批次
		if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(oldParentService.getMemberServiceList())) {
			for (ServiceInfo memberService : oldParentService.getMemberServiceList()) {
				WhiteActionParameter memberServiceInfo = makeOneActionParameter(memberService);
				actionParameter.addActionParameter(memberServiceInfo);
			}
		}
		return actionParameter;
	}

	/**
	 * A stored intent state of TERMINATED means a delete was already requested for this service.
	 */
	private boolean isDeleteRetry(final ServiceInfo memberServiceInfo) {
		return ProvisionStateEnum.TERMINATED.getName().equals(memberServiceInfo.getIntentProvisonState());
	}
}
