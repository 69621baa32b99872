/*
 * Chooses the change processor for a service from the autoRecoverType metadata of its node type.
 * Each constant fetches its processor bean from the Spring context when the enum is first
 * initialized, so the context must already hold both processor beans. Matching is
 * case-insensitive, and STATUS_ONLY is the fallback.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereceiver.model;

import com.huawei.dsoe.dsoemanagementservice.handle.helper.SchemaHelper;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.processor.BaseProcessor;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.processor.PolicyBasedChangeProcessor;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.processor.StatusOnlyChangeProcessor;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.metamodel.EntityType;
import com.huawei.dsoe.metamodel.NodeType;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * notify apply policy
 *
 */
public enum NotifyApplyPolicy {
    /**
     * status only policy
     */
    STATUS_ONLY("statusOnly", SpringContextUtil.getBean(StatusOnlyChangeProcessor.class)),
    /**
     * policy based policy
     */
    POLICY_BASED("policyBased", SpringContextUtil.getBean(PolicyBasedChangeProcessor.class));

    private String policy;

    private BaseProcessor processor;

    /**
     * get change processor for service info
     *
     * @param serviceInfo service info
     * @return change processor
     */
    public static BaseProcessor getProcessor(ServiceInfo serviceInfo) {
        NodeType nodeType = SchemaHelper.getInstance().getNodeType(serviceInfo.getServiceType(),
                serviceInfo.getServiceTypeVersion(), serviceInfo.getServiceType());
        // Yields null when the node type, its metadata or the key is missing.
        String actualType = Optional.ofNullable(nodeType)
            .map(EntityType::getMetadata)
            .map(meta -> meta.get("autoRecoverType"))
            .orElse(null);
        for (NotifyApplyPolicy policy : values()) {
            // A null actualType matches no constant. For example, "PolicyBased" selects
            // POLICY_BASED, while null or "other" falls through to STATUS_ONLY.
            if (StringUtils.equalsIgnoreCase(actualType, policy.policy)) {
                return policy.processor;
            }
        }

        return STATUS_ONLY.processor;
    }

    NotifyApplyPolicy(String policy, BaseProcessor processor) {
        this.policy = policy;
        this.processor = processor;
    }
}
