/*
 * Keeps stored shared references in step with patches applied to a target service, where each
 * patch runs as an asynchronous request tracked by a request id and a per-reference operation
 * record. create, modify and delete first check the target through checkTargetService. If the
 * subclass reports that no patch is needed, they finish at once and return true. Otherwise they
 * store a new request id by compare-and-set against the last id, record the operation code and
 * send the patch, returning false while it runs. The retry methods and updateOperationState read
 * the request's state, and then restart it, queue a next operation, resend it, or complete the
 * record or replay the queued operation. Any zero row count from the DAO means another process
 * changed the record, and is raised as MULTI_PROCESS_CONFLICT.
 */
package com.huawei.dsoe.dsoemanagementservice.sharedref;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.exception.SharedReferenceErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.RequestRunningState;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.util.UUID;

public abstract class SharedRefHandler {
    /**
     * Shared store for references and their operation records; every conflict check in this class
     * relies on the row counts its conditional writes return.
     */
    private final SharedReferenceDao refDao;

    public abstract ServiceInfo readServiceInfo(String targetId) throws ServiceException;

    public abstract JsonNode getPatchTarget(SharedReference ref);

    public abstract JsonNode getUndoPatch(SharedReference ref);

    public abstract void selectPatchTarget(SharedReference ref);

    /**
     * Returning true makes the calling operation finish synchronously, with no request and no new
     * operation record.
     */
    abstract boolean notNeedPatchTarget(ServiceInfo svrInfo, JsonNode jsonNode) throws ServiceException;

    /**
     * Starts the asynchronous patch under the given request id; callers persist that id first, so
     * a later state poll can find the request from the stored row.
     */
    abstract void patchTargetService(String type, String id, JsonNode jsonNode, String requestId) throws ServiceException;

    abstract RequestRunningState getRequestState(String requestId) throws ServiceException;

    /**
     * Only updateOperationState uses this variant; the retry methods use getRequestState.
     */
    abstract RequestRunningState getRequestStateAndError(String requestId, String targetId) throws ServiceException;

    /**
     * Reuses the existing request id rather than issuing a new one.
     */
    abstract void restartRequest(String type, String id, JsonNode jsonNode, String requestId) throws ServiceException;

    // operation codes: 0 = idle, 1 = create, 2 = modify, 3 = delete
    public boolean create(SharedReference newRef) throws ServiceException {
        ServiceInfo svrInfo = checkTargetService(newRef);
        // The reference is stored as given, with no operation record, so a later poll has nothing
        // to track.
        if (notNeedPatchTarget(svrInfo, getPatchTarget(newRef))) {
            refDao.add(newRef);
            return true;
        }
        String requestId = UUID.randomUUID().toString();
        // The id is set before add, so the row is persisted with it and later compare-and-set
        // calls can use it as the expected value.
        newRef.setRequestId(requestId);
        refDao.add(newRef);
        refDao.addOper(newRef.getUuid(), 1);
        // The patch is sent only after the row and the create record exist; if retryCreate later
        // finds this request NOTEXIST, it resends under the same id.
        patchTargetService(newRef.getTargetType(), newRef.getTargetId(), getPatchTarget(newRef), requestId);
        return false;
    }

    /**
     * Replays a create after an earlier request has finished; lastRequestId is that request's id,
     * and the stored row is expected to hold it still.
     */
    boolean createAfterSomeOperation(SharedReference existRef, String lastRequestId) throws ServiceException {
        ServiceInfo svrInfo = checkTargetService(existRef);
        if (notNeedPatchTarget(svrInfo, getPatchTarget(existRef))) {
            refDao.clearRequestId(existRef.getUuid(), lastRequestId);
            existRef.setRequestId(null);
            return true;
        }
        String requestId = UUID.randomUUID().toString();
        existRef.setRequestId(requestId);
        // A zero count means the stored id no longer equals lastRequestId, because another process
        // replaced it after it was read.
        if (refDao.compareAndSetRequestId(existRef.getUuid(), lastRequestId, requestId) > 0) {
            refDao.addOper(existRef.getUuid(), 1);
            patchTargetService(existRef.getTargetType(), existRef.getTargetId(), getPatchTarget(existRef), requestId);
            return false;
        } else{ // concurrently configured by multi-processes
            throw new InnerServiceException(SharedReferenceErrorCode.MULTI_PROCESS_CONFLICT);
        }
    }

