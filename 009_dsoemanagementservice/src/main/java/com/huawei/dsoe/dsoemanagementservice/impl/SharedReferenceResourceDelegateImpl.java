/*
 * Serves the REST operations on shared references: create, replace, delete, read and list, plus
 * two calls that pass straight through for workflow execution and state sync. Each write stores
 * the optional customized parameter in SharedRefRequestContext before any handler call. It then
 * builds a fresh SharedRefHandlerImpl wired with the injected collaborators and branches on the
 * stored record: absent, idle (null request id), or still carrying a request id, which sends it to
 * a retry method. The handler's boolean result chooses HTTP 200 or 202 and the status OK or
 * RUNNING in the response built by generateRsp.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.business.handler.modify.WhiteBoxServicePatchHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.retry.WhiteBoxRequestRetryHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.rollback.WhiteBoxRequestRollbackHandler;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.delegate.SharedReferenceResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.exception.SharedReferenceErrorCode;
import com.huawei.dsoe.dsoemanagementservice.handle.RequestHandler;
import com.huawei.dsoe.dsoemanagementservice.jsonprocess.JsonMergerChecker;
import com.huawei.dsoe.dsoemanagementservice.client.model.RefOperReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RefRpcReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcResultInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.client.model.SharedReferenceReq;
import com.huawei.dsoe.dsoemanagementservice.model.SharedReferenceRsp;
import com.huawei.dsoe.dsoemanagementservice.model.SharedReferenceRspList;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;
import com.huawei.dsoe.dsoemanagementservice.sharedref.ExtractStatusOfCVpn;
import com.huawei.dsoe.dsoemanagementservice.sharedref.RefSyncStateHandler;
import com.huawei.dsoe.dsoemanagementservice.sharedref.RefWorkflowHandler;
import com.huawei.dsoe.dsoemanagementservice.sharedref.SharedRefHandler;
import com.huawei.dsoe.dsoemanagementservice.sharedref.SharedRefHandlerImpl;
import com.huawei.dsoe.dsoemanagementservice.sharedref.SharedRefRequestContext;
import com.huawei.dsoe.dsoemanagementservice.sharedref.SharedRefState;
import com.huawei.dsoe.dsoemanagementservice.sharedref.SharedReference;
import com.huawei.dsoe.dsoemanagementservice.sharedref.SharedReferenceDao;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 业务实现－处理共享资源。
 *
 */
@Lazy
@Component
public class SharedReferenceResourceDelegateImpl implements SharedReferenceResourceDelegate {
    /**
     * Looked up by id in create, put, delete, get and list, and also handed to every handler built
     * by createHandler.
     */
    @Resource
    @Lazy
    private SharedReferenceDao refDao;

    /**
     * This field and the other handler collaborators below, apart from the two sharedref handlers,
     * are never called here; createHandler passes them to each new SharedRefHandlerImpl through
     * config.
     */
    @Resource(name = "WhiteBoxServicePatchHandler")
    @Lazy
    private WhiteBoxServicePatchHandler patchWhiteBoxServiceHandler;

    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Autowired
    @Lazy
    private RequestHandler requestHandler;

    @Autowired
    @Lazy
    private WhiteBoxRequestRetryHandler retryHandler;

    @Autowired
    @Lazy
    private WhiteBoxRequestRollbackHandler rollbackHandler;

    /**
     * Used only by syncState, which forwards to it without building a SharedRefHandler.
     */
    @Autowired
    @Lazy
    private RefSyncStateHandler refSyncStateHandler;

    /**
     * Used only by executeWorkflow, which forwards to it without building a SharedRefHandler.
     */
    @Autowired
    @Lazy
    private RefWorkflowHandler refWorkflowHandler;

    @Resource
    @Lazy
    private JsonMergerChecker jsonMergerChecker;

    @Resource
    @Lazy
    private LockOperator lockOperator;

    /**
     * {@link SharedReferenceResourceDelegate#createSharedReference(HttpContext, SharedReferenceReq, String)}
     */
    @Override
    public SharedReferenceRsp createSharedReference(HttpContext context,
                                                    SharedReferenceReq sharedRefPara,
                                                    String customizedParam) throws ServiceException {
        // Runs before the handler is built, so the request context already holds this call's
        // customized parameter, or null, when the handler runs.
        saveCustomizedParam(customizedParam);

        SharedRefHandler refHandler = createHandler(context);

        // The copy carries only the request fields, so its request id stays unset.
        SharedReference inputRef = copyReq(sharedRefPara);

        // Applied to the input before it is compared with the stored record at the equality check
        // or passed to create.
        refHandler.selectPatchTarget(inputRef);

        SharedReference refInDB = refDao.getById(sharedRefPara.getUuid());

        boolean finished;
        // A new uuid is created, and the input itself becomes the record reported in the response.
        if (refInDB == null) {
            finished = refHandler.create(inputRef);
            refInDB = inputRef;
        } else {
            // A uuid that exists with different content is a conflict; the same content makes a
            // repeated create idempotent.
            if (!inputRef.equals(refInDB)) {
                throw new BadReqException(SharedReferenceErrorCode.UUID_CONFLICT, sharedRefPara.getUuid());
            } else if (refInDB.getRequestId() == null) {
                // A null request id means the earlier create already completed, so this returns OK
                // without calling the handler.
                finished = true;
            } else {
                // A request id is still pending, so the stored record is used to continue that
                // create rather than starting a new one.
                finished = refHandler.retryCreate(refInDB);
            }
        }

        // A finished operation answers 200; one still running answers 202 Accepted and reports
        // RUNNING.
        context.setResponseStatus(finished ? Response.Status.OK.getStatusCode()
            : Response.Status.ACCEPTED.getStatusCode());

        // Attributes are read from the target service only when finished is true.
        return generateRsp(refInDB, finished ? SharedRefState.OK : SharedRefState.RUNNING, finished, refHandler);
    }

