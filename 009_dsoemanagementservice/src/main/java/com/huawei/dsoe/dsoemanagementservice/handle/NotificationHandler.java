/*
 * Builds change notifications that compare a service's previous and current state, and sends them
 * through the inherited messageNotify. When the changed service is not a root, its report is
 * wrapped in a report for each ancestor, read from the DAOs, so the message carries the tree from
 * the root down to the change. The ServiceInfo overloads call notify directly. The
 * action-parameter and completion overloads build the same kind of nesting from their parameter
 * trees and call asyncNotify. A TERMINATED service is treated as absent throughout, through
 * getServiceInfo.
 */
package com.huawei.dsoe.dsoemanagementservice.handle;

import com.huawei.bsp.as.util.Pair;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ServiceCompleteModel;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.mode.ImplInfoQueryMode;
import com.huawei.dsoe.dsoemanagementservice.messagereport.bean.ReportModel;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class NotificationHandler extends NotificationHandlerBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(NotificationHandler.class);

    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Resource
    @Lazy
    private ImplDao implDao;

    public NotificationHandler() {
    }

    /**
     * Reads the implementation records for both versions by their impl IDs, then hands everything
     * to the four-argument overload.
     */
    public void sendNotification(ServiceInfo preServiceInfo, ServiceInfo currServiceInfo) throws ServiceException {
        Pair<ImplInfo, ImplInfo> implInfoPair = queryImplInfo(preServiceInfo, currServiceInfo);
        sendNotification(preServiceInfo, currServiceInfo, implInfoPair.first(), implInfoPair.second());
    }

    public void sendNotification(ServiceInfo preServiceInfo, ServiceInfo currServiceInfo, ImplInfo preImplInfo, ImplInfo currImplInfo) throws ServiceException {
        // A service whose intent provision state is TERMINATED becomes null here, so that side is
        // left out of the report.
        preServiceInfo = getServiceInfo(preServiceInfo);
        currServiceInfo = getServiceInfo(currServiceInfo);

        if (null == preServiceInfo && null == currServiceInfo) {
            LOGGER.warn("preServiceInfo and currServiceInfo is null, no need to sendNotification.");
            return;
        }

        // The timestamp is taken once and set on the child report and on every ancestor wrapper,
        // so all levels carry the same event time.
        String eventTime = TimeConverterUtil.timeLongToStr(System.currentTimeMillis());
        ReportModel currReportModel = messageNotify.constructReportModel(preServiceInfo, currServiceInfo, preImplInfo,
                currImplInfo);
        currReportModel.setNotificationEventTime(eventTime);

        // 判断当前活动记录的业务是不是根业务，如果不是根业务则需要重新构建业务树
        if (null == currServiceInfo || currServiceInfo.isRoot()) {
            messageNotify.notify(currReportModel);
            return;
        }

        // Ancestor implementation records are read without drafts, matching queryImplInfo.
        ImplInfoQueryMode queryMode = new ImplInfoQueryMode().setWithDraft(false);
        ServiceInfo serviceInfo = currServiceInfo;
        // 获取根以外的业务，上报业务树信息
        while (serviceInfo != null && !serviceInfo.isRoot()) {
            // Each pass moves up one parent and wraps the report built so far as a member of a
            // report for that parent, with the same ServiceInfo on both sides. For leaf C under B
            // under root A, the result is A{B{C}}. The root itself is wrapped before the loop test
            // stops at it.
            ServiceInfo parentServiceInfo = serviceDao.getMoById(serviceInfo.getParentServiceId());
            if (parentServiceInfo != null) {
                ImplInfo currDbImplInfo = parentServiceInfo.getImplID() != null
                        ? this.implDao.getMoById(parentServiceInfo.getImplID(), queryMode)
                        : null;
                ReportModel reportModel = messageNotify.constructReportModel(parentServiceInfo, parentServiceInfo,
                        currDbImplInfo, currDbImplInfo);

                reportModel.setNotificationEventTime(eventTime);
                reportModel.addMemberReport(currReportModel);
                currReportModel = reportModel;
            }
            // If a parent lookup returns null, serviceInfo becomes null and the loop ends, so the
            // report sent is rooted at the last ancestor found.
            serviceInfo = parentServiceInfo;
        }
        messageNotify.notify(currReportModel);
    }

    /**
     * isRoot is true when either side is a root or both sides are absent. Only then is a single
     * report, with no members, sent here. Otherwise the call is converted to a
     * WhiteActionParameter and takes the tree-building path.
     */
    public void sendNotification(ActionParameter actionParameter) throws ServiceException {

        if (! isRoot(actionParameter.getDataParameter().getPrevService(), actionParameter.getDataParameter().getCurrService())) {
            WhiteActionParameter whiteActionParameter = new WhiteActionParameter(actionParameter.getDataParameter().getPrevService(),
                    actionParameter.getDataParameter().getCurrService(), actionParameter.getActionType());
            sendNotification(whiteActionParameter);
            return;
        }

        ServiceInfo preServiceInfo = getServiceInfo(actionParameter.getDataParameter().getPrevService());
        ServiceInfo curServiceInfo = getServiceInfo(actionParameter.getDataParameter().getCurrService());
        ReportModel reportModel = buildReportModel(preServiceInfo, curServiceInfo);
        if (null != reportModel) {
            messageNotify.asyncNotify(reportModel);
        }
    }

    public void sendNotification(WhiteActionParameter actionParameter) throws ServiceException {

        WhiteActionParameter root = actionParameter;
        // 判断当前活动记录的业务是不是根业务，如果不是根业务则需要重新构建业务树
        if (isRoot(actionParameter.getDataParameter().getPrevService(), actionParameter.getDataParameter().getCurrService())) {
            root = actionParameter;
        } else {
            // Wraps the parameter in a MODIFY parameter for each ancestor. buildMemberDataDeque
            // below turns that chain into nested reports.
            root = buildTreeOfActionParameter(actionParameter);
        }

        ServiceInfo preServiceInfo = getServiceInfo(root.getDataParameter().getPrevService());
        ServiceInfo curServiceInfo = getServiceInfo(root.getDataParameter().getCurrService());
        ReportModel reportModel = buildReportModel(preServiceInfo, curServiceInfo);
        if (null != reportModel) {
            // Member reports are attached only when the top report exists, that is, when at least
            // one side of the top service is present and not terminated.
            buildMemberDataDeque(root, reportModel);
            messageNotify.asyncNotify(reportModel);
        }
    }

    /**
     * The completion model already carries its own member tree, so no ancestor lookup is done
     * here.
     */
    public void sendNotification(ServiceCompleteModel completeModel) throws ServiceException {
        ReportModel reportModel = getReportModel(completeModel);
        if (null != reportModel) {
            buildMemberDataDeque(completeModel, reportModel);
            messageNotify.asyncNotify(reportModel);
        }
    }
}
