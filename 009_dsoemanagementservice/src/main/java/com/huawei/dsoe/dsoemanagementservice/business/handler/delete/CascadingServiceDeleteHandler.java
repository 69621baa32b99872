/*
 * Starts a cascading delete of one service. deleteService loads the stored service, raises its
 * type version to the catalog value and builds the service state after deletion. It pairs the old
 * and new state in a cascading DELETE parameter, adds a batch request, and passes it to the
 * inherited process method. processAction, the parent's hook, saves the batch request, writes the
 * uncommitted service and starts the asynchronous cascading delete executor.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.delete;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.business.builder.DeleteServiceInfoBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.committer.delete.DeleteServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.executor.cascading.CascadingDeleteExecutor;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractCascadingHandler;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.impl.HugeServiceResourceDelegateImpl;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceCommonValidator;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class CascadingServiceDeleteHandler extends AbstractCascadingHandler{
    private static final Logger LOGGER = LoggerFactory.getLogger(HugeServiceResourceDelegateImpl.class);

    private static final String ROUTINGKEY = "ROUTINGKEY";

    @Autowired
    @Lazy
    private ServiceCommonValidator serviceCommonValidator;

    @Autowired
    private CascadingDeleteExecutor cascadingDeleteExecutor;

    @Autowired
    @Lazy
    private DeleteServiceInfoBuilder serviceInfoBuilder;

    @Lazy
    @Autowired
    private DeleteServiceDBCommitter dbCommitter;

    @Resource
    private RequestDao requestDao;

    /**
     * Returns null, not an empty response, when the service does not exist, so callers must handle
     * a null result.
     */
    public CUDRspID deleteService( String serviceID, String customizedParam, String toRecycleBin) throws ServiceException {
        ServiceInfo serviceInfo = serviceCommonValidator. validateExistAndReturnServiceWithoutException(serviceID);
        if (serviceInfo == null) {
            LOGGER.warn("{} does not exist, no need to delete.", LogHelper.log(serviceID, ""));
            return null;
        }
        // Puts the service type into the log4j thread context of the calling thread under
        // ROUTINGKEY; nothing in this class removes it afterwards.
        ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
        LogHelper.log(LOGGER, "deleteService", serviceInfo);
        // The version is replaced on the stored service before build, so the new service info is
        // derived from the upgraded type version.
        String maxVersion = CatalogServiceAdapter.upgradeZVersion(serviceInfo.getServiceType(), serviceInfo.getServiceTypeVersion());
        serviceInfo.modifyProperties("serviceTypeVersion", maxVersion);
        // A null or empty customizedParam becomes a null node instead of being parsed.
        JsonNode customizedParamNode= StringUtils.isEmpty(customizedParam)?null:JsonUtil.toJsonNode(customizedParam);
        ServiceInfo newServiceInfo = serviceInfoBuilder.build(serviceInfo,customizedParamNode,toRecycleBin);
        CascadingActionParameter actionParameter = new CascadingActionParameter(serviceInfo,newServiceInfo, ActionType.DELETE);
        // buildBatchRequest also changes the request held by newServiceInfo, so it must run after
        // build and before process.
        actionParameter.setBatchRequestInfo(buildBatchRequest(newServiceInfo));
        return process(actionParameter);
    }

    @Override
    protected void processAction(CascadingActionParameter actionParameter) throws ServiceException {
        // Persists the batch request, then the uncommitted service, and only then starts the
        // asynchronous executor, so the background work starts after both records are written; the
        // ThreadContextTransfer is created on the calling thread.
        requestDao.addMo(actionParameter.getBatchRequestInfo());
        dbCommitter.unCommitOne(actionParameter.getActionParameter());
        cascadingDeleteExecutor.asyncExecute(actionParameter, new ThreadContextTransfer());
    }

    /**
     * Makes a batch parent by deep-copying the target request before changing it, so the copy
     * keeps the old ID. For example, if the request ID was A, the batch keeps A, the target gets a
     * new UUID B with parentID A, and B is added to A's member list. getMemberRequests must not
     * return null.
     */
    private RequestInfo buildBatchRequest(ServiceInfo newServiceInfo) {
        RequestInfo targetRequest = newServiceInfo.getRequestInfo();
        RequestInfo batchRequest = DeepCopyOperator.copy(targetRequest);
        targetRequest.setId(UUIDUtils.createUuid());
        batchRequest.getMemberRequests().add(targetRequest.getId());
        targetRequest.setParentID(batchRequest.getId());
        return batchRequest;
    }
}