    /**
     * {@link SharedReferenceResourceDelegate#putSharedReference(HttpContext, String, SharedReferenceReq, String)}
     */
    @Override
    public SharedReferenceRsp putSharedReference(HttpContext context,
                                                 String id,
                                                 SharedReferenceReq sharedRefPara,
                                                 String customizedParam) throws ServiceException {
        // A null path id skips this check, and the body uuid alone identifies the record.
        if (id != null && !id.equals(sharedRefPara.getUuid())) {
            throw new BadReqException(SharedReferenceErrorCode.UUID_MISMATCH);
        }

        saveCustomizedParam(customizedParam);

        SharedRefHandler refHandler = createHandler(context);

        SharedReference inputRef = copyReq(sharedRefPara);

        refHandler.selectPatchTarget(inputRef);

        SharedReference refInDB = refDao.getById(sharedRefPara.getUuid());

        boolean finished;
        // With no stored record, put behaves as a create of the input.
        if (refInDB == null) {
            finished = refHandler.create(inputRef);
        } else if (!StringUtils.equals(refInDB.getTargetType(), inputRef.getTargetType())
            || !StringUtils.equals(refInDB.getTargetId(), inputRef.getTargetId())) {
            // The target type and target id of an existing reference are fixed; StringUtils.equals
            // treats two nulls as equal, so null to null is not a change.
            throw new BadReqException(SharedReferenceErrorCode.CAN_NOT_CHANGE_TARGET, sharedRefPara.getUuid());
        } else if (refInDB.getRequestId() == null) {
            // For an idle record, the handler moves from the stored state to the input; the third
            // argument is passed as null.
            finished = refHandler.modify(refInDB, inputRef, null);
        } else {
            // A pending request on the record is retried, with the new input as the desired state.
            finished = refHandler.retryModify(refInDB, inputRef);
        }

        context.setResponseStatus(finished ? Response.Status.OK.getStatusCode()
            : Response.Status.ACCEPTED.getStatusCode());

        // Unlike create, the response is built from the input rather than the stored record.
        return generateRsp(inputRef, finished ? SharedRefState.OK : SharedRefState.RUNNING, finished, refHandler);
    }

    /**
     * {@link SharedReferenceResourceDelegate#deleteSharedReference(HttpContext, String, String)}
     */
    @Override
    public SharedReferenceRsp deleteSharedReference(HttpContext context,
                                                    String id,
                                                    String customizedParam) throws ServiceException {
        // The lookup comes before the customized parameter is saved, so deleting a missing id
        // leaves the request context untouched.
        SharedReference thisRef = refDao.getById(id);

        if (thisRef == null) {
            // A missing reference gives 204 with no body, so repeating a delete does not fail.
            context.setResponseStatus(Response.Status.NO_CONTENT.getStatusCode());
            return null;
        }

        saveCustomizedParam(customizedParam);

        SharedRefHandler refHandler = createHandler(context);

        boolean finished;
        if (thisRef.getRequestId() == null) {
            // An idle reference starts a new delete; the second argument is passed as null.
            finished = refHandler.delete(thisRef, null);
        } else {
            finished = refHandler.retryDelete(thisRef);
        }

        context.setResponseStatus(finished ? Response.Status.OK.getStatusCode()
            : Response.Status.ACCEPTED.getStatusCode());

        // Attributes are never returned for a delete, even when it finished.
        return generateRsp(thisRef, finished ? SharedRefState.OK : SharedRefState.RUNNING, false, refHandler);
    }