    public boolean delete(SharedReference ref, String lastRequestId) throws ServiceException {
        ServiceInfo svrInfo = checkTargetService(ref);
        // Deletion is judged by the undo patch, not the forward patch.
        if (notNeedPatchTarget(svrInfo, getUndoPatch(ref))) {
            // The row is removed only if it still carries lastRequestId, and its operation record
            // goes with it.
            if (refDao.delete(ref.getUuid(), lastRequestId) > 0) {
                refDao.deleteOper(ref.getUuid());
                ref.setRequestId(null);
                return true;
            } else{ // concurrently configured by multi-processes
                throw new InnerServiceException(SharedReferenceErrorCode.MULTI_PROCESS_CONFLICT);
            }
        }
        String requestId = UUID.randomUUID().toString();
        // The row stays while the undo request runs; checkCachedOperation deletes it once the
        // request finishes with delete as the current operation.
        if (refDao.compareAndSetRequestId(ref.getUuid(), lastRequestId, requestId) > 0) {
            ref.setRequestId(requestId);
            refDao.addOper(ref.getUuid(), 3);
            patchTargetService(ref.getTargetType(), ref.getTargetId(), getUndoPatch(ref), requestId);
        } else{ // concurrently configured by multi-processes
            throw new InnerServiceException(SharedReferenceErrorCode.MULTI_PROCESS_CONFLICT);
        }
        return false;
    }

    public boolean modify(SharedReference existRef, SharedReference newRef, String lastRequestId) throws ServiceException {
        ServiceInfo svrInfo = checkTargetService(newRef);
        // Runs before the equality check and before any getPatchTarget call on newRef.
        selectPatchTarget(newRef);
        // Equal references need only a new request id; different ones need a full row update, both
        // guarded by lastRequestId.
        if (existRef.equals(newRef)) {
            if (notNeedPatchTarget(svrInfo, getPatchTarget(newRef))) {
                refDao.clearRequestId(newRef.getUuid(), lastRequestId);
                newRef.setRequestId(null);
                return true;
            }
            String requestId = UUID.randomUUID().toString();
            newRef.setRequestId(requestId);
            // A zero count leaves this branch and reaches the shared conflict throw at the end of
            // the method.
            if (refDao.compareAndSetRequestId(newRef.getUuid(), lastRequestId, requestId) > 0) {
                refDao.addOper(newRef.getUuid(), 2);
                patchTargetService(newRef.getTargetType(), newRef.getTargetId(), getPatchTarget(newRef), requestId);
                return false;
            }
        } else { // the reference itself has changed
            if (notNeedPatchTarget(svrInfo, getPatchTarget(newRef))) {
                newRef.setRequestId(null);
                // The row is written with a null request id; a zero count falls through to the
                // conflict throw.
                if (refDao.update(newRef, lastRequestId) > 0) {
                    return true;
                }
            } else {
                String requestId = UUID.randomUUID().toString();
                newRef.setRequestId(requestId);
                if (refDao.update(newRef, lastRequestId) > 0) {
                    refDao.addOper(newRef.getUuid(), 2);
                    patchTargetService(newRef.getTargetType(), newRef.getTargetId(), getPatchTarget(newRef), requestId);
                    return false;
                }
            }
        }
        // concurrently configured by multi-processes
        throw new InnerServiceException(SharedReferenceErrorCode.MULTI_PROCESS_CONFLICT);
    }

    /**
     * Maps the request state to a reference state, and reaches the operation record only once the
     * request has stopped running without error.
     */
    public SharedRefState updateOperationState(SharedReference existRef) throws ServiceException {
        RequestRunningState rrs = getRequestStateAndError(existRef.getRequestId(), existRef.getTargetId());
        // NOTEXIST means the request never started on the target, so the patch itself was not
        // applied.
        if (rrs == RequestRunningState.NOTEXIST) {
            return SharedRefState.FAILED_START_MODIFY;
        }
        if (rrs == RequestRunningState.RUNNING || rrs == RequestRunningState.ROLLBACKRUNNING) {
            return SharedRefState.RUNNING;
        }
        if (rrs == RequestRunningState.ERRORSTOPPED || rrs == RequestRunningState.ROLLBACKERRORSTOPPED) {
            return SharedRefState.FAILED_MODIFY_TARGET;
        }
        // Every other state reaches here; only ROLLBACKFINISHED is passed on as rolled back.
        return checkCachedOperation(existRef, rrs == RequestRunningState.ROLLBACKFINISHED);
    }

