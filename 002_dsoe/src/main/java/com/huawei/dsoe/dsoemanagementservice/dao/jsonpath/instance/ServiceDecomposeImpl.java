/*
 * Spring implementation of service decomposition. It resolves the ModelSchema through
 * ServiceDaoHelper, builds an InstanceRootInfo whose id depends on whether the service is a
 * history record, and delegates the real work to the InstanceDecompose bean. The
 * serviceTypeVersion entry is kept out of the data being decomposed: it is removed from the
 * caller's properties node for the duration of the call and written back afterwards.
 * composeProperties restores that same entry when vertex properties are read back.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.ServiceDaoHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.InstanceInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSchema;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceVertex;
import com.huawei.dsoe.dsoemanagementservice.dao.util.JsonNodeUtil;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class ServiceDecomposeImpl implements ServiceDecompose {

    private static final String SERVICE_TYPE_VER = "serviceTypeVersion";

    /**
     * Lazy injection means the helper is only resolved on first use.
     */
    @Resource
    @Lazy
    private ServiceDaoHelper serviceDaoHelper;

    @Override
    public JsonNode composeProperties(ServiceInfo serviceInfo, ServiceVertex serviceVertex)
            throws ServiceException {
        // A missing vertex yields a NullNode. Otherwise the stored property bytes are parsed into
        // a tree.
        Object propertiesNode =
                serviceVertex == null ? NullNode.getInstance() :
                        JsonUtil.jsonNodeFromByte(serviceVertex.getProperties());
        // The version is written only into a node reported as non-null; the node is then used as
        // an ObjectNode.
        if (!JsonNodeUtil.isNodeNull((JsonNode) propertiesNode)) {
            ((ObjectNode) propertiesNode).put(SERVICE_TYPE_VER, serviceInfo.getServiceTypeVersion());
        }
        return (JsonNode) propertiesNode;
    }

    @Override
    public InstanceInfo decompose(ServiceInfo serviceInfo, boolean is_history_service)
            throws ServiceException {
        // The short form always decomposes the root vertex as well.
        return decompose(serviceInfo, is_history_service, true);
    }

    @Override
    public InstanceInfo decompose(ServiceInfo serviceInfo, boolean is_history_service,
            boolean decomposeRootVertex) throws ServiceException {
        boolean isMemberService = isMemberType(serviceInfo);
        ModelSchema modelSchema = serviceDaoHelper.getModelSchema(serviceInfo, isMemberService);
        InstanceRootInfo instanceRootInfo;
        // A history service is keyed by its request id rather than its own id; parent, impl and
        // root ids are taken from the ServiceInfo in both cases.
        if (is_history_service) {
            instanceRootInfo = new InstanceRootInfo(serviceInfo.getRequestInfo().getId(),
                    serviceInfo.getParentServiceId(), serviceInfo.getImplID(), serviceInfo.getRootServiceId());
        } else {
            instanceRootInfo = new InstanceRootInfo(serviceInfo.getId(), serviceInfo.getParentServiceId(),
                    serviceInfo.getImplID(), serviceInfo.getRootServiceId());
        }
        instanceRootInfo.setServiceDecompose(true);
        if (isMemberService) {
            instanceRootInfo.setRootServiceID(serviceInfo.getRootServiceId());
        }
        // The null check is made once, before the try block, so that the removal and the restore
        // are always paired.
        boolean isPropNull = JsonNodeUtil.isNodeNull(serviceInfo.getProperties());
        try {
            // The version is removed so the decomposer does not store it as an ordinary property.
            if (!isPropNull) {
                // 去除serviceTypeVersion字段
                ((ObjectNode) serviceInfo.getProperties()).remove(SERVICE_TYPE_VER);
            }
            // The InstanceDecompose bean is looked up from the Spring context on each call. The
            // properties passed in are the same node the caller holds, now without the version
            // entry.
            return SpringContextUtil.getBean(InstanceDecompose.class).decompose(modelSchema, instanceRootInfo,
                    serviceInfo.getProperties(), decomposeRootVertex);
        } finally {
            // The restore runs in finally, so the caller's ServiceInfo gets the entry back even if
            // decomposition throws. The restored value comes from getServiceTypeVersion, not from
            // the entry that was removed.
            if (!isPropNull) {
                ((ObjectNode) (serviceInfo.getProperties()))
                        .put(SERVICE_TYPE_VER, serviceInfo.getServiceTypeVersion());
            }
        }
    }

    private boolean isMemberType(ServiceInfo serviceInfo) {
        // A service counts as a member when it has a root id that differs from its own id. For
        // example, id "a" with root "a" is a root service, while id "b" with root "a" is a member.
        // A null root id means it is not a member.
        return serviceInfo.getRootServiceId() != null
                && !StringUtils.equals(serviceInfo.getId(), serviceInfo.getRootServiceId());
    }
}