    /**
     * {@link SharedReferenceResourceDelegate#getSharedReference(HttpContext, String)}
     */
    @Override
    public SharedReferenceRsp getSharedReference(HttpContext context, String id) throws ServiceException {
        SharedReference thisRef = refDao.getById(id);

        if (thisRef == null) {
            // A missing reference is reported with status 404 through BadReqException, unlike
            // delete, which answers 204.
            throw new BadReqException(SharedReferenceErrorCode.REFERENCE_NOT_EXIST, 404, id);
        }

        SharedRefHandler refHandler = createHandler(context);

        // An idle reference is reported OK without asking the handler.
        SharedRefState refState = SharedRefState.OK;
        if (thisRef.getRequestId() != null) {
            // For a pending request, the handler decides the current state.
            refState = refHandler.updateOperationState(thisRef);
        }

        // Attributes are added only when the resolved state is OK.
        return generateRsp(thisRef, refState, SharedRefState.OK == refState, refHandler);
    }

    /**
     * {@link SharedReferenceResourceDelegate#getSharedReferenceList(HttpContext, String, String, Boolean)}
     */
    public SharedReferenceRspList getSharedReferenceList(HttpContext context,
                                                         String targetType,
                                                         String targetId,
                                                         Boolean detail) throws ServiceException {
        // A null detail flag is treated as false.
        Boolean isDetail = detail == null ? Boolean.FALSE : detail;

        List<SharedReference> refList = refDao.filter(targetType, targetId, isDetail);

        SharedReferenceRspList rspList = new SharedReferenceRspList();
        if (refList == null) {
            // A null result from the dao counts as zero entries, and the data list is left as
            // created.
            rspList.setTotalNum(0);
        } else {
            rspList.setTotalNum(refList.size());
            for (SharedReference ref : refList) {
                // State here is inferred from the request id alone, with no handler call; the null
                // handler is accepted only because returnAttributes is false, so generateRsp never
                // reads it.
                rspList.getData().add(
                    generateRsp(ref, ref.getRequestId() == null ? SharedRefState.OK : SharedRefState.RUNNING, false,
                        null));
            }
        }
        return rspList;
    }

    /**
     * {@link SharedReferenceResourceDelegate#executeWorkflow(HttpContext, RefRpcReqPara)}
     */
    public RpcResultInfo executeWorkflow(HttpContext context, RefRpcReqPara rpcReqPara) throws ServiceException {
        return refWorkflowHandler.executeRefWorkflow(context, rpcReqPara);
    }

    /**
     * {@link SharedReferenceResourceDelegate#syncState(HttpContext, RefOperReqPara)}
     */
    public ServiceInformation syncState(HttpContext context, RefOperReqPara refReqPara) throws ServiceException {
        return refSyncStateHandler.executeRefSyncState(context, refReqPara);
    }

    /**
     * Copies uuid, target type, target id, patch target and undo patch; every other field of
     * SharedReference keeps its default.
     */
    SharedReference copyReq(SharedReferenceReq sharedRefPara) {
        SharedReference ref = new SharedReference();
        ref.setUuid(sharedRefPara.getUuid());
        ref.setTargetType(sharedRefPara.getTargetType());
        ref.setTargetId(sharedRefPara.getTargetId());
        ref.setPatchTarget(sharedRefPara.getPatchTarget());
        ref.setUndoPatch(sharedRefPara.getUndoPatch());
        return ref;
    }

    /**
     * Sets the status from refState's name on the record's own response. When returnAttributes is
     * true, it reads the target service through refHandler and extracts attributes from its
     * properties for the handler's patch target, so refHandler must then be non-null.
     */
    SharedReferenceRsp generateRsp(SharedReference ref,
                                   SharedRefState refState,
                                   boolean returnAttributes,
                                   SharedRefHandler refHandler) throws ServiceException {
        SharedReferenceRsp rsp = ref.generateRsp();
        rsp.setStatus(refState.getName());
        if (returnAttributes) {
            ServiceInfo serviceInfo = refHandler.readServiceInfo(ref.getTargetId());
            rsp.setAttributes(ExtractStatusOfCVpn.extract(serviceInfo.getProperties(),
                refHandler.getPatchTarget(ref)));
        }
        return rsp;
    }

    /**
     * Builds a new handler per call over the request's context and the shared dao, configuring
     * each collaborator through chained config calls.
     */
    SharedRefHandler createHandler(HttpContext context) {
        return new SharedRefHandlerImpl(context, refDao).config(patchWhiteBoxServiceHandler)
            .config(requestHandler)
            .config(retryHandler)
            .config(rollbackHandler)
            .config(serviceDao)
            .config(jsonMergerChecker)
            .config(lockOperator);
    }

    /**
     * Always writes the context value, so any earlier value is replaced or cleared. For example,
     * {"a":1} is stored as an ObjectNode, while a blank string or a JSON array such as [1] sets
     * null.
     */
    private void saveCustomizedParam(String param) {
        JsonNode paramNode = StringUtils.isBlank(param) ? null : JsonUtil.toJsonNode(param);
        if (Objects.nonNull(paramNode) && paramNode instanceof ObjectNode) {
            SharedRefRequestContext.setCustomizedParam((ObjectNode) paramNode);
        } else {
            SharedRefRequestContext.setCustomizedParam(null);
        }
    }
}