    SharedRefState checkCachedOperation(SharedReference existRef, boolean rolledback) throws ServiceException {
        SharedReferenceOper oper = refDao.getOper(existRef.getUuid());
        if (oper == null) {
            // A request id with no operation record cannot be resolved, so the reference is
            // reported as abnormally stopped.
            return SharedRefState.STOPPED_ABNORMAL;
        }
        // A next operation of 0 means nothing is queued; after a rollback the failure is reported
        // and the record is left in place.
        if (oper.getNextOper() == 0) {
            if (rolledback) {
                return SharedRefState.FAILED_MODIFY_AND_ROLLBACK;
            }
        } else {
            // The stamp acts as an optimistic lock, so 0 means another process popped or changed
            // the queued operation first.
            if (refDao.popNextOper(existRef.getUuid(), oper.getStamp()) == 0) {
                throw new InnerServiceException(SharedReferenceErrorCode.MULTI_PROCESS_CONFLICT);
            }
            // If the finished request did not already achieve the queued operation, that operation
            // runs now: OK if it completes at once, RUNNING if it starts a new request.
            if (!SharedRefHandlerUtils.nextOperConsistentWithCurr(oper, rolledback)) {
                if (executeCachedOperation(existRef, oper)) { // existRef may change during the operation
                    return SharedRefState.OK;
                } else{
                    return SharedRefState.RUNNING;
                }
            }
        }
        int res;
        // && binds tighter than ||, so the row is deleted when delete is queued, or when nothing
        // is queued and the current operation was delete. For example, current 3 and next 0
        // deletes the row, while current 2 and next 0 only clears the id.
        if (oper.getNextOper() == 3
                || oper.getNextOper() == 0
                && oper.getCurrOper() == 3) {
            res = refDao.delete(existRef.getUuid(), existRef.getRequestId());
        } else {
            res = refDao.clearRequestId(existRef.getUuid(), existRef.getRequestId());
        }
        if (res > 0) {
            refDao.deleteOper(existRef.getUuid());
            existRef.setRequestId(null);
            return SharedRefState.OK;
        } else{ // concurrently configured by multi-processes
            throw new InnerServiceException(SharedReferenceErrorCode.MULTI_PROCESS_CONFLICT);
        }
    }

    boolean executeCachedOperation(SharedReference existRef, SharedReferenceOper oper) throws ServiceException {
        String lastRequestId = existRef.getRequestId();
        // The in-memory id is cleared before replaying; the old id is still passed on as the value
        // the stored row is expected to hold.
        existRef.setRequestId(null);
        if (oper.isCreateForNextOper()) {
            return createAfterSomeOperation(existRef, lastRequestId);
        } else if (oper.isModifyForNextOper()) {
            // The copy keeps the pre-change values, so modify compares the old and new references
            // to choose between an id swap and a full update.
            SharedReference copyRef = new SharedReference();
            copyRef.copyProperties(existRef);
            // Null patches mean the retry queued a modify without changes, so the reference keeps
            // its current patches.
            if (oper.getPatchTarget() != null) {
                existRef.setPatchTarget(oper.getPatchTarget());
            }
            if (oper.getUndoPatch() != null) {
                existRef.setUndoPatch(oper.getUndoPatch());
            }
            return modify(copyRef, existRef, lastRequestId);
        } else { // delete
            return delete(existRef, lastRequestId);
        }
    }

