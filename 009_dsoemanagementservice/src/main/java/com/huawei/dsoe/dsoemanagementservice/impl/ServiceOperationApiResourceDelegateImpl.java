package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceOperationApiResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceOperationResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcResultInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operationlog.CommonOperationLogOperator;
import com.huawei.dsoe.dsoemanagementservice.operationlog.OperateResult;
import com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogPolicy;
import com.huawei.netmatrix.unicbb.proxy.operlog.base.log.LogLevel;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Provide service operation list, service operation details, service operation execution
 *  and other interface implementation
 * 
 */
@Component
@org.springframework.context.annotation.Lazy
public class ServiceOperationApiResourceDelegateImpl implements ServiceOperationApiResourceDelegate {
    
    /**
     * Lazy injection defers creating these beans until the first call that uses them.
     */
    @Resource
    @org.springframework.context.annotation.Lazy
    private ServiceOperationResourceDelegate serviceOperationResourceDelegate;
    
    @Autowired
    @org.springframework.context.annotation.Lazy
    private CommonOperationLogOperator logOperator;
    
    @Resource(name = "serviceDao")
    @org.springframework.context.annotation.Lazy
    private ServiceDao serviceDao;
    
    /**
     * Use requestID to get workflow execution request results
     * 
     * @param context
     *            context
     * @param serviceID
     *            service instance id
     * @param requestID
     *            request id
     * @return the result of rpcRlt
     * @throws ServiceException
     *             throws exceptions
     */
    @Override
    public RpcResultInfo getWorkflow(final HttpContext context, final String serviceID,
        final String requestID)
            throws ServiceException {
        // A read-only query, so no operation log is written.
        return serviceOperationResourceDelegate.getWorkflow(context, serviceID, requestID);
    }
    
    /**
     * Execute the corresponding workflow request for the specified operation, and other input parameters required for the workflow execution
     * 
     * @param context
     *            context
     * @param serviceID
     *            service instance id
     * @param operationName
     *            operation name
     * @param workflowInfo
     *            Workflow Request Information
     * @return requestID and jobID
     * @throws ServiceException
     *             throws exceptions
     */
    @Override
    public CUDRspID execWorkflowForServiceInstance(final HttpContext context, final String serviceID,
        final String operationName, final RpcReqPara workflowInfo)
            throws ServiceException {
        // Built before the try block so the same operator info is available for both the success
        // and the failure log.
        Map<String, String> operatorInfo =
            this.logOperator.generateOperatorInfo(context, LogLevel.MINOR, OperationLogPolicy.OPERATE_SERVICE);
        // The success log is written only after the delegate returns. A ServiceException from the
        // delegate skips it and goes to the failure log.
        try {
            // Execute workflow
            CUDRspID cudRspID = serviceOperationResourceDelegate
                .execWorkflowForServiceInstance(context, serviceID, operationName, workflowInfo);
            
            // Record operation logs
            this.logOperator.writeLog(operatorInfo, serviceID, OperateResult.ENDSUCCESSFUL, "");
            return cudRspID;
        }
        catch (ServiceException ex) {
            // Record failure logs
            writeFailureLog(serviceID, operatorInfo, ex);
            // Reached only if writeFailureLog completes. An exception thrown while writing the
            // failure log propagates in place of ex.
            throw ex;
        }
    }
    
    /**
     * Synchronize real service status to terminal management server and update
     * 
     * @param context
     *            context
     * @param serviceID
     *            service instance id
     * @param operationReqPara
     *            sync bottom2top request
     * @return the thread id
     * @throws ServiceException
     *             throws exceptions
     */
    @Override
    public CUDRspID syncServiceBottom2Top(final HttpContext context, final String serviceID,
        final OperationReqPara operationReqPara)
            throws ServiceException {
        // All three sync operations share the SERVICE_SYNC policy at MINOR level, so their log
        // entries differ only by service ID and result.
        Map<String, String> operatorInfo =
            this.logOperator.generateOperatorInfo(context, LogLevel.MINOR, OperationLogPolicy.SERVICE_SYNC);
        try {
            CUDRspID cudRspID =
                serviceOperationResourceDelegate.syncServiceBottom2Top(context, serviceID, operationReqPara);
            
            // Record logs for successful requests
            this.logOperator.writeLog(operatorInfo, serviceID, OperateResult.ENDSUCCESSFUL, "");
            // Returned only after the success log is written.
            return cudRspID;
        }
        catch (ServiceException ex) {
            // Record failure logs
            writeFailureLog(serviceID, operatorInfo, ex);
            // The original exception is rethrown after logging, so callers see the delegate's
            // error.
            throw ex;
        }
    }
    
