/*
 * Site-facing wrapper that prepares requests and then calls ServiceOperationResourceDelegateImpl.
 * For immediate drafting, it rebuilds a SyncDraftingRequest from the history snapshot stored for a
 * given request ID, together with that snapshot's implementation record. For state sync, it marks
 * the call as synchronized and records an operation log entry whether the call succeeds or fails.
 * Both paths clear thread-local extension parameters when they finish.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.drafting.api.model.SyncDraftingRequest;
import com.huawei.dsoe.dsoemanagementservice.dao.HistoryServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceOperationSiteResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.UIDraftingRequest;
import com.huawei.dsoe.dsoemanagementservice.operationlog.CommonOperationLogOperator;
import com.huawei.dsoe.dsoemanagementservice.operationlog.OperateResult;
import com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogPolicy;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.netmatrix.unicbb.proxy.operlog.base.log.LogLevel;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class ServiceOperationSiteResourceDelegateImpl implements ServiceOperationSiteResourceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceOperationSiteResourceDelegateImpl.class);

    @Autowired
    @Lazy
    private ServiceOperationResourceDelegateImpl serviceOperationResourceDelegate;

    @Autowired
    @Lazy
    private HistoryServiceDao historyServiceDao;

    @Autowired
    @Lazy
    private ImplDao implDao;

    @Autowired
    @Lazy
    private CommonOperationLogOperator logOperator;

    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    /**
     * Replays drafting using the service properties saved for one earlier request. When
     * rollbackPolicy is "intent-rollback", that value is also published as the thread's
     * "operation-type" so that downstream code can see it for this call.
     */
    public String draftingExecuteImmediate(HttpContext httpContext, String serviceID, UIDraftingRequest uiDraftingRequest) throws ServiceException {
        try {
            if ("intent-rollback".equals(uiDraftingRequest.getRollbackPolicy())) {
                ThreadContextTransfer.appendThreadExtParam("operation-type", "intent-rollback");
            }
            String requestID = uiDraftingRequest.getRequestID();
            // The snapshot is looked up by both serviceID and requestID; a missing snapshot is
            // answered with a 404 BadReqException instead of drafting from live service data.
            ServiceInfo serviceInfo = historyServiceDao.getServicePropertiesByServiceIDAndRequestID(serviceID, requestID);
            if (null == serviceInfo) {
                LOGGER.error("Service history is not exist, Request ID {}.", requestID);
                throw new BadReqException(ExceptionErrorCode.HISTORY_SERVICE_NOT_EXIST, 404);
            }
            SyncDraftingRequest draftingReq = new SyncDraftingRequest();
            draftingReq.setProperties(serviceInfo.getProperties());
            draftingReq.setImplID(serviceInfo.getImplID());
            draftingReq.setNodeType(serviceInfo.getServiceType());
            // The implementation record is fetched by the snapshot's implID, not the service's
            // current one, so the draft matches the historical state.
            ImplInfo implInfo = implDao.getMoById(serviceInfo.getImplID());
            draftingReq.setImplementation(
                    JsonUtil.getMapperWithNull().convertValue(implInfo.getFulfillmentImpl(), ServiceImplementation.class));
            return serviceOperationResourceDelegate.draftingExecuteImmediate(httpContext, serviceID, draftingReq);
        } finally {
            ThreadContextTransfer.clearLocalParam();
        }
    }

    /**
     * Wraps the inner state sync with an operation log: ENDSUCCESSFUL with empty detail on
     * success, and FAILURE with formatted exception detail when a ServiceException is thrown.
     */
    public CUDRspID syncServiceState(HttpContext httpContext, String serviceID, OperationReqPara operationReqPara, Boolean statusOnly)
            throws ServiceException {
        // Operator info is collected from the HTTP context before the sync runs, so the same info
        // is used for both the success and the failure entry.
        Map<String, String> operatorInfo = logOperator.generateOperatorInfo(httpContext, LogLevel.MINOR, OperationLogPolicy.SERVICE_SYNC);
        try {
            ThreadContextTransfer.appendThreadExtParam("synchronizedMode", Boolean.TRUE.toString());
            CUDRspID cudRspID = serviceOperationResourceDelegate.syncServiceState(httpContext, serviceID, operationReqPara, statusOnly);
            logOperator.writeLog(operatorInfo, serviceID, OperateResult.ENDSUCCESSFUL, "");
            return cudRspID;
        } catch (ServiceException e) {
            // The service name is looked up only to label the failure log; if the service no
            // longer exists, the operation object is null.
            ServiceInfo serviceInfo = serviceDao.getMoByIdWithoutReqEx(serviceID);
            String oprObj = null == serviceInfo ? null : serviceInfo.getName();
            String errorInfo = ExceptionTranslateHelper.formatExceptionDetailInfo(e, oprObj);
            logOperator.writeLog(operatorInfo, serviceID, OperateResult.FAILURE, errorInfo);
            // The original exception is rethrown after logging; other exception types bypass this
            // catch and write no log entry.
            throw e;
        } finally {
            ThreadContextTransfer.clearLocalParam();
        }
    }
}
