/*
 * Retries, rolls back or steps forward a failed request, choosing one of two paths. A request with
 * no child requests is treated as black-box and handed to RequestResourceDelegateImpl. Otherwise
 * the work goes to the white-box handlers, using the batch (parent) request and its service. Each
 * public method first stores the HttpContext in a thread-local holder. The white-box retry and
 * step-forward paths put the service type under ROUTINGKEY in the log4j ThreadContext, swap in the
 * catalog's highest z version of the service type, and clear the thread context in a finally
 * block.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.aop.RequestLock;
import com.huawei.dsoe.dsoemanagementservice.business.handler.retry.WhiteBoxRequestRetryHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.rollback.WhiteBoxRequestRollbackHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.step.WhiteBoxStepForwardHandler;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.VersionUpgradeMode;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.delegate.HugeRequestResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.SimpleRequestInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.RequestResourceValidator;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * DSOEManagementService接口的实现类
 *
 */
@Component
public class HugeRequestResourceDelegateImpl implements HugeRequestResourceDelegate {

    private static final Logger LOGGER = LoggerFactory.getLogger(HugeRequestResourceDelegateImpl.class);

    /**
     * Key under which the service type is put into the log4j ThreadContext while a white-box retry
     * or step-forward runs.
     */
    private static final String ROUTINGKEY = "ROUTINGKEY";

    
    @Autowired
    @Lazy
    private RequestDao requestDao;
    
    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;
    
    @Resource
    @Lazy
    private ContextOper resetContext;
    
    @Autowired
    @Lazy
    private WhiteBoxRequestRollbackHandler rollbackWhiteBoxHandler;
    
    @Autowired
    @Lazy
    private WhiteBoxRequestRetryHandler whiteBoxRequestRetryHandler;
    
    /**
     * Handles black-box requests, meaning those without child requests, for both retry and
     * rollback.
     */
    @Autowired
    @Lazy
    private RequestResourceDelegateImpl blackBoxRequestDelete;
    
    @Resource(name="WhiteBoxStepForwardHandler")
    @Lazy
    private WhiteBoxStepForwardHandler whiteBoxStepForwardHandler;
    
    @Autowired
    @Lazy
    private RequestResourceValidator validator;
   
    @Resource
    @Lazy
    private LockOperator lockOperator;
    @RequestLock
    @Override
    public CUDRspID retryFailedRequest(HttpContext context, String requestID) throws ServiceException {
        //设置成全局变量，实现OO用户信息透传
        HttpContextThreadLocalUtil.setGlobalHttpContext(context);
        //query request 信息
        RequestInfo requestInfo = requestDao.getMoById(requestID);
        // Throws BadReqException with 404 when the ID matches no request, before any other lookup.
        checkRequestExist(requestInfo);

        // batch状态为终态，且成功，请求不重试
        if (IsFinish.TRUE.getName().equals(requestInfo.getIsFinished()) && HttpStatus.isSuccess(requestInfo.getResultHTTPCode())) {
            // A finished request with a successful HTTP code is not retried; only the request ID
            // is returned and no handler runs.
            LOGGER.info("Request {} is successful, on need to retry.", requestID);
            CUDRspID cudRspID = new CUDRspID();
            cudRspID.setRequestID(requestID);
            // This early return releases the lock on the service ID through lockOperator; the
            // other return paths of this method do not call unLock here.
            lockOperator.unLock(requestInfo.getServiceID());
            return cudRspID;
        }
        // 列出子request
        List<RequestInfo> requestInfoList = requestDao.getMoByParentID(requestInfo.getId());
        // 判断是黑盒请求，走黑盒接口处理
        if (CollectionUtils.isEmpty(requestInfoList)) {
            // An empty or missing child list means black-box; the response carries the request ID
            // and service ID, not a new request ID.
            blackBoxRequestDelete.doRetryAction(context, requestInfo.getId());
            CUDRspID cudRspID = new CUDRspID();
            cudRspID.setRequestID(requestInfo.getId());
            cudRspID.setServiceID(requestInfo.getServiceID());
            return cudRspID;
        }
        // 如果传入的是child request id则找到它的parent request
        if (StringUtils.isNotEmpty(requestInfo.getParentID())) {
            // Reached only for a request that has child requests and also a parent ID, so a plain
            // child request ID has already left through the black-box branch above.
            requestInfo = requestDao.getMoById(requestInfo.getParentID());
            checkRequestExist(requestInfo);
        }

        // 获取requst中的service信息
        ServiceInfo serviceInfo = serviceDao.getMoById(requestInfo.getServiceID());
        // Rejects a missing service and also one whose provision state is TERMINATED, both with
        // 404.
        checkServiceExist(requestInfo, serviceInfo);
        try {
            //设置成全局变量，实现OO用户信息透传
            HttpContextThreadLocalUtil.setGlobalHttpContext(context);
            // Everything logged on this thread until the finally block carries the service type as
            // routing key.
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            //从catalog获取z版本最高版本
            String maxVersion = CatalogServiceAdapter.upgradeZVersion(serviceInfo.getServiceType(), serviceInfo.getServiceTypeVersion());
            // Changes only the in-memory ServiceInfo, so the retry handler below works against the
            // newest z version the catalog returns rather than the stored one.
            serviceInfo.modifyProperties("serviceTypeVersion", maxVersion);
            LOGGER.warn("retryFailedRequest.rootServiceID {}, requestId is {}", requestInfo.getServiceID(), requestID);
            CUDRspID rspID = whiteBoxRequestRetryHandler.retryRequest(serviceInfo, requestInfo); //重试请求
            resetContext.resetContextStatus(context, rspID.getRequestID());
            return rspID;
        } finally {
            // clearAll empties the whole thread context map and stack, so any other keys put
            // earlier on this thread are removed too.
            ThreadContext.clearAll();
        }

    }

