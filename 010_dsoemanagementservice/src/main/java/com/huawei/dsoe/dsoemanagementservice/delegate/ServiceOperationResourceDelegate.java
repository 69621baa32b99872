/*
 * Declares the operations on one service instance: immediate and repeated drafting, resuming,
 * forced repair, upgrade, state sync in three forms, and workflow execution and lookup. The
 * methods that take an OperationReqPara all answer with a CUDRspID. The immediate drafting call
 * returns a String, and the lookups return JsonNode or RpcResultInfo. Every method takes the
 * call's HttpContext and a serviceId, and every method signals failure with ServiceException.
 */
package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.drafting.api.model.SyncDraftingRequest;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcResultInfo;

public interface ServiceOperationResourceDelegate {

    /**
     * Unlike the other operations, this takes a SyncDraftingRequest and returns a plain String
     * instead of a CUDRspID.
     */
    String draftingExecuteImmediate(HttpContext context, String serviceId, com.huawei.dsoe.drafting.api.model.SyncDraftingRequest draftingReq) throws ServiceException;

    CUDRspID reDrafting(HttpContext context, String serviceId, OperationReqPara asyncOperationReq) throws ServiceException;

    CUDRspID resumePending(HttpContext context, String serviceId, OperationReqPara asyncOperationReq) throws ServiceException;

    JsonNode getActualImpl(HttpContext context,String serviceId)  throws ServiceException;

    CUDRspID forceRepair(HttpContext context, String serviceId,OperationReqPara asyncOperationReq) throws ServiceException;

    CUDRspID syncServiceBottom2Top(HttpContext context, String serviceId, OperationReqPara asyncOperationReq) throws ServiceException;

    /**
     * asUnexpectChange is a boxed Boolean, so an implementation can receive null as well as true
     * or false.
     */
    CUDRspID syncServiceState(HttpContext context, String serviceId, OperationReqPara asyncOperationReq, Boolean asUnexpectChange) throws ServiceException;

    CUDRspID syncServiceTop2Bottom(HttpContext context, String serviceId, OperationReqPara asyncOperationReq) throws ServiceException;

    CUDRspID upgradeService(HttpContext context, String serviceId, OperationReqPara asyncOperationReq) throws ServiceException;

    CUDRspID execWorkflowForServiceInstance(HttpContext context, String serviceId, String step, RpcReqPara reqInfo) throws ServiceException;

    /**
     * Has the same parameters and return type as getWorkflow; callers choose between the two only
     * by method name.
     */
    RpcResultInfo getWorkflowDrafting(HttpContext context, String serviceId, String workflowId) throws ServiceException;

    RpcResultInfo getWorkflow(HttpContext context, String serviceId, String workflowId) throws ServiceException;

}
