/*
 * Reads a service's stored implementation and asks the fulfillment delegate for the one actually
 * deployed, then reconciles the two. getCurrentImpl loads the stored ImplInfo by the service's
 * implID and aligns its type version with the service. getActualImpl sends a RETRIEVE task built
 * from a copy of that stored impl and turns any non-success HTTP result into an exception. It then
 * carries the stored drafting impl over to the retrieved result and post-processes the retrieved
 * fulfillment tree. The stored impl's parts are handed on as DeepCopyOperator copies rather than
 * as currentImpl's own objects.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.sync;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.SyncServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ImplInfoHelper;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.GetErrorInfo;
import com.huawei.dsoe.dsoemanagementservice.fulfillmentapi.FulfillmentAPIService;
import com.huawei.dsoe.dsoemanagementservice.handle.helper.ServiceImplProcessor;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.operator.ServiceImplOperator;
import com.huawei.dsoe.dsoemanagementservice.util.ServiceTypeVersionUtil;
import com.huawei.dsoe.fulfillment.api.delegate.DSOEFulfillmentServiceDelegateV2;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.ActionEnum;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Lazy
@Service
public class ImplBaseHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ImplBaseHelper.class);

    @Lazy
    @Autowired
    SyncServiceDBCommitter dbCommitter;

    @Lazy
    @Autowired
    private DSOEFulfillmentServiceDelegateV2 fulfillmentDelegate;

    @Lazy
    @Autowired
    private ServiceImplProcessor implProcessor;

    @Lazy
    @Autowired
    private ImplInfoHelper implInfoHelper;

    @Resource
    @Lazy
    private ServiceImplOperator serviceImplOperator;

    /**
     * Result is the retrieved fulfillment tree after post-processing, not the whole ImplInfo;
     * scenario's text value steers tree inference.
     */
    public ServiceImplExt getActualImpl(ServiceInfo targetService, ImplInfo currentImpl,
        Scenario scenario) throws ServiceException {

        // The task is built from a copy of currentImpl, so the delegate never receives the
        // caller's object.
        TaskInfo taskInfo = FulfillmentAPIService.buildBasicTaskInfo(targetService,
            DeepCopyOperator.copy(currentImpl), null);
        taskInfo.setAction(ActionEnum.RETRIEVE);

        ImplResult implResult = fulfillmentDelegate.createTask(taskInfo);
        // Must come before getImplInfo below: on a failed result this throws, so the processing
        // never runs on an error response.
        checkFulfillmentException(implResult, targetService.getName());

        ImplInfo actualImpl = implResult.getImplInfo();
        // The retrieved ImplInfo has only the fulfillment side; the drafting impl is copied from
        // the stored impl so later steps see both.
        actualImpl.setDraftingImpl(
            DeepCopyOperator.deepCopy(currentImpl.getDraftingImpl()));
        serviceImplOperator.processFulfillmentResult(actualImpl);
        // The stored fulfillment impl is passed as a copy and serves only as the reference for
        // tree inference.
        return postProcess(actualImpl.getFulfillmentImpl(),
            DeepCopyOperator.deepCopy(currentImpl.getFulfillmentImpl()), scenario);
    }

    /**
     * Precondition: targetService.getImplID() refers to a stored impl; the type version is updated
     * on the loaded object before it is returned.
     */
    public ImplInfo getCurrentImpl(ServiceInfo targetService) throws ServiceException {
        ImplInfo currentImpl = dbCommitter.queryImpl(targetService.getImplID());
        ServiceTypeVersionUtil.updateServiceTypeVersion(currentImpl, targetService);
        return currentImpl;
    }

    /**
     * Order matters: attributes are filled back before inference, and the after-action script runs
     * last on the inferred tree.
     */
    private ServiceImplExt postProcess(ServiceImplExt actualFulNodes, ServiceImplExt currFulImpl,
        Scenario scenario) throws ServiceException {
        implInfoHelper.fillBackImplAttributes(actualFulNodes);
        implProcessor.inferFulfillmentTree(actualFulNodes, currFulImpl, scenario.getValue());
        String packageName = getPackageName(actualFulNodes);
        // With no package name on the root node, no script runs and the inferred tree is returned
        // unchanged.
        return packageName != null
            ? implInfoHelper.executeAfterActionScript(packageName, actualFulNodes)
            : actualFulNodes;
    }

    /**
     * Returns null when the root node has no instance, which postProcess reads as "no after-action
     * script".
     */
    private String getPackageName(ServiceImplementation actualFulNodes) {
        NodeInstance nodeInstance = actualFulNodes.getNodeInstance(actualFulNodes.getRootNode());
        return nodeInstance != null ? nodeInstance.getPackageName() : null;
    }

    /**
     * Returns only on a success HTTP code; every other result ends in an exception. Parsed error
     * details give a specific exception, while empty or unparseable error text gives
     * FULFILLMENT_UNKNOWN_ERROR.
     */
    private void checkFulfillmentException(ImplResult implResult, String operObj)
        throws ServiceException {
        if (HttpCode.isSucess(implResult.getResultHTTPCode())) {
            return;
        }

        String errorInfo = GetErrorInfo.getFulfillmentErrorInfo(implResult, operObj);
        BaseExceptionMo baseExceptionMo = null;
        try {
            baseExceptionMo = StringUtils.isNotEmpty(errorInfo)
                ? JsonUtil.fromJson(errorInfo, BaseExceptionMo.class)
                : null;
        }
        catch (IllegalArgumentException ex) {
            // A parse failure is only logged, leaving baseExceptionMo null so control falls
            // through to the generic error.
            LOGGER.warn("format error info failed : {}", errorInfo);
        }

        if (baseExceptionMo != null) {
            // An operObj reported by fulfillment is kept; the service name is used only when it is
            // empty.
            if (StringUtils.isEmpty(baseExceptionMo.getOperObj())) {
                baseExceptionMo.setOperObj(operObj);
            }
            throw GetErrorInfo.transfer2BaseException(baseExceptionMo, implResult.getResultHTTPCode());
        }

        InnerServiceException ex = new InnerServiceException(ExceptionErrorCode.FULFILLMENT_UNKNOWN_ERROR);
        ex.setOperObj(operObj);
        throw ex;
    }
}
