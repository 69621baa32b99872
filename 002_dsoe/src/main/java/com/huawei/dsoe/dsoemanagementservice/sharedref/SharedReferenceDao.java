package com.huawei.dsoe.dsoemanagementservice.sharedref;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.List;

/**
 * Storage of shared references and of their per-reference operation record. The request id of a
 * reference works as an optimistic lock: guarded writes name the request id they expect and return
 * the number of rows changed, so 0 means another process changed the row first.
 */
public interface SharedReferenceDao {
    void add(SharedReference sharedRef) throws ServiceException;

    int delete(String uuid, String oldRequestId) throws ServiceException;

    int update(SharedReference sharedRef, String oldRequestId) throws ServiceException;

    SharedReference getById(String uuid) throws ServiceException;

    int compareAndSetRequestId(String uuid, String oldRequestId, String newRequestId) throws ServiceException;

    int clearRequestId(String uuid, String oldRequestId) throws ServiceException;

    List<SharedReference> filter(String targetType, String targetId, Boolean detail) throws ServiceException;

    void addOper(String uuid, int currOper) throws ServiceException;

    void deleteOper(String uuid) throws ServiceException;

    SharedReferenceOper getOper(String uuid) throws ServiceException;

    int putNextOper(String uuid, int nextOper, JsonNode patchTarget, JsonNode undoPatch) throws ServiceException;

    int popNextOper(String uuid, long oldStamp) throws ServiceException;
}
