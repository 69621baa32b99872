/*
 * Declares persistence for request records. It covers single and batch add, delete and update, and
 * lookups by id, by id list or by parent id. It also has queries for timed-out and unfinished
 * requests and lookups by service id. Add and deleteStaleData methods return nothing, while delete
 * and update methods return a boolean. Every method reports failure through ServiceException.
 */
package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfoEx;
import com.huawei.dsoe.dsoemanagementservice.model.SimpleRequestInfo;

import java.util.List;

public interface RequestDao {

    void addMo(RequestInfo requestInfo) throws ServiceException;

    void addMos(List<RequestInfo> requestInfos) throws ServiceException;

    boolean delMo(RequestInfo requestInfo) throws ServiceException;

    boolean delMos(List<RequestInfo> requestInfos) throws ServiceException;

    boolean updateMo(RequestInfo requestInfo) throws ServiceException;

    boolean updateExMo(RequestInfoEx requestInfoEx) throws ServiceException;

    boolean updateMos(List<RequestInfo> requestInfos) throws ServiceException;

    RequestInfoEx getExMoById(String id) throws ServiceException;

    RequestInfo getMoById(String requestId) throws ServiceException;

    List<RequestInfo> getMoByParentID(String parentId) throws ServiceException;

    RequestInfo getMoWithoutExById(String id) throws ServiceException;

    SimpleRequestInfo getSimpleMoById(String id) throws ServiceException;

    List<RequestInfo> getMoByIds(List<String> ids) throws ServiceException;

    List<RequestInfo> getMoWithoutExByIds(List<String> ids) throws ServiceException;

    List<RequestInfo> queryTimeoutRequest() throws ServiceException;

    boolean isExisted(String requestId) throws ServiceException;

    /**
     * Takes ids as raw byte arrays, while every lookup here takes String ids, so callers holding
     * String ids must convert before calling.
     */
    void deleteStaleData(List<byte[]> ids) throws ServiceException;

    String queryServiceIDByID(String requestId) throws ServiceException;

    List<RequestInfo> queryIdsByServiceID(String serviceId) throws ServiceException;

    /**
     * Returns only a count for a service id, whereas queryIdsByServiceID returns the matching
     * records as a list.
     */
    long countByServiceId(String serviceId) throws ServiceException;

    List<RequestInfo> queryUnfinishedRequest() throws ServiceException;
}
