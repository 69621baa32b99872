/*
 * Shared helpers for building nested notification reports. They filter out terminated services,
 * look up implementation records, decide whether a change concerns a root service, and recursively
 * turn parameter trees or completion trees into report trees. Only messageNotify is shared with
 * subclasses. The DAO fields here are private and injected separately from those of any subclass.
 */
package com.huawei.dsoe.dsoemanagementservice.handle;

import com.huawei.bsp.as.util.Pair;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ServiceCompleteModel;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.mode.ImplInfoQueryMode;
import com.huawei.dsoe.dsoemanagementservice.messagereport.MessageNotify;
import com.huawei.dsoe.dsoemanagementservice.messagereport.bean.ReportModel;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;

public class NotificationHandlerBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(NotificationHandlerBase.class);

    @Resource
    @Lazy
    protected MessageNotify messageNotify;

    @Resource
    @Lazy
    private ImplDao implDao;

    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    public NotificationHandlerBase() {
    }

    /**
     * Works depth first. Each member's report is built, attached to the parent report, and then
     * filled from that member's own members. A member whose two sides are both null or terminated
     * yields no report, so it is dropped together with its whole subtree.
     */
    protected void buildMemberDataDeque(WhiteActionParameter actionParameter, ReportModel reportModel)
            throws ServiceException {

        List<WhiteActionParameter> members = actionParameter.getMemberActionParameterList();

        if (CollectionUtils.isEmpty(members)) {
            return;
        }

        for (WhiteActionParameter member : members) {
            ServiceInfo preServiceInfo = getServiceInfo(member.getDataParameter().getPrevService());
            ServiceInfo curServiceInfo = getServiceInfo(member.getDataParameter().getCurrService());
            ReportModel memberReportModel = buildReportModel(preServiceInfo, curServiceInfo);
            if (memberReportModel != null) {
                reportModel.addMemberReport(memberReportModel);
                buildMemberDataDeque(member, memberReportModel);
            }
        }
    }

    /**
     * Uses the same depth-first walk over completion models. A member for which getReportModel
     * returns null is skipped along with all its descendants.
     */
    protected void buildMemberDataDeque(ServiceCompleteModel completeModel, ReportModel reportModel)
            throws ServiceException {

        List<ServiceCompleteModel> members = completeModel.getMemberServiceCompletes();

        if (CollectionUtils.isEmpty(members)) {
            return;
        }

        for (ServiceCompleteModel member : members) {

            ReportModel memberReportModel = getReportModel(member);
            if (memberReportModel != null) {
                reportModel.addMemberReport(memberReportModel);
                buildMemberDataDeque(member, memberReportModel);
            }
        }
    }

    /**
     * Builds a chain upward from the changed parameter. It starts from the current service, or
     * from the previous one when the current one is null, as after a deletion. Every ancestor
     * becomes a new top node that holds the chain built so far as its member.
     */
    protected WhiteActionParameter buildTreeOfActionParameter(WhiteActionParameter actionParameter)
            throws ServiceException {
        ServiceInfo serviceInfo = actionParameter.getDataParameter().getCurrService() != null
                ? actionParameter.getDataParameter().getCurrService() : actionParameter.getDataParameter().getPrevService();

        // 从父业务开始往上找
        String parentId = serviceInfo.getParentServiceId();
        WhiteActionParameter cur = actionParameter;
        while (parentId != null) {
            // 根据父ID查询父业务的实际数据
            ServiceInfo temp = serviceDao.getMoById(parentId);

            // If any ancestor is missing from the DAO, the partial chain is discarded and the
            // original parameter is returned unwrapped.
            if (temp == null) {
                return actionParameter;
            }

            // 不管是否真的有update操作，都以MODIFY上报父业务
            WhiteActionParameter next = new WhiteActionParameter(temp, temp, ActionType.MODIFY);
            next.addActionParameter(cur);
            cur = next;

            // Stops after wrapping an ancestor whose root id is null or equal to the parent id
            // being looked up, which is the root. The loop also ends when an ancestor has no
            // parent id.
            if (temp.getRootServiceId() == null || temp.getRootServiceId().equals(parentId)) {
                break;
            }

            parentId = temp.getParentServiceId();
        }

        return cur;
    }

    /**
     * Returns true if either side is a root, meaning its root id is null or equals its own id. For
     * example, a current service with root id "r" and id "x" is not a root, yet the result is
     * still true if the previous service has a null root id. Both sides absent also counts as
     * root, so callers skip the ancestor walk.
     */
    protected  boolean isRoot(ServiceInfo preService, ServiceInfo curService) {
        ServiceInfo pre = getServiceInfo(preService);
        ServiceInfo cur = getServiceInfo(curService);

        if (null == cur  && null == pre) {
            return true;
        } else if (cur != null) {
            if (cur.getRootServiceId() == null || cur.getRootServiceId().equals(cur.getId())) {
                return  true;
            }
        }

        if (pre != null) {
            if (pre.getRootServiceId() == null || pre.getRootServiceId().equals(pre.getId())) {
                return true;
            }

        }

        return false;
    }

    /**
     * Clears the member lists on both given objects, mutating them, so each report describes only
     * its own service. Children are added separately as member reports.
     */
    protected ReportModel buildReportModel(ServiceInfo preServiceInfo, ServiceInfo curServiceInfo)
            throws ServiceException {
        if (null == preServiceInfo && null == curServiceInfo) {
            LOGGER.warn("preServiceInfo and currServiceInfo is null, no need to sendNotification.");
            return null;
        }

        if (preServiceInfo != null) {
            preServiceInfo.setMemberServiceList(null);
        }

        if (curServiceInfo != null) {
            curServiceInfo.setMemberServiceList(null);
        }

        return getReportModel(preServiceInfo, curServiceInfo);
    }

    /**
     * A missing service or a null impl ID gives null in that slot without any DAO call. Draft
     * records are excluded.
     */
    protected Pair<ImplInfo, ImplInfo> queryImplInfo(ServiceInfo preServiceInfo, ServiceInfo currServiceInfo)
            throws ServiceException {
        String preServiceImplId =
                Optional.ofNullable(preServiceInfo).map(ServiceInformation::getImplID).orElse(null);
        String currServiceImplId =
                Optional.ofNullable(currServiceInfo).map(ServiceInformation::getImplID).orElse(null);

        ImplInfoQueryMode queryMode = new ImplInfoQueryMode().setWithDraft(false);
        ImplInfo preImplInfo = null == preServiceImplId ? null : implDao.getMoById(preServiceImplId, queryMode);
        ImplInfo currImplInfo = null == currServiceImplId ? null : implDao.getMoById(currServiceImplId, queryMode);
        return new Pair<>(preImplInfo, currImplInfo);
    }

    protected ReportModel getReportModel(ServiceInfo preServiceInfo, ServiceInfo currServiceInfo)
            throws ServiceException {
        Pair<ImplInfo, ImplInfo> implInfoPair = queryImplInfo(preServiceInfo, currServiceInfo);
        return messageNotify.constructReportModel(preServiceInfo, currServiceInfo, implInfoPair.first(),
                implInfoPair.second());
    }

    /**
     * The action type decides which sides are used, compared by name: CREATE drops the previous
     * side and DELETE drops the current side. Returns null when both resulting services are null.
     */
    protected ReportModel getReportModel(ServiceCompleteModel completeModel) throws ServiceException {

        Pair<ServiceInfo, ImplInfo> preServiceAndImplInfo = getPreServiceAndImplInfo(completeModel);
        Pair<ServiceInfo, ImplInfo> curServiceAndImplInfo = getCurServiceAndImplInfo(completeModel);

        if (null == preServiceAndImplInfo.first() && null == curServiceAndImplInfo.first()) {
            LOGGER.warn("preServiceInfo and currServiceInfo is null, no need to sendNotification.");
            return null;
        }

        return messageNotify.constructReportModel(preServiceAndImplInfo.first(), curServiceAndImplInfo.first(),
                preServiceAndImplInfo.second(), curServiceAndImplInfo.second());
    }

    /**
     * Returns null for null input or for the TERMINATED state. A null provision state is not equal
     * to TERMINATED under StringUtils.equals, so such a service is kept.
     */
    protected ServiceInfo getServiceInfo(ServiceInfo serviceInfo) {

        if (null != serviceInfo && !StringUtils.equals(serviceInfo.getIntentProvisonState(), ProvisionStateEnum.TERMINATED.getName())) {
            return serviceInfo;
        }

        return null;
    }

    private Pair<ServiceInfo, ImplInfo> getCurServiceAndImplInfo(ServiceCompleteModel completeModel) {

        if (ActionType.DELETE.getName().equals(completeModel.getActionType().getName())) {
            return new Pair<ServiceInfo, ImplInfo>(null, null);
        }

        return new Pair<ServiceInfo, ImplInfo>(completeModel.getCurServiceInfo(), completeModel.getCurImplInfo());
    }

    private Pair<ServiceInfo, ImplInfo> getPreServiceAndImplInfo(ServiceCompleteModel completeModel) {

        if (ActionType.CREATE.getName().equals(completeModel.getActionType().getName())) {
            return new Pair<ServiceInfo, ImplInfo>(null, null);
        }

        return new Pair<ServiceInfo, ImplInfo>(completeModel.getPreServiceInfo(), completeModel.getPreImplInfo());
    }

}
