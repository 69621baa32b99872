/*
 * Handles a notification whose changed nodes may carry property changes. If none do, the
 * status-only processor does all the work. Otherwise the stored record is loaded and the reported
 * implementation is fetched and inferred against the stored fulfillment tree. A new drafting
 * implementation is then recovered from the report, filled back and committed together with the
 * service. A missing piece at any step ends processing without an error.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereceiver.processor;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.handle.helper.DraftingImplRecover;
import com.huawei.dsoe.dsoemanagementservice.handle.helper.ServiceImplProcessor;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.model.NotifyParameter;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy
public class PolicyBasedChangeProcessor extends BaseProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(PolicyBasedChangeProcessor.class);

    @Autowired
    @Lazy
    private StatusOnlyChangeProcessor statusProcessor;

    @Lazy
    @Autowired
    private DraftingImplRecover draftImplRecover;

    @Autowired
    @Lazy
    private ServiceImplProcessor implProcessor;

    @Override
    public void process(NotifyParameter parameter) throws ServiceException {
        // statusProcessor.process sets finished to true when it succeeds, and setFinished(false)
        // runs after it, so on this path the flag ends up false.
        if (!hasPropertiesChanged(parameter.getChangedNodes())) {
            statusProcessor.process(parameter);

            // 属性未变更，仅处理状态
            parameter.setFinished(false);
            return;
        }

        ServiceInfo serviceInfo = parameter.getCurrService();
        // 获取数据库的定制投放部分
        ImplInfo implInfo = dbCommitter.queryImpl(serviceInfo.getImplID());
        // The loaded record is stored on the parameter before validation, so the caller sees it
        // even when it is incomplete.
        parameter.setCurrImplInfo(implInfo);
        if (!validateImplInfo(implInfo)) {
            return;
        }
        ServiceImplementation currImpl = implInfo.getFulfillmentImpl();

        ServiceImplExt reportImpl = null;
        // If fetching the report fails, the error is logged and handled like an empty report, so
        // processing ends without throwing.
        try {
            reportImpl = getReportImpl(serviceInfo, parameter.getChangedNodes(), currImpl);
        } catch (ServiceException e) {
            LOGGER.warn("<<MSG>> get report impl failed.", e);
        }
        if (reportImpl == null) {
            return;
        }

        ImplInfo newImplInfo = draftImplRecover.recover(serviceInfo, reportImpl, implInfo.getDraftingImpl());
        if (newImplInfo == null || newImplInfo.getDraftingImpl() == null) {
            LOGGER.warn("report impl is null, cannot perform recovery");
            return;
        }
        // The recovered record takes the stored record's id, so the commit targets the same
        // implementation entry.
        newImplInfo.setId(implInfo.getId());

        if (StringUtils.isBlank(serviceInfo.getUpdateTime())) {
            // 需要更新时间戳
            serviceInfo.modifyUpdateTime();
        }
        fillBackAttributes(serviceInfo, newImplInfo);
        dbCommitter.commitStatus(serviceInfo, newImplInfo);

        LOGGER.warn("doProcess service {} generate Impl {}.",
            serviceInfo.getId(), serviceInfo.getImplID());
    }

    /**
     * Returns true at the first changed node whose properties are a non-empty Map. A null node,
     * null properties, an empty map or a properties object that is not a Map all count as
     * unchanged. Example: {a: {}, b: {x:1}} gives false at a and true at b.
     */
    private boolean hasPropertiesChanged(Map<String, NodeInstance> changes) {
        if (MapUtils.isEmpty(changes)) {
            return false;
        }

        for (Map.Entry<String, NodeInstance> entry : changes.entrySet()) {
            Boolean changed = Optional.ofNullable(entry.getValue())
                .map(NodeInstance :: getProperties)
                .map(props -> {
                    return Map.class.isAssignableFrom(props.getClass())
                        && MapUtils.isNotEmpty((Map<?, ?>) props);
                })
                .orElse(false);
            if (changed) {
                return true;
            }
        }
        return false;
    }

    private ServiceImplExt getReportImpl(ServiceInfo serviceInfo, Map<String, NodeInstance> changes, ServiceImplementation currImpl) throws ServiceException {
        // 刷新实际上报的实现
        ServiceImplExt actualImplNode = fulfillmentAPIService.refreshActualImpl(serviceInfo, changes);
        if (actualImplNode == null) {
            return null;
        }

        // The same reported object is returned after inference runs against the current
        // fulfillment implementation, with "message" as the source tag.
        implProcessor.inferFulfillmentTree(actualImplNode, currImpl, "message");

        return actualImplNode;
    }

}