    /**
     * synchronize service status 
     * 
     * @param context
     *            context
     * @param serviceID
     *            service instance id
     * @param operationReqPara
     *            sync bottom2top request
     * @param statusOnly
     *            status only mark
     * @return the thread id
     * @throws ServiceException
     *             throws exceptions
     */
    @Override
    public CUDRspID syncServiceState(final HttpContext context, final String serviceID,
        final OperationReqPara operationReqPara, final Boolean statusOnly)
            throws ServiceException {
        // statusOnly is passed through as given, including null.
        Map<String, String> operatorInfo =
            this.logOperator.generateOperatorInfo(context, LogLevel.MINOR, OperationLogPolicy.SERVICE_SYNC);
        try {
            CUDRspID cudRspID =
                serviceOperationResourceDelegate.syncServiceState(context, serviceID, operationReqPara, statusOnly);
            this.logOperator.writeLog(operatorInfo, serviceID, OperateResult.ENDSUCCESSFUL, "");
            // Success is logged before returning the response.
            return cudRspID;
        }
        catch (ServiceException ex) {
            // Record failure logs
            writeFailureLog(serviceID, operatorInfo, ex);
            // The same rethrow rule applies: a failure while logging replaces ex.
            throw ex;
        }
    }
    
    /**
     * Synchronize the manually recommended service configuration items in the server to the node information
     * 
     * @param context
     *            context
     * @param serviceID
     *            service instance id
     * @param operationReqPara
     * @return requid
     * @throws ServiceException
     *             throws exceptions
     */
    @Override
    public CUDRspID syncServiceTop2Bottom(final HttpContext context, final String serviceID,
        final OperationReqPara operationReqPara)
            throws ServiceException {
        Map<String, String> operatorInfo =
            this.logOperator.generateOperatorInfo(context, LogLevel.MINOR, OperationLogPolicy.SERVICE_SYNC);
        // Same pattern as the other sync methods: success is logged after the call, failure inside
        // the catch block.
        try {
            CUDRspID cudRspID =
                serviceOperationResourceDelegate.syncServiceTop2Bottom(context, serviceID, operationReqPara);
            this.logOperator.writeLog(operatorInfo, serviceID, OperateResult.ENDSUCCESSFUL, "");
            return cudRspID;
        }
        catch (ServiceException ex) {
            // The operation object for the log is looked up again here, because the delegate's
            // failure may have left no result to use.
            writeFailureLog(serviceID, operatorInfo, ex);
            throw ex;
        }
    }
    
    /**
     * Operational log recording function
     * 
     * @param serviceID
     * @param operatorInfo
     * @param ex
     */
    private void writeFailureLog(final String serviceID, final Map<String, String> operatorInfo,
        final ServiceException ex) throws ServiceException {
        // Get service information
        ServiceInfo serviceInfo = serviceDao.getMoByIdWithoutReqEx(serviceID);
        // The lookup does not raise a request exception. A service that cannot be found gives a
        // null operation object in the log.
        String oprObj = null == serviceInfo ? null : serviceInfo.getName();
        // Format error message in failed operation logs
        String errorInfo = ExceptionTranslateHelper.formatExceptionDetailInfo(ex, oprObj);
        
        // Record failure logs
        this.logOperator.writeLog(operatorInfo, serviceID, OperateResult.FAILURE, errorInfo);
    }
}
