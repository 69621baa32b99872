/*
 * Carries out shared-reference follow-up work on target services for one HTTP request: reading
 * services, choosing patch and undo targets from the request parameters, patching a target,
 * reading request state, and restarting a batch request by retrying or rolling it back.
 * Collaborators are set through the chained config overloads after construction, and each must be
 * set before any method that uses it runs. Patching and restarting first lock the service id and
 * re-read the stored service. They then place a sub-operation HTTP context in the thread-global
 * slot and hand off to the patch, retry or rollback handler. Schema-aware JSON comparison decides
 * whether a patch is needed and whether a restart retries or rolls back.
 */
package com.huawei.dsoe.dsoemanagementservice.sharedref;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.handler.modify.WhiteBoxServicePatchHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.retry.WhiteBoxRequestRetryHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.rollback.WhiteBoxRequestRollbackHandler;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsAutoRollback;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.parser.NodeTypeInfo;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.exception.SharedReferenceErrorCode;
import com.huawei.dsoe.dsoemanagementservice.handle.RequestHandler;
import com.huawei.dsoe.dsoemanagementservice.jsonprocess.BusinessNodeTypeProcessor;
import com.huawei.dsoe.dsoemanagementservice.jsonprocess.JsonMergerChecker;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestRunningState;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextUtil;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.netmatrix.unicbb.exception.customexception.AbstractBaseException;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SharedRefHandlerImpl extends SharedRefHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(SharedRefHandlerImpl.class);

    /**
     * Wait value passed to lockOperator.lock by patchTargetService only; restartRequest locks
     * without it, and the unit is whatever LockOperator uses.
     */
    private static final int TIMEOUT = 30;

    private final HttpContext context;

    /**
     * Read once from the constructor's context and passed to every
     * SharedReference.selectPatchTarget call, so patch and undo selection see the same parameters.
     */
    private final Map<String, Object> reqParamMap;

    private WhiteBoxServicePatchHandler patchHandler;

    private RequestHandler requestHandler;

    private WhiteBoxRequestRetryHandler retryHandler;

    private WhiteBoxRequestRollbackHandler rollbackHandler;

    private ServiceDao serviceDao;

    private JsonMergerChecker jsonMergerChecker;

    private LockOperator lockOperator;

    public SharedRefHandlerImpl(HttpContext context, SharedReferenceDao refDao) {
        super(refDao);
        this.context = context;
        this.reqParamMap = HttpContextUtil.getParameterMap(context);
    }

    /**
     * Each config overload stores one collaborator and returns this for chaining. Nothing checks
     * that they were set, so an unset one fails with a NullPointerException only when a method
     * that needs it is called.
     */
    public SharedRefHandlerImpl config(WhiteBoxServicePatchHandler param) {
        this.patchHandler = param;
        return this;
    }

    public SharedRefHandlerImpl config(RequestHandler param) {
        this.requestHandler = param;
        return this;
    }

    public SharedRefHandlerImpl config(WhiteBoxRequestRetryHandler param) {
        this.retryHandler = param;
        return this;
    }

    public SharedRefHandlerImpl config(WhiteBoxRequestRollbackHandler param) {
        this.rollbackHandler = param;
        return this;
    }

    public SharedRefHandlerImpl config(ServiceDao param) {
        this.serviceDao = param;
        return this;
    }

    public SharedRefHandlerImpl config(JsonMergerChecker param) {
        this.jsonMergerChecker = param;
        return this;
    }

    public SharedRefHandlerImpl config(LockOperator param) {
        this.lockOperator = param;
        return this;
    }

    private HttpContext getContext(ServiceReqPara reqBody) throws ServiceException {
        // A non-null body is serialized with null fields kept and encoded as UTF-8; a null body
        // yields null content, which both restartRequest calls pass.
        byte[] content = reqBody != null ?
                JsonUtil.toJsonWithNull(reqBody).getBytes(StandardCharsets.UTF_8) : null;
        return new SubOperationHttpContext(this.context, content);
    }

    @Override
    public ServiceInfo readServiceInfo(String serviceId) throws ServiceException {
        ServiceInfo serviceInfo = serviceDao.getMoById(serviceId);
        // A missing service is reported as TARGET_NOT_EXIST with the id as the message argument,
        // the same error patchTargetService and restartRequest raise.
        if (null == serviceInfo) {
            LOGGER.error("readServiceInfo service not found.{}", serviceId);
            throw new InnerServiceException(SharedReferenceErrorCode.TARGET_NOT_EXIST, new String[] {serviceId});
        }
        return serviceInfo;
    }

    @Override
    public JsonNode getPatchTarget(SharedReference sharedReference) {
        return getSelectPatchTarget(sharedReference, false);
    }

    @Override
    public JsonNode getUndoPatch(SharedReference sharedReference) {
        return getSelectPatchTarget(sharedReference, true);
    }

    @Override
    public void selectPatchTarget(SharedReference sharedReference) {
        // Both return values are discarded, so this only runs the patch and undo selections and
        // any warnings they log.
        getPatchTarget(sharedReference);
        getUndoPatch(sharedReference);
    }

    private JsonNode getSelectPatchTarget(SharedReference sharedReference, boolean isUndo) {
        // A null reference returns null without logging, unlike a null selection result below.
        if (Objects.isNull(sharedReference)) {
            return null;
        }

        JsonNode target = sharedReference.selectPatchTarget(reqParamMap, isUndo);

        if (target == null) {
            LOGGER.warn("getSelectPatchTarget return null, ref = {}, isUndo = {}",
                    sharedReference.toString(), isUndo);
        }
        return target;
    }


    @Override
    void patchTargetService(String targetType, String serviceID, JsonNode patchTarget,
            String requestId) throws ServiceException {
        // 加锁,保证在patch过程中同一资源id不会有并发patch进来
        lockOperator.lock(serviceID, TIMEOUT);
        // The lock is taken before the try, so a failing lock call never reaches the unlock in the
        // catch.
        try {
            // 获取mo,用于获取最新的update_time
            ServiceInfo serviceInfo = serviceDao.getMoById(serviceID);

            if (null == serviceInfo) {
                LOGGER.error("patchTargetService service not found.{}", serviceID);
                throw new InnerServiceException(SharedReferenceErrorCode.TARGET_NOT_EXIST, new String[] {serviceID});
            }

            // 构建请求体
            ServiceReqPara serviceReqPara = new ServiceReqPara();
            serviceReqPara.setProperties(patchTarget);
            // The update time comes from the service read after locking, so the optimistic check
            // in patchService compares against the latest stored value.
            serviceReqPara.setUpdateTime(serviceInfo.getUpdateTime());
            serviceReqPara.setIntentProvisonState(ProvisionStateEnum.PROVISIONED.getName());
            serviceReqPara.setRequestID(requestId);
            serviceReqPara.setIsAutoRollback(IsAutoRollback.FALSE.getName());
            serviceReqPara.setCustomizedParam(buildCustomizedParam());

            // The sub-operation context carrying this serialized body is installed before the
            // handler call and replaces whatever context the thread held.
            HttpContextThreadLocalUtil.setGlobalHttpContext(getContext(serviceReqPara));
            // 调用共享引用对象patch,该步骤要做乐观锁校验
            patchHandler.patchService(serviceInfo, serviceReqPara);
        } catch (Throwable ex) {
            // The lock is released here only when something throws; after a successful patch this
            // method leaves it held.
            lockOperator.unLock(serviceID);
            LOGGER.warn("patch target service failed", ex);
            // Rethrowing a Throwable compiles because the try block can only throw
            // ServiceException or unchecked types.
            throw ex;
        }
    }

    // 自定义参数传递链： reference（一级节点）->operation（二级节点）
    private static JsonNode buildCustomizedParam() {
        // The thread's own node is modified in place when present, so the caller's parameters gain
        // the entry too. Example: {"a":1} becomes {"a":1,"reference":{"operation":"patch"}}, and
        // any existing "reference" key is replaced.
        ObjectNode customizedParam = SharedRefRequestContext.getCustomizedParam();
        JsonNodeFactory factory = JsonUtil.getMapperWithNull().getNodeFactory();

        ObjectNode params = Objects.nonNull(customizedParam) ? customizedParam : factory.objectNode();
        // 填入reference信息，请求为下发修改，此处为patch
        ObjectNode reference = factory.objectNode();
        reference.set("operation", factory.textNode("patch"));
        params.set("reference", reference);

        return params;
    }

    @Override
    RequestRunningState getRequestState(String requestId) throws ServiceException {
        // Passes false, where getRequestStateAndError passes true for the same call.
        return requestHandler.getRequestState(requestId, false);
    }

    @Override
    RequestRunningState getRequestStateAndError(String requestId,
            String targetId) throws ServiceException {
        try {
            return requestHandler.getRequestState(requestId, true);
        } catch (AbstractBaseException svrErr) {
            // The server error is wrapped as MODIFY_SERVER_SERVICE_FAILED with the request and
            // target ids.
            InnerServiceException refErr = new InnerServiceException(SharedReferenceErrorCode.MODIFY_SERVER_SERVICE_FAILED,
                    new String[]{requestId, targetId});
            List<AbstractBaseException> errList = new ArrayList<>();
            errList.add(svrErr);
            if (svrErr.getSubExceptions() != null) {
                errList.addAll(svrErr.getSubExceptions());
                // The server error's sub-exceptions are moved up beside it in one flat list.
                // Example: an error with two children gives refErr three entries, and the original
                // error keeps none, so nothing appears twice.
                svrErr.setSubExceptions(null);
            }
            refErr.setSubExceptions(errList);
            throw refErr;
        }
    }

    @Override
    void restartRequest(String targetType, String serviceID, JsonNode patchTarget,
            String batchRequestId) throws ServiceException {
        // 加锁,保证在处理过程中同一资源id不会有并发patch进来
        lockOperator.lock(serviceID);
        // As in patchTargetService, the lock is acquired outside the try, and it is released below
        // only on a mismatch or a failure.
        try {
            // 从mo中获取requestID,判断mo中requestID是否与批量请求requestID相同,不相同后面就不处理了
            ServiceInfo serviceInfo = serviceDao.getMoById(serviceID);

            if (null == serviceInfo) {
                LOGGER.error("restartRequest service not found {}", serviceID);
                throw new InnerServiceException(SharedReferenceErrorCode.TARGET_NOT_EXIST, new String[] {serviceID});
            }

            // The service's current request has this batch as parent only if the batch is still
            // the latest work on it. Example: batch "B1" against a parent of "B2" logs, unlocks
            // and returns without retrying or rolling back. Equality is null-safe, so two null ids
            // count as a match.
            String currentRequestId = serviceInfo.getRequestInfo().getParentID();
            if (!StringUtils.equals(batchRequestId, currentRequestId)) {
                LOGGER.warn("restartRequest {} is not current request of service {}, current is {}",
                        batchRequestId, serviceID, currentRequestId);
                lockOperator.unLock(serviceID);
                return;
            }

            // 相同情况下需要判断本次请求Json是否与patchTarget相同
            RequestInfo requestInfo = requestHandler.getRequestDetail(batchRequestId);
            // 获取顶层节点类型信息
            NodeTypeInfo rooNodeTypeInfo = ServiceTypeParser.parseNodeType(serviceInfo);
            // 获取顶层节点类型的SchemaNode
            SchemaNode topLevelSchema = BusinessNodeTypeProcessor.getSchemaNodeByType(rooNodeTypeInfo);

            // 通过Json的对比工具类,判断请求体和patchTarget是否相同
            if (jsonMergerChecker.isSameJson(requestInfo.getReqBody(), patchTarget,
                    topLevelSchema, rooNodeTypeInfo.buildPackageName())) {
                // 请求和patchTarget相同,则重试
                HttpContextThreadLocalUtil.setGlobalHttpContext(getContext(null));
                // The stored request body matches the wanted target, so the same request is
                // retried rather than rebuilt.
                retryHandler.retryRequest(serviceInfo, requestInfo);
            } else {
                // 请求和patchTarget不相同,则回退
                HttpContextThreadLocalUtil.setGlobalHttpContext(getContext(null));
                // A differing body means the target changed since the batch ran, so the batch
                // request is rolled back instead.
                rollbackHandler.rollbackWhiteBoxService(batchRequestId,"false");
            }
        } catch (Exception e) {
            // Only Exception is caught here, so an Error escapes with the lock still held.
            lockOperator.unLock(serviceID);
            LOGGER.warn("restart request failed", e);
            throw e;
        }
    }

    @Override
    boolean notNeedPatchTarget(ServiceInfo svrInfo, JsonNode patchTarget) throws ServiceException {
        // A missing or JSON-null target counts as nothing to patch, so the comparison below never
        // sees it.
        if (patchTarget == null || patchTarget.isNull()) {
            return true;
        }

        NodeTypeInfo rooNodeTypeInfo = ServiceTypeParser.parseNodeType(svrInfo);
        SchemaNode topLevelSchema = BusinessNodeTypeProcessor.getSchemaNodeByType(rooNodeTypeInfo);

        // Compares the stored properties with the target under the top-level schema of the
        // service's own node type; true means the patch would change nothing.
        return jsonMergerChecker.isSameJson(svrInfo.getProperties(), patchTarget,
                topLevelSchema, rooNodeTypeInfo.buildPackageName());
    }

}