    public boolean retryCreate(SharedReference existRef) throws ServiceException {
        String lastRequestId = existRef.getRequestId();
        RequestRunningState rrs = getRequestState(lastRequestId);
        // A request that stopped on error is restarted under its id, and create is queued so the
        // finished request is followed up by checkCachedOperation.
        if (rrs == RequestRunningState.ERRORSTOPPED || rrs == RequestRunningState.ROLLBACKERRORSTOPPED) {
            restartRequest(existRef.getTargetType(), existRef.getTargetId(), getPatchTarget(existRef), lastRequestId);
            if (refDao.putNextOper(existRef.getUuid(), 1, null, null) > 0) {
                return false;
            } // concurrently configured by multi-processes
            throw new InnerServiceException(SharedReferenceErrorCode.MULTI_PROCESS_CONFLICT);
        }
        // A request still running is left alone; only the queued create is recorded.
        if (rrs == RequestRunningState.RUNNING || rrs == RequestRunningState.ROLLBACKRUNNING) {
            if (refDao.putNextOper(existRef.getUuid(), 1, null, null) > 0) {
                return false;
            } // concurrently configured by multi-processes
            throw new InnerServiceException(SharedReferenceErrorCode.MULTI_PROCESS_CONFLICT);
        }
        if (rrs == RequestRunningState.NOTEXIST) {
            // Unlike create, this path sends the patch before adding the operation record, and it
            // reuses the stored request id.
            patchTargetService(existRef.getTargetType(), existRef.getTargetId(), getPatchTarget(existRef), lastRequestId);
            refDao.addOper(existRef.getUuid(), 1);
            return false;
        }
        // For a finished request, the stored record is changed only in memory to ask whether the
        // finished request already achieved a create; nothing here persists it.
        SharedReferenceOper oper = refDao.getOper(existRef.getUuid());
        if (oper != null) {
            oper.setNextOper(1);
            oper.setPatchTarget(null);
            oper.setUndoPatch(null);
            if (SharedRefHandlerUtils.nextOperConsistentWithCurr(oper, rrs == RequestRunningState.ROLLBACKFINISHED)) {
                refDao.clearRequestId(existRef.getUuid(), existRef.getRequestId());
                existRef.setRequestId(null);
                return true;
            }
        }
        // When there is no record or the result does not match, create is replayed against the
        // stored id.
        return createAfterSomeOperation(existRef, lastRequestId);
    }

    public boolean retryDelete(SharedReference existRef) throws ServiceException {
        String lastRequestId = existRef.getRequestId();
        RequestRunningState rrs = getRequestState(lastRequestId);
        if (rrs == RequestRunningState.ERRORSTOPPED || rrs == RequestRunningState.ROLLBACKERRORSTOPPED) {
            // Restarts use the undo patch, matching the request that delete sends.
            restartRequest(existRef.getTargetType(), existRef.getTargetId(), getUndoPatch(existRef), lastRequestId);
            if (refDao.putNextOper(existRef.getUuid(), 3, null, null) > 0) {
                return false;
            } // concurrently configured by multi-processes
            throw new InnerServiceException(SharedReferenceErrorCode.MULTI_PROCESS_CONFLICT);
        }
        if (rrs == RequestRunningState.RUNNING || rrs == RequestRunningState.ROLLBACKRUNNING) {
            if (refDao.putNextOper(existRef.getUuid(), 3, null, null) > 0) {
                return false;
            } // concurrently configured by multi-processes
            throw new InnerServiceException(SharedReferenceErrorCode.MULTI_PROCESS_CONFLICT);
        }
        if (rrs == RequestRunningState.NOTEXIST) {
            patchTargetService(existRef.getTargetType(), existRef.getTargetId(), getUndoPatch(existRef), lastRequestId);
            refDao.addOper(existRef.getUuid(), 3);
            return false;
        }
        // As in retryCreate, the copied record only tests whether the finished request already
        // achieved a delete.
        SharedReferenceOper oper = refDao.getOper(existRef.getUuid());
        if (oper != null) {
            oper.setNextOper(3);
            oper.setPatchTarget(null);
            oper.setUndoPatch(null);
            if (SharedRefHandlerUtils.nextOperConsistentWithCurr(oper, rrs == RequestRunningState.ROLLBACKFINISHED)) {
                // The row and its record are removed only if the row still carries this request
                // id.
                if (refDao.delete(existRef.getUuid(), existRef.getRequestId()) > 0) {
                    refDao.deleteOper(existRef.getUuid());
                    existRef.setRequestId(null);
                    return true;
                } // concurrently configured by multi-processes
                throw new InnerServiceException(SharedReferenceErrorCode.MULTI_PROCESS_CONFLICT);
            }
        }
        return delete(existRef, lastRequestId);
    }

