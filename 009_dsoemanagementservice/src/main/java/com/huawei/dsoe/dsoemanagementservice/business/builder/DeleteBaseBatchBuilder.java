/*
 * Shared helper for the delete builders: it rebuilds or queries a service's member tree and
 * rejects members that have a pending uncommitted design. It also turns stored services into
 * terminated copies whose request settings come from the root service given at construction. Two
 * DAO beans are used, one for current stored data and one for uncommitted data, while
 * DeleteServiceInfoBuilder makes each per-service copy.
 */
package com.huawei.dsoe.dsoemanagementservice.business.builder;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.MemberServiceDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class DeleteBaseBatchBuilder {
	private final RequestInfo rootRequestInfo;

	private final MemberServiceDaoImpl memberServiceDao;

	private final MemberServiceDaoImpl uncommittedMemberServiceDao;

	private final ServiceInfo rootServiceInfo;

	private final DeleteServiceInfoBuilder serviceInfoBuilder;

	public DeleteBaseBatchBuilder(ServiceInfo rootServiceInfo) {
		this.rootServiceInfo = rootServiceInfo;
		this.rootRequestInfo = rootServiceInfo.getRequestInfo();
		this.memberServiceDao = (MemberServiceDaoImpl) SpringContextUtil.getBean("memberServiceDao");
		this.uncommittedMemberServiceDao = (MemberServiceDaoImpl) SpringContextUtil.getBean(
				"uncommittedMemberServiceDao");
		this.serviceInfoBuilder = SpringContextUtil.getBean(DeleteServiceInfoBuilder.class);
	}

	/**
	 * Beyond the common build, this records nodeType and the root's service type version as
	 * modified properties and parents the new request to the root request.
	 */
	public ServiceInfo buildNewServiceInfo4PatchDelFlow(final ServiceInfo oldServiceInfo) throws ServiceException {
		String toRecycleBin = rootRequestInfo.getToRecycleBin();
		JsonNode customizedParam = rootRequestInfo.getCustomizedParam();
		ServiceInfo newServiceInfo = serviceInfoBuilder.build(oldServiceInfo, customizedParam, toRecycleBin);
		newServiceInfo.modifyProperties("nodeType", newServiceInfo.getNodeType());
		newServiceInfo.modifyProperties("serviceTypeVersion", rootServiceInfo.getServiceTypeVersion());
		newServiceInfo.getRequestInfo().setParentID(rootRequestInfo.getId());
		return newServiceInfo;
	}

	/* 删除的时候额外过滤一次未提交的资源 */
	public void checkUncommitServiceStatus(final ServiceInfo serviceInfo) throws ServiceException {
		// A service absent from the uncommitted store passes. One present with intent DESIGNED or
		// PROVISIONEDINACTIVE aborts the caller's whole build with a bad-request error, while any
		// other state passes.
		ServiceInfo unCommitServiceInfo = uncommittedMemberServiceDao.getMoById(serviceInfo.getId());
		if (null != unCommitServiceInfo) {
			String intentProvisionState = unCommitServiceInfo.getIntentProvisonState();
			if (ProvisionStateEnum.DESIGNED.getName().equals(intentProvisionState)
					|| ProvisionStateEnum.PROVISIONEDINACTIVE.getName().equals(intentProvisionState)) {
				throw new BadReqException(ExceptionErrorCode.UNCOMMITED_SERVICE_EXIST);
			}
		}
	}

	/**
	 * Same as the patch variant but without nodeType or a parent id; the batch caller sets the
	 * parent to the batch request afterwards.
	 */
	public ServiceInfo buildNewServiceInfo4DeleteFlow(final ServiceInfo oldService) throws ServiceException {
		String toRecycleBin = rootRequestInfo.getToRecycleBin();
		JsonNode customizedParam = rootRequestInfo.getCustomizedParam();
		ServiceInfo newServiceInfo = serviceInfoBuilder.build(oldService, customizedParam, toRecycleBin);
		newServiceInfo.modifyProperties("serviceTypeVersion", rootServiceInfo.getServiceTypeVersion());
		return newServiceInfo;
	}

	public void rebuildMemberServiceInfo(final ServiceInfo rootSvc) throws ServiceException {
		List<ServiceInfo> serviceInfos = memberServiceDao.queryCurrentByRootServiceId(rootSvc.getId());
		// With no stored members the root's existing member list is left as it is.
		if (CollectionUtils.isEmpty(serviceInfos)) {
			return;
		}
		recoverServiceRelation(rootSvc, serviceInfos);
	}

	public void constructParentService(final ServiceInfo parentSvc) throws ServiceException {
		// Depth-first: a child's own subtree is filled before the child is added. A child in the
		// recycle bin is skipped together with all its descendants, and children are appended to
		// any members already present.
		List<ServiceInfo> childrenServices = memberServiceDao.queryAllChildServicesByParentId(parentSvc.getId());
		if (CollectionUtils.isNotEmpty(childrenServices)) {
			for (ServiceInfo child : childrenServices) {
				if (!child.isInRecycle()) {
					constructParentService(child);
					parentSvc.addMemberService(child);
				}
			}
		}
	}

	/**
	 * Groups services by parent id, then hands each service the list keyed by its own id. Example:
	 * root R with A (parent R) and B (parent A) gives {R:[A], A:[B]}, so R gets [A], A gets [B]
	 * and B gets null because no list exists under its id.
	 */
	private void recoverServiceRelation(final ServiceInfo parentInfo, final List<ServiceInfo> serviceInfos) {
		Map<String, List<ServiceInfo>> parentServiceInfoMap = new HashMap<String, List<ServiceInfo>>();
		// Seeded so the root always ends up with a non-null list, even when no queried service
		// names it as parent.
		parentServiceInfoMap.put(parentInfo.getId(), new ArrayList<ServiceInfo>());
		for (ServiceInfo info : serviceInfos) {
			String parentServiceId = info.getParentServiceId();
			if (!parentServiceInfoMap.containsKey(parentServiceId)) {
				parentServiceInfoMap.put(parentServiceId, new ArrayList<ServiceInfo>());
			}
			parentServiceInfoMap.get(parentServiceId).add(info);
		}
		for (ServiceInfo info : serviceInfos) {
			List<ServiceInfo> subServiceInfos = parentServiceInfoMap.get(info.getId());
			info.setMemberServiceList(subServiceInfos);
		}
		// Services whose parent id matches neither the root nor any queried service are grouped in
		// the map but never attached to the tree.
		parentInfo.setMemberServiceList(parentServiceInfoMap.get(parentInfo.getId()));
	}

}