    /**
     * A service counts as absent when it is null or its provision state equals the TERMINATED
     * name; either case throws SERVICE_NOT_EXIST with 404.
     */
    private void checkServiceExist(RequestInfo requestInfo, ServiceInfo serviceInfo) throws BadReqException {
        if (null == serviceInfo || StringUtils.equals(serviceInfo.getProvisonState(), ProvisionStateEnum.TERMINATED.getName())) {
            LOGGER.error("Service {} is not exist.", requestInfo.getServiceID());
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, HttpStatus.NOT_FOUND_404);
        }
    }

    private void checkRequestExist(RequestInfo requestInfo) throws BadReqException {
        if (null == requestInfo) {
            LOGGER.error("Request does not exist, can't do retry operation.");
            throw new BadReqException(ExceptionErrorCode.REQUEST_NOT_EXIST, HttpStatus.NOT_FOUND_404);
        }
    }

    /**
     * Unlike retry, a missing request is not an error: it is logged and a response holding just
     * the given ID is returned.
     */
    @RequestLock
    public CUDRspID rollbackFailedRequest(HttpContext context, String requestID, String force) throws ServiceException {
        LOGGER.warn("rollbackFailedRequest requestID:{}, force={}.", requestID, force);
        //设置成全局变量，实现OO用户信息透传
        HttpContextThreadLocalUtil.setGlobalHttpContext(context);
        //query request 信息
        SimpleRequestInfo requestInfo = requestDao.getSimpleMoById(requestID);
        if (null == requestInfo) {
            LOGGER.warn("Request {} dose not exist.", requestID);
            CUDRspID cudRspID = new CUDRspID();
            cudRspID.setRequestID(requestID);
            return cudRspID;
        }
        // 列出子request
        List<RequestInfo> subRequestList = null;
        // Children are looked up only for a top-level request; for a child request the list stays
        // null and the black-box branch below is taken.
        if (StringUtils.isEmpty(requestInfo.getParentID())) {
            subRequestList = requestDao.getMoByParentID(requestInfo.getId());
        }
        // 判断是黑盒请求，走黑盒接口处理
        if (CollectionUtils.isEmpty(subRequestList)) {
            // The force flag is passed through unchanged to the black-box rollback.
            blackBoxRequestDelete.doRollbackAction(context, requestInfo.getId(), force);
            CUDRspID cudRspID = new CUDRspID();
            cudRspID.setRequestID(requestInfo.getId());
            cudRspID.setServiceID(requestInfo.getServiceID());
            return cudRspID;
        }
        //升级场景不允许回退
        String versionUpgradeMode = requestInfo.getVersionUpgradeMode();
        // White-box requests raised in a version-upgrade scene cannot be rolled back and fail with
        // VERSION_UPGRADEFAILED_NOTSUPPORT_ROLLBACK.
        if (VersionUpgradeMode.isVersionUpgradeScene(versionUpgradeMode)) {
            LOGGER.error("Request {} version upgrade failed, can not do rollback.", requestInfo.getId());
            throw new BadReqException(ExceptionErrorCode.VERSION_UPGRADEFAILED_NOTSUPPORT_ROLLBACK);
        }
        return rollbackWhiteBoxHandler.rollbackWhiteBoxService(requestInfo.getId(),force);

    }

    @RequestLock
    @Override
    public void stepForwardRequest(HttpContext context, 
                               String requestID,
                               String intentProvisionState) throws ServiceException {
        // The lookup and validation run before the HttpContext is stored and before ROUTINGKEY is
        // set, so their failures happen without either being in place; the finally block still
        // clears the thread context.
        try {
            // retrieve requestInfo with requestID
            RequestInfo requestInfo = getBatchRequestInfo(requestID);
            // validator request
            ServiceInfo unCommitServiceInfo = validator.validateStepForwardRequest(requestInfo, intentProvisionState);
            HttpContextThreadLocalUtil.setGlobalHttpContext(context);
            ThreadContext.put(ROUTINGKEY, unCommitServiceInfo.getServiceType());
            //从catalog获取z版本最高版本
            String maxVersion = CatalogServiceAdapter.upgradeZVersion(unCommitServiceInfo.getServiceType(), unCommitServiceInfo.getServiceTypeVersion());
            unCommitServiceInfo.modifyProperties("serviceTypeVersion", maxVersion);
            // do oo action
            whiteBoxStepForwardHandler.stepForwardRequest(unCommitServiceInfo,requestInfo,intentProvisionState);
            // Uses the batch request ID resolved above, not the ID passed in, when it may have
            // been a child.
            resetContext.resetContextStatus(context, requestInfo.getId());
        }
        finally {
            ThreadContext.clearAll();
        }
    }

    /**
     * Climbs only one level: a child ID resolves to its parent, and a top-level ID is returned as
     * it is. Each lookup throws 404 if the record is missing.
     */
    private RequestInfo getBatchRequestInfo(String requestID) throws ServiceException {
        RequestInfo requestInfo = getRequestInfo(requestID);
        if (StringUtils.isNotEmpty(requestInfo.getParentID())) {
            requestInfo = getRequestInfo(requestInfo.getParentID());
        }
        return requestInfo;
    }

    private RequestInfo getRequestInfo(String requestID) throws ServiceException {
        RequestInfo requestInfo = requestDao.getMoById(requestID);
        if (null == requestInfo) {
            LOGGER.error("Request does not exist, can't do retry operation.");
            throw new BadReqException(ExceptionErrorCode.REQUEST_NOT_EXIST, HttpStatus.NOT_FOUND_404);
        }
        return requestInfo;
    }

}
