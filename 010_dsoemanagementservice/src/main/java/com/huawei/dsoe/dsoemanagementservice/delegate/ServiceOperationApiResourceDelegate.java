/*
 * Declares the service-operation API contract: fetch one workflow result, run a workflow step on a
 * service instance, and three sync requests that take an OperationReqPara. Each method receives
 * the call's HttpContext and the target serviceId and reports failure as a ServiceException.
 */
package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcResultInfo;

public interface ServiceOperationApiResourceDelegate {

    RpcResultInfo getWorkflow(HttpContext context, String serviceId, String workflowId) throws ServiceException;

    /**
     * The step is passed as a plain String next to the RpcReqPara, and the call answers with a
     * CUDRspID rather than the RpcResultInfo that getWorkflow returns.
     */
    CUDRspID execWorkflowForServiceInstance(HttpContext context, String serviceId, String step, RpcReqPara reqInfo) throws ServiceException;

    CUDRspID syncServiceBottom2Top(HttpContext context, String serviceId, OperationReqPara asyncOperationReq) throws ServiceException;

    CUDRspID syncServiceState(HttpContext context, String serviceId, OperationReqPara asyncOperationReq, Boolean asUnexpectChange) throws ServiceException;

    CUDRspID syncServiceTop2Bottom(HttpContext context, String serviceId, OperationReqPara asyncOperationReq) throws ServiceException;
}
