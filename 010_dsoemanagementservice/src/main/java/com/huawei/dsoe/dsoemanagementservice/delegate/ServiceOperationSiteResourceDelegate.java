/*
 * Declares the site-level service operations: an immediate drafting call that takes a
 * UIDraftingRequest and returns a String, and a state sync that returns a CUDRspID.
 */
package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.UIDraftingRequest;

public interface ServiceOperationSiteResourceDelegate {

    String draftingExecuteImmediate(HttpContext context, String serviceId, UIDraftingRequest draftingReq) throws ServiceException;

    /**
     * asUnexpectChange is boxed, so null can arrive as well as true and false.
     */
    CUDRspID syncServiceState(HttpContext context, String serviceId, OperationReqPara asyncOperationReq, Boolean asUnexpectChange) throws ServiceException;

}