    public boolean retryModify(SharedReference existRef, SharedReference newRef) throws ServiceException {
        // Patches are queued only when the reference changed, so a replay in
        // executeCachedOperation falls back to the reference's own patches otherwise.
        boolean isChanged = !existRef.equals(newRef);
        JsonNode patchTarget = (isChanged ? getPatchTarget(newRef) : null);
        JsonNode undoPatch = (isChanged ? getUndoPatch(newRef) : null);

        String lastRequestId = existRef.getRequestId();
        RequestRunningState rrs = getRequestState(lastRequestId);
        if (rrs == RequestRunningState.ERRORSTOPPED || rrs == RequestRunningState.ROLLBACKERRORSTOPPED) {
            // The restart sends newRef's patch under the old id, and newRef keeps that id because
            // the same request continues.
            restartRequest(newRef.getTargetType(), newRef.getTargetId(), getPatchTarget(newRef), lastRequestId);
            if (refDao.putNextOper(newRef.getUuid(), 2, patchTarget, undoPatch) > 0) {
                newRef.setRequestId(lastRequestId);
                return false;
            } // concurrently configured by multi-processes
            throw new InnerServiceException(SharedReferenceErrorCode.MULTI_PROCESS_CONFLICT);
        }
        if (rrs == RequestRunningState.RUNNING || rrs == RequestRunningState.ROLLBACKRUNNING) {
            if (refDao.putNextOper(newRef.getUuid(), 2, patchTarget, undoPatch) > 0) {
                newRef.setRequestId(lastRequestId);
                return false;
            } // concurrently configured by multi-processes
            throw new InnerServiceException(SharedReferenceErrorCode.MULTI_PROCESS_CONFLICT);
        }
        if (rrs == RequestRunningState.NOTEXIST) {
            newRef.setRequestId(lastRequestId);
            // A changed reference is written under the same id before the resend; a zero count
            // means another process moved the id.
            if (isChanged && refDao.update(newRef, lastRequestId) == 0) {
                // concurrently configured by multi-processes
                throw new InnerServiceException(SharedReferenceErrorCode.MULTI_PROCESS_CONFLICT);
            }
            patchTargetService(newRef.getTargetType(), newRef.getTargetId(), getPatchTarget(newRef), lastRequestId);
            refDao.addOper(newRef.getUuid(), 2);
            return false;
        }
        SharedReferenceOper oper = refDao.getOper(newRef.getUuid());
        if (oper != null) {
            oper.setNextOper(2);
            oper.setPatchTarget(patchTarget);
            oper.setUndoPatch(undoPatch);
            // The record is copied with the new patches only to test consistency with the finished
            // request; nothing here stores it.
            if (SharedRefHandlerUtils.nextOperConsistentWithCurr(oper, rrs == RequestRunningState.ROLLBACKFINISHED)) {
                refDao.clearRequestId(newRef.getUuid(), lastRequestId);
                newRef.setRequestId(null);
                return true;
            }
        }
        // When no record exists or the result does not match, a full modify runs against
        // lastRequestId.
        return modify(existRef, newRef, lastRequestId);
    }

    /**
     * Throws a bad-request error when the target is unknown or its type differs; a null target
     * type skips the type check.
     */
    private ServiceInfo checkTargetService(SharedReference sharedRefPara) throws ServiceException {
        ServiceInfo serviceInfo = readServiceInfo(sharedRefPara.getTargetId());
        if (serviceInfo == null) {
            throw new BadReqException(SharedReferenceErrorCode.TARGET_NOT_EXIST, sharedRefPara.getTargetId());
        }
        if (sharedRefPara.getTargetType() != null && !sharedRefPara.getTargetType().equals(serviceInfo.getServiceType())) {
            throw new BadReqException(SharedReferenceErrorCode.TARGET_TYPE_NOT_MATCH,
                                    sharedRefPara.getTargetId(), sharedRefPara.getTargetType(), serviceInfo.getServiceType());
        }
        return serviceInfo;
    }

    /**
     * The DAO is kept for the life of the handler and is used by every operation.
     */
    public SharedRefHandler(SharedReferenceDao refDao) {
        this.refDao = refDao;
    }
}
