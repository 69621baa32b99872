package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.HistoryServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceHistorySiteResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.model.BriefServiceHistory;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.client.model.HisRollbackReq;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.operationlog.CommonOperationLogOperator;
import com.huawei.dsoe.dsoemanagementservice.operationlog.OperateResult;
import com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogPolicy;
import com.huawei.dsoe.dsoemanagementservice.paracfg.provider.RegisterURLToConfig;
import com.huawei.dsoe.dsoemanagementservice.privacyprotection.ServiceInfoPrivacyProtector;
import com.huawei.dsoe.dsoemanagementservice.util.ExtensionUtil;
import com.huawei.dsoe.dsoemanagementservice.util.LocalDateTime;
import com.huawei.dsoe.dsoemanagementservice.util.ThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceCommonValidator;
import com.huawei.netmatrix.unicbb.proxy.operlog.base.log.LogLevel;

import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service history resource interface side Implement
 */
@Component
@org.springframework.context.annotation.Lazy
public class ServiceHistorySiteResourceDelegateImpl implements ServiceHistorySiteResourceDelegate {
    /**
     * Domain and key under which the parameter config holds the number of history records to
     * return.
     */
    private static final String DOMAIN = "DSOE";
    
    private static final String SERVICE_HISTORY_RECORD_COUNT = "serviceHistoryRecordCount";
    
    /**
     * Inclusive range for the configured record count. A value outside 2 to 100 falls back to
     * SUB_DEFAULT.
     */
    private static final int RECORD_COUNT_MIN = 2;
    
    private static final int RECORD_COUNT_MAX = 100;
    
    /**
     * Start index of the sublist, so results are always taken from the head of the DAO list.
     */
    private static final int SUB_MIN = 0;
    
    private static final int SUB_DEFAULT = 10;
    
    @Autowired
    @org.springframework.context.annotation.Lazy
    private ServiceHistoryResourceDelegateImpl serviceHistoryResourceDelegate;
    
    @Autowired
    @org.springframework.context.annotation.Lazy
    private CommonOperationLogOperator logOperator;
    
    @Resource(name = "serviceDao")
    @org.springframework.context.annotation.Lazy
    private ServiceDao serviceDao;
    
    /**
     * HistoryServiceDao
     */
    @Autowired
    @org.springframework.context.annotation.Lazy
    private HistoryServiceDao historyServiceDao;
    
    /**
     * ServiceCommonValidator
     */
    @Resource
    @org.springframework.context.annotation.Lazy
    private ServiceCommonValidator serviceValidator;
    
    /**
     * Query the saved historical record version of a service instance, and query the first ten historical records by default
     * 
     * @param context
     *            context
     * @param serviceID
     *            service id
     * @return List of histories
     * @throws ServiceException
     *             throw exception
     */
    @Override
    public List<BriefServiceHistory> getServiceHistory(final HttpContext context, final String serviceID)
        throws ServiceException {
        // check input
        this.serviceValidator.validateService(serviceID);
        
        // query historical service record list
        List<BriefServiceHistory> serviceHistoryList = historyServiceDao.getBriefServiceHistories(context, serviceID);

        // The number of query history records can be customized by configuration items. If the configuration does not exist, the default is 10
        String recordCount = RegisterURLToConfig.getFromParamCfg(DOMAIN, SERVICE_HISTORY_RECORD_COUNT);
        
        // Use the default limit if the configuration is empty
        if (StringUtils.isEmpty(recordCount)) {
            // Math.min keeps subList in bounds when there are fewer records than the limit. For
            // example, 4 records give subList(0, 4), and an empty list gives an empty result.
            int count = Math.min(serviceHistoryList.size(), SUB_DEFAULT);
            return serviceHistoryList.subList(SUB_MIN, count);
        }
        
        // Convert the configured value to int
        int recordCountInt = Integer.parseInt(recordCount);
        
        // The value of this configuration item must be between 2 and 100, and the query details less than or equal to 10 are returned by default.
        if (recordCountInt < RECORD_COUNT_MIN || recordCountInt > RECORD_COUNT_MAX) {
            // Out-of-range values such as 1 or 150 fall back to the first 10 records. A
            // non-numeric value never reaches this point, because parseInt above throws
            // NumberFormatException.
            int count = Math.min(serviceHistoryList.size(), SUB_DEFAULT);
            return serviceHistoryList.subList(SUB_MIN, count);
        }
        
        // Return the valid configuration item details, which are less than the query details of the configuration item
        int count = Math.min(serviceHistoryList.size(), recordCountInt);
        // For example, a configured 20 with 35 records returns the first 20. The result is a
        // subList view of the DAO list, not a new list.
        return serviceHistoryList.subList(SUB_MIN, count);
    }
    
