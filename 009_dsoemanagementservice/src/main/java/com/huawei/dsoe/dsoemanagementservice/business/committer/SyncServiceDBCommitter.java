/*
 * Writes synchronized service data straight into the committed tables, without an uncommitted
 * stage; the inherited commit and unCommit only log. commitAll archives the currently stored
 * service into history, adds the impl, upserts the request and updates the service in the root or
 * member table. commitStatus refreshes only the impl and the service row. Lookups try the root
 * table before the member table. buildMemberService loads member services with their impls and
 * attaches them to a root, either as a rebuilt parent-child tree or as a flat set of chosen ids.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.WorkPlan;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Lazy
public class SyncServiceDBCommitter
    extends BaseDBCommitter {
    private static final Logger LOGGER = LoggerFactory.getLogger(SyncServiceDBCommitter.class);

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unCommit(ActionParameter actionParameter)
        throws ServiceException {
        LOGGER.info("nothing to do");
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void commit(ActionParameter actionParameter)
        throws ServiceException {
        LOGGER.info("nothing to do");
    }

    @Transactional(rollbackFor = Exception.class)
    public void commitAll(ServiceInfo serviceInfo, ImplInfo implInfo)
        throws ServiceException {
        LOGGER.warn("commit new service {}", getLogInfo(serviceInfo));
        // Read the stored copy before any write, so the history row holds the state prior to this
        // commit; it is null when the id is in neither table.
        ServiceInfo dbService = queryService(serviceInfo.getId());

        // keep the current stored service as history before overwriting it
        LOGGER.warn("add to history {}", getLogInfo(dbService));
        // With no stored service there is nothing to archive, and the log line above then shows
        // null.
        if (dbService != null) {
            historyServiceDao.addMo(dbService);
        }

        implDao.addMo(implInfo);
        RequestInfo requestInfo = serviceInfo.getRequestInfo();
        saveRequest(requestInfo);
        // isRoot decides whether the root table or the member table is updated.
        updateService(serviceInfo);

    }

    @Transactional(rollbackFor = Exception.class)
    public void commitStatus(ServiceInfo serviceInfo, ImplInfo implInfo)
        throws ServiceException {
        // The impl is written first with its stored work plan, then the service without its
        // request.
        updateImplWithWorkPlan(implInfo);
        updateServiceNoRequest(serviceInfo);
    }

    public ServiceInfo queryService(String id)
        throws ServiceException {
        ServiceInfo serviceInfo = serviceDao.getMoById(id);
        // The member table is queried only when no root row has this id.
        return (serviceInfo != null) ? serviceInfo : memberServiceDao.getMoById(id);
    }

    private void updateService(ServiceInfo serviceInfo)
        throws ServiceException {
        if (serviceInfo.isRoot()) {
            serviceDao.updateMo(serviceInfo);
        } else {
            memberServiceDao.updateMo(serviceInfo);
        }
    }

    private void updateServiceNoRequest(ServiceInfo serviceInfo)
        throws ServiceException {
        // A null service is skipped without error.
        if (Objects.isNull(serviceInfo)) {
            return;
        }
        RequestInfo requestInfo = serviceInfo.getRequestInfo();
        // The request is detached only for this write, so updateService stores the service alone;
        // finally puts it back even when the update throws, leaving the caller's object as it was.
        serviceInfo.setRequestInfo(null);

        try {
            updateService(serviceInfo);
        } finally {
            serviceInfo.setRequestInfo(requestInfo);
        }

    }

    public void updateImplWithWorkPlan(ImplInfo implInfo)
        throws ServiceException {
        if (implInfo != null) {

            // The caller's work plan is replaced by the stored one, converted to WorkPlan with a
            // Jackson mapper, so updating the impl keeps the stored work plan; a null impl is
            // ignored.
            implInfo.setWorkPlan(JsonUtil.getMapperWithNull()
                .convertValue(implDao.getWorkPlanById(implInfo.getId()), WorkPlan.class));
            implDao.updateMo(implInfo);
        }
    }

    public ImplInfo queryImpl(String implID)
        throws ServiceException {
        return implDao.getMoById(implID);
    }

    public void saveRequest(RequestInfo request)
        throws ServiceException {
        // Upsert keyed on the request id: add when absent, otherwise update.
        boolean isRequestExist = requestDao.isExisted(request.getId());
        if (!isRequestExist) {
            LOGGER.warn("db addService add request:{}", request.getId());
            requestDao.addMo(request);
        } else {
            LOGGER.warn("db addService update request:{}", request.getId());
            requestDao.updateMo(request);
        }
    }

    public void buildMemberService(ServiceInfo parent, boolean includeAll, List<String> includeMemberList)
        throws ServiceException {
        // Returns unchanged when there is no parent, when the parent is a member, or when neither
        // all members nor any chosen ids were asked for.
        if (parent == null ||
            (!includeAll && CollectionUtils.isEmpty(includeMemberList)) ||
            !parent.isRoot()) {
            return;
        }

        List<String> includeMemberIDs;

        if (includeAll) {
            // includeAll ignores includeMemberList and takes the ids of every current member under
            // this root.
            List<ServiceInfo> memberServiceList = memberServiceDao.queryCurrentByRootServiceId(parent.getId());
            includeMemberIDs = memberServiceList.stream().map(member -> member.getId())
                .collect(Collectors.toList());
        } else {
            includeMemberIDs = includeMemberList;
        }

        List<ServiceInfo> includeMemberServices = queryMemberServiceImpl(includeMemberIDs);
        if (CollectionUtils.isEmpty(includeMemberServices)) {
            return;
        }

        // Only includeAll rebuilds the hierarchy; chosen ids are attached flat to the parent,
        // whatever their own parent id is.
        if (includeAll) {
            appendMember(parent, includeMemberServices);
        } else {
            includeMemberServices.forEach(member -> {
                parent.addMemberService(member);
                copyServiceTypeVersion(parent, member);
            });
        }
    }

    private List<ServiceInfo> queryMemberServiceImpl(List<String> memberIDs)
        throws ServiceException {
        // An empty id list returns a new empty list without querying.
        if (CollectionUtils.isEmpty(memberIDs)) {
            return new ArrayList<>();
        }
        return memberServiceDao.getMemberServiceByIdsImpl(memberIDs, true);
    }

    /**
     * Recursively builds the tree from one flat list: for root R with members A (parent R) and B
     * (parent A), R receives A, then the call for A gives A its member B.
     */
    private void appendMember(ServiceInfo parent, List<ServiceInfo> memberServiceList) {
        for (ServiceInfo member : memberServiceList) {
            if (isMember(parent, member)) {
                parent.addMemberService(member);
                copyServiceTypeVersion(parent, member);

                appendMember(member, memberServiceList);
            }
        }
    }

    private boolean isMember(ServiceInfo parent, ServiceInfo member) {
        // A service whose parent id equals its own id is excluded, so it is never attached to
        // itself and the recursion does not loop on it.
        return !StringUtils.equals(member.getId(), parent.getId()) &&
            StringUtils.equals(member.getParentServiceId(), parent.getId());
    }

    private void copyServiceTypeVersion(ServiceInfo src, ServiceInfo dst) {
        // The member takes the parent's type version only when both have the same service type.
        if (StringUtils.equals(src.getServiceType(), dst.getServiceType())) {
            dst.setServiceTypeVersion(src.getServiceTypeVersion());
        }
    }

    /**
     * Builds id:requestId:root, or id:member when no request is attached, and returns null for a
     * null service.
     */
    private String getLogInfo(ServiceInfo serviceInfo) {
        if (serviceInfo == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(serviceInfo.getId());
        sb.append(':');
        if (serviceInfo.getRequestInfo() != null) {
            sb.append(serviceInfo.getRequestInfo().getId());
            sb.append(':');
        }
        sb.append(serviceInfo.isRoot() ? "root" : "member");
        return sb.toString();
    }

}
