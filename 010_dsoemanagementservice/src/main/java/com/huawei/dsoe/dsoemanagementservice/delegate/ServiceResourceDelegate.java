/*
 * Declares create, read, update, delete and list operations for services and for two nested levels
 * of sub-services, named L2 and L3. Each deeper level repeats the parent's identifying String
 * arguments and adds more. L2 calls take serviceId and offset, and item-level L2 calls add file.
 * L3 calls take serviceId, offset, offset2 and file, and item-level L3 calls add file2. Writes
 * return CUDRspID, single reads return ServiceInformation or JsonNode, and lists return
 * BatchQueryResult or BatchSubServiceQueryResult.
 */
package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.BatchSubServiceQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;

public interface ServiceResourceDelegate {
    /**
     * offset and pageSize are boxed Integers and may be null, while the name, status, validity and
     * version filters are Strings.
     */
    BatchQueryResult getServiceList(HttpContext context, String filter, Integer offset, Integer pageSize, String name, String status, String validityPeriod, String versionCompare) throws ServiceException;

    CUDRspID createService(HttpContext context, ServiceReqPara serviceReq) throws ServiceException;

    ServiceInformation getService(HttpContext context, String serviceId, String validityPeriod) throws ServiceException;

    /**
     * Takes the same parameters as patchUpdateService, so the two are told apart only by the
     * method called.
     */
    CUDRspID putUpdateService(HttpContext context, String serviceId, ServiceReqPara serviceReq) throws ServiceException;

    /**
     * Every flag here, including forceClean and setAutoSync, arrives as a String, so an
     * implementation has to interpret the text itself.
     */
    CUDRspID deleteService(HttpContext context, String serviceId, String forceClean, String reason, String comment, String setAutoSync) throws ServiceException;

    CUDRspID patchUpdateService(HttpContext context, String serviceId, ServiceReqPara serviceReq) throws ServiceException;

    /**
     * Here offset is a String while pageSize and total are Integers, whereas in getServiceList
     * offset is an Integer.
     */
    BatchSubServiceQueryResult getL2SubServiceList(HttpContext context, String serviceId, String offset, Integer pageSize, Integer total, String name, String status, String validityPeriod, String versionCompare) throws ServiceException;

    CUDRspID createL2SubService(HttpContext context, String serviceId, String offset, ServiceReqPara serviceReq) throws ServiceException;

    com.fasterxml.jackson.databind.JsonNode getL2SubService(HttpContext context, String serviceId, String offset, String file) throws ServiceException;

    /**
     * Compared with deleteService, this adds an Integer numThreads and the String flags
     * disableFrameworkCall and disableServiceMgr.
     */
    CUDRspID deleteL2SubService(HttpContext context, String serviceId, String offset, String file, String forceClean, String reason, Integer numThreads, String disableFrameworkCall, String disableServiceMgr, String setAutoSync, String comment) throws ServiceException;

    CUDRspID patchL2SubService(HttpContext context, String serviceId, String offset, String file, ServiceReqPara serviceReq) throws ServiceException;

    /**
     * Needs offset, offset2 and file besides the same paging and filter arguments used at L2.
     */
    BatchSubServiceQueryResult getL3SubServiceList(HttpContext context, String serviceId, String offset, String offset2, String file, Integer pageSize, Integer total, String name, String status, String validityPeriod, String versionCompare) throws ServiceException;
    CUDRspID createL3SubService(HttpContext context, String serviceId, String offset, String offset2, String file, ServiceReqPara serviceReq) throws ServiceException;

    com.fasterxml.jackson.databind.JsonNode getL3SubService(HttpContext context, String serviceId, String offset, String offset2, String file, String file2) throws ServiceException;

    /**
     * Many neighbouring parameters are Strings, so swapping two of them still compiles; argument
     * order must match this signature exactly.
     */
    CUDRspID deleteL3SubService(HttpContext context, String serviceId, String offset, String offset2, String file, String file2, String forceClean, String reason, Integer numThreads, String disableFrameworkCall, String disableServiceMgr, String setAutoSync, String comment) throws ServiceException;

    CUDRspID patchL3SubService(HttpContext context, String serviceId, String offset, String offset2, String file, String file2, ServiceReqPara serviceReq) throws ServiceException;

}