    /**
     * Query the details of a historical version of a service according to the RequestID
     * 
     * @param context
     *            context
     * @param serviceID
     *            service id
     * @param requestID
     *            request id
     * @return service information
     * @throws ServiceException
     *             throws exceptions
     */
    @Override
    public ServiceInformation queryServicePropertiesByRequestID(final HttpContext context, final String serviceID,
        final String requestID)
            throws ServiceException {
        // check input
        this.serviceValidator.validateService(serviceID);
        
        // Query historical events through history service
        ServiceInfo serviceInfo =
            historyServiceDao.getServicePropertiesByServiceIDAndRequestID(serviceID, requestID);
        
        // privacy protection
        ServiceInfoPrivacyProtector.processServiceIntent(Collections.singletonList(serviceInfo));
        
        // Privacy protection runs first, so the extension picked by this package name only
        // receives the processed serviceInfo.
        String pkgName = ServiceTypeParser.buildPackageNameMaxVer(serviceInfo);
        // After the extension processes serviceInfo, it is converted into a localized model class
        return LocalDateTime.localDateTimeSerInfo(context,
            ExtensionUtil.executeQueryExtension(pkgName, serviceInfo, ServiceInfo.class));
    }
    
    /**
     * rollback to the history version of the service
     * 
     * @param context
     *            context
     * @param serviceID
     *            service id
     * @param hisRollbackReq
     *            history rollback request
     * @return result with ids
     * @throws ServiceException
     *             throws exceptions
     */
    @Override
    public CUDRspID rollback2History(final HttpContext context, final String serviceID,
        final HisRollbackReq hisRollbackReq)
            throws ServiceException {
        // A null request fails here with NullPointerException, before any operation info is put on
        // the thread.
        String rollbackPolicy = hisRollbackReq.getRollbackPolicy();
        // The operation info must be on the thread local before the delegate runs, because the
        // failure log in the catch block reads it back from there.
        ThreadLocalUtil.setOperationInfo(
            this.logOperator.generateOperatorInfo(context, LogLevel.RISK, OperationLogPolicy.fromValue(rollbackPolicy)));
        
        // Only failures are logged in this method; a successful rollback writes no log here.
        try {
            // rollback to the history version of the service
            return this.serviceHistoryResourceDelegate.rollback2History(context, serviceID, hisRollbackReq);
        }
        catch (ServiceException e) {
            // The lookup does not raise a request exception. If the service cannot be found, the
            // log's operation object is null.
            ServiceInfo serviceInfo = serviceDao.getMoByIdWithoutReqEx(serviceID);
            String operObj = null == serviceInfo ? null : serviceInfo.getName();
            
            String errorInfo = ExceptionTranslateHelper.formatExceptionDetailInfo(e, operObj);
            
            // Record failure logs
            this.logOperator.writeLog(ThreadLocalUtil.getOperationInfo(), serviceID, OperateResult.FAILURE, errorInfo);
            // The original exception is rethrown unchanged. If the lookup or writeLog throws, that
            // exception propagates instead, and the finally block still runs.
            throw e;
        }
        finally {
            // Cleared on both return and throw, so the operation info does not stay on the thread
            // after this call.
            ThreadLocalUtil.clearOperationInfo();
        }
    }
}
