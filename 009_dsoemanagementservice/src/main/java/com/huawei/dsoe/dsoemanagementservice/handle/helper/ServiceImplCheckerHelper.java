/*
 * Shared support for ServiceImplChecker: looking up and running a node type's comparePolicy Groovy
 * script, emptiness tests for implementations and nodes, and property extraction. It also logs
 * differing node properties after privacy processing. The subclass supplies the logger that every
 * message here goes to.
 */
package com.huawei.dsoe.dsoemanagementservice.handle.helper;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.script.GroovyExecutor;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.privacy.PrivacyProtection;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;

abstract class ServiceImplCheckerHelper {
    abstract Logger getLogger();

    boolean executeComparePolicy(Object propOld, Object propNew, String comparePolicy,
                                 NodeType nodeType) throws ServiceException {
        // The script receives the old properties, the new properties and the node type name.
        Object result = GroovyExecutor.execute(nodeType.getPackageName(), comparePolicy, propOld,
            propNew, nodeType.getName());
        getLogger().warn("<<SYNC>> {}:{} executeComparePolicy {}, result={}", nodeType.getPackageName(),
            nodeType.getName(),
            comparePolicy, result);
        // Only a result whose text is "true", ignoring case, counts as a match; null or any other
        // value gives false.
        return Boolean.parseBoolean(String.valueOf(result));
    }

    String getComparePolicy(NodeType nodeType) {
        if (nodeType != null && nodeType.getMetadata() != null) {
            // Returns null when the type or its metadata is missing, which callers treat as having
            // no policy.
            return nodeType.getMetadata().get("comparePolicy");
        }
        return null;
    }

    private Object processPrivacy(NodeInstance nodeInstance) {
        if (isEmpty(nodeInstance)) {
            return null;
        }
        // Privacy rules are applied to a clone, so logging never changes the node's own
        // properties.
        Object props = SchemaHelper.getInstance().clone(nodeInstance.getProperties());
        try {
            PrivacyProtection
                .apply(nodeInstance.getPackageName(), nodeInstance.getType(), props,
                    IESCatalogLoaderUnite.getInstance());
            return props;
        } catch (ExceptionWithJsonPath e) {
            getLogger().warn("process node properties privacy failed", e);
            // A null result makes logDiffProps skip the log line instead of printing unprocessed
            // properties.
            return null;
        }
    }

    void logDiffProps(NodeInstance node, boolean isOld) {
        Object props = processPrivacy(node);
        if (Objects.isNull(props)) {
            return;
        }
        getLogger().warn("<<SYNC>> compare different : {} = {}", isOld ? "old" : "new", JsonUtil.toJson(props));
    }

    boolean isEmpty(ServiceImplementation impl) {
        return ((impl == null) || (MapUtils.isEmpty(impl.getNodes())));
    }

    boolean isEmpty(NodeInstance nodeInstance) {
        // A node is empty when it is null or its properties are null, an empty map or an empty
        // collection; any other property object counts as non-empty.
        return (Objects.isNull(nodeInstance)) || isEmptyProps(nodeInstance.getProperties());
    }

    private boolean isEmptyProps(Object object) {
        if (Objects.isNull(object)) {
            return true;
        }
        if (object instanceof Map) {
            return MapUtils.isEmpty((Map) object);
        }
        if (object instanceof Collection) {
            return CollectionUtils.isEmpty((Collection) object);
        }
        return false;
    }

    Map<String, Object> getProps(ServiceInfo service) throws ServiceException {
        if (Objects.isNull(service)) {
            return null;
        }
        JsonNode properties = service.getProperties();
        if (properties == null) {
            return null;
        }
        // Converts the JSON properties into a plain map for the comparator; the result is null
        // when the service or its properties are missing.
        return CastUtil.castMap(JsonUtil.jsonNodeToObj(service.getProperties(), Map.class));
    }

    Map<String, Object> getNodeProperties(NodeInstance oldNode) {
        // Null properties become an empty map so the comparator always gets a map; the node itself
        // must be non-null.
        return oldNode.getProperties() != null ? CastUtil.castMap(oldNode.getProperties()) : new HashMap<>();
    }


    boolean checkNodeInvalid(NodeInstance oldNode, NodeInstance newNode) {
        // Precondition: at least one node is non-null, otherwise building the name fails;
        // compareNodeProperties ensures this by returning earlier when both are null.
        NodeInstance extNode = oldNode != null ? oldNode : newNode;
        String nodeName = extNode.getPackageName() + ':' + extNode.getType();
        if ((oldNode == null) || (newNode == null)) {
            getLogger().warn("<<SYNC>> compare different , node not exist, {}", nodeName);
            return true;
        }
        return false;
    }

    boolean isIgnore(String comparePolicy) {
        // Only the exact lowercase string "ignore" matches; null does not.
        return "ignore".equals(comparePolicy);
    }
}
