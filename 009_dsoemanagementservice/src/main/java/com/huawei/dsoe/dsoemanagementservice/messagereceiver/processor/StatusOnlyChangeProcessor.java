/*
 * Applies a status-only notification to the stored record. It validates the record, fetches the
 * reported implementation, refreshes the stored fulfillment implementation in attribute-only mode,
 * fills back attributes, and marks the service inconsistent when needed. It then commits, queues
 * post-processing and sets the parameter's finished flag. The queued work runs as one executor
 * task in a fixed order: a shared-reference message when references to this service exist, a post
 * batch action for non-root services, and the postRequest hook with a SYNC action type. Each of
 * these steps logs and swallows its own ServiceException.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereceiver.processor;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ConsistentStateEnum;
import com.huawei.dsoe.dsoemanagementservice.handle.helper.ServiceImplChecker;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.model.NotifyApplyPolicy;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.model.NotifyParameter;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.plugin.HookPluginParam;
import com.huawei.dsoe.dsoemanagementservice.plugin.ServiceHookInvoker;
import com.huawei.dsoe.dsoemanagementservice.sharedref.SharedReference;
import com.huawei.dsoe.dsoemanagementservice.sharedref.SharedReferenceDao;
import com.huawei.dsoe.dsoemanagementservice.util.AsyncTaskThreadUtils;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.netmatrix.unicbb.proxy.message.SDNOMessagePublisher;
import com.huawei.netmatrix.unicbb.proxy.message.model.LocalSDNOMessage;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Lazy
@Service
public class StatusOnlyChangeProcessor extends BaseProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(StatusOnlyChangeProcessor.class);

    @Lazy
    @Resource
    private ServiceHookInvoker serviceHookInvoker;

    @Autowired
    @Lazy
    private ServiceImplChecker serviceImplChecker;

    @Autowired
    @Lazy
    private SharedReferenceDao sharedReferenceDao;

    @Autowired
    @Lazy
    private SDNOMessagePublisher msgPublisher;

    @Override
    public void process(NotifyParameter parameter) throws ServiceException {
        ServiceInfo serviceInfo = parameter.getCurrService();
        // 获取数据库的定制投放部分
        ImplInfo implInfo = dbCommitter.queryImpl(serviceInfo.getImplID());
        // The record is set on the parameter before validation, as in the policy-based path.
        parameter.setCurrImplInfo(implInfo);
        if (!validateImplInfo(implInfo)) {
            return;
        }

        // Unlike the policy-based path, a failure here reaches the caller, and no tree inference
        // is run on the report.
        ServiceImplExt reportImpl = getReportImpl(serviceInfo, parameter.getChangedNodes());
        if (reportImpl == null) {
            return;
        }

        // currImpl goes to applyImplChange and is then set back, so implInfo carries whatever the
        // refresh changed on that object.
        ServiceImplExt currImpl = implInfo.getFulfillmentImpl();

        // 消息属性变更直接刷新定制投放
        applyImplChange(currImpl, reportImpl, NotifyApplyPolicy.STATUS_ONLY);
        // 回写刷新后的currImpl
        implInfo.setFulfillmentImpl(currImpl);

        fillBackAttributes(serviceInfo, implInfo);

        // 检查一致性是否发生改变
        if (checkConsistChange(serviceInfo, currImpl, parameter.getChangedNodes())) {
            serviceInfo.setConsistentState(ConsistentStateEnum.FALSE.getName());
        }

        dbCommitter.commitStatus(serviceInfo, implInfo);

        // Post-processing is only queued here, so the finished flag is set without waiting for it
        // to complete.
        doPostProcess(serviceInfo, parameter.getPreService(), implInfo);

        // 消息处理成功
        parameter.setFinished(true);
        LOGGER.warn("<<MSG>> process service {} finished", serviceInfo.getId());
    }

    /**
     * Returns true only when the state does not already equal the FALSE name (case is ignored) and
     * the checker finds the current implementation inconsistent for the changed nodes. Example: a
     * state already equal to FALSE returns false before the checker runs. Any other state with the
     * checker returning false returns true.
     */
    private boolean checkConsistChange(ServiceInfo serviceInfo, ServiceImplementation currImpl, Map<String, NodeInstance> changes) throws ServiceException {
        if (StringUtils.equalsIgnoreCase(ConsistentStateEnum.FALSE.getName(),
            serviceInfo.getConsistentState())) {
            return false;
        }

        boolean consist = serviceImplChecker.checkConsistState(currImpl, changes);
        if (consist) {
            return false;
        }

        if (!StringUtils.equalsIgnoreCase(ConsistentStateEnum.FALSE.getName(),
            serviceInfo.getConsistentState())) {
            LOGGER.warn("<<MSG>> consist changed from {} to False", serviceInfo.getConsistentState());
            return true;
        }

        return false;
    }

    private ServiceImplExt getReportImpl(ServiceInfo serviceInfo, Map<String, NodeInstance> changes) throws ServiceException {
        return fulfillmentAPIService.refreshActualImpl(serviceInfo, changes);
    }

    /**
     * STATUS_ONLY selects the attribute-only refresh; any other policy passes false.
     */
    private void applyImplChange(ServiceImplExt currImpl, ServiceImplExt reportImpl, NotifyApplyPolicy policy) {
        boolean attrOnly = NotifyApplyPolicy.STATUS_ONLY.equals(policy);
        implInfoHelper.refreshImpl(reportImpl, currImpl, attrOnly);
    }

    /**
     * The three steps run one after another in a single task, so a later step still runs when an
     * earlier one has logged a ServiceException.
     */
    public void doPostProcess(ServiceInfo currService, ServiceInfo preService, ImplInfo implInfo) {
        AsyncTaskThreadUtils.getExecutorService()
            .execute(
                () -> {
                    notifyRefSvcChange(currService);
                    doPostBatchAction(currService);
                    doPostRequest(currService, preService, implInfo);
                });
    }

    private void doPostBatchAction(ServiceInfo currService) {
        // Root services skip this step; a non-root service triggers the batch action on its root
        // service id.
        if (currService.isRoot()) {
            return;
        }

        LOGGER.warn("<<MSG>> start post batch action");
        try {
            implInfoHelper.executePostBatchAction(true, currService.getRootServiceId(),
                null, true, true);
        } catch (ServiceException exception) {
            LOGGER.warn("<<MSG>> execute post batch action failed", exception);
        }
    }

    private void doPostRequest(ServiceInfo currService, ServiceInfo preService, ImplInfo implInfo) {
        try {
            LOGGER.warn("<<MSG>> start post request hook");
            // 执行hook中的postRequest操作
            RequestInfo requestInfo = DeepCopyOperator.copy(currService.getRequestInfo());
            // The SYNC action type is set on the object returned by DeepCopyOperator.copy, and the
            // hook receives that object as its request info and action-type source.
            requestInfo.setActionType(ActionType.SYNC.getName());
            HookPluginParam pluginParam = new HookPluginParam();
            // A mapper that includes nulls turns the fulfillment implementation into a JSON tree,
            // which is passed as the old fulfillment implementation.
            JsonNode impl = JsonUtil.getMapperWithNull()
                .convertValue(implInfo.getFulfillmentImpl(), JsonNode.class);
            pluginParam.setRequestInfo(requestInfo)
                .setNewServiceInfo(currService)
                .setOldServiceInfo(preService)
                .setOldFulfillmentImpl(impl)
                .setActionType(requestInfo.getActionType());
            serviceHookInvoker.postRequest(pluginParam);
        } catch (ServiceException exception) {
            LOGGER.warn("<<MSG>> execute post action failed", exception);
        }
    }

    private void notifyRefSvcChange(ServiceInfo serviceInfo) {
        try {
            // References are filtered by this service id. One message carrying the whole service
            // as JSON is sent only when the list is non-empty.
            List<SharedReference> refSvcList = sharedReferenceDao.filter(null, serviceInfo.getId(), false);
            if (CollectionUtils.isNotEmpty(refSvcList)) {
                LOGGER.warn("send shared reference changed message, svcId = {}", serviceInfo.getId());
                msgPublisher.produceMessage(new LocalSDNOMessage("dsoe_shared_reference_notification",
                    JsonUtil.toJson(serviceInfo)));
            }
        } catch (ServiceException e) {
            LOGGER.warn("send shared reference changed message failed", e);
        }
    }
}
