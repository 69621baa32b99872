/*
 * Declares operations on shared references: listing, and create, get, put and delete by id, plus a
 * state sync and a workflow run that take their own request types. Create, put and delete each
 * take a version String and each returns a SharedReferenceRsp, delete included. syncState answers
 * with ServiceInformation and executeWorkflow with RpcResultInfo.
 */
package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.client.model.RefOperReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RefRpcReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcResultInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.client.model.SharedReferenceReq;
import com.huawei.dsoe.dsoemanagementservice.model.SharedReferenceRsp;
import com.huawei.dsoe.dsoemanagementservice.model.SharedReferenceRspList;

public interface SharedReferenceResourceDelegate {
    /**
     * option and filter are passed as Strings, and orderby is a boxed Boolean that may be null.
     */
    SharedReferenceRspList getSharedReferenceList(HttpContext context, String option, String filter, Boolean orderby) throws ServiceException;
    SharedReferenceRsp createSharedReference(HttpContext context, SharedReferenceReq sharedReferenceReq, String version) throws ServiceException;
    ServiceInformation syncState(HttpContext context, RefOperReqPara refOperReqPara) throws ServiceException;
    RpcResultInfo executeWorkflow(HttpContext context, RefRpcReqPara refRpcReqPara) throws ServiceException;
    SharedReferenceRsp getSharedReference(HttpContext context, String id) throws ServiceException;
    /**
     * id selects the reference, and version travels with the replacement SharedReferenceReq.
     */
    SharedReferenceRsp putSharedReference(HttpContext context, String id, SharedReferenceReq sharedReferenceReq, String version) throws ServiceException;
    SharedReferenceRsp deleteSharedReference(HttpContext context, String id, String version) throws ServiceException;
}
