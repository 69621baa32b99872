/*
 * Reads a node type's metadata and its resource mapping from draft templates, keeping results in
 * two process-wide concurrent caches keyed "package:nodeType". Metadata comes from
 * DraftTemplateLoader.getDraftTemplate, and the mapping comes from ResourceMetaUtil over the draft
 * model loader. A mapping with a switch path is chosen per node instance from that instance's
 * properties and is not cached.
 */
package com.huawei.dsoe.fulfillment.common.template;

import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.ResourceMapping;
import com.huawei.dsoe.plan.utils.ResourceMetaUtil;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * resource meta util.
 */
public final class TemplateMetaUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(TemplateMetaUtil.class);

    /**
     * Nothing here removes entries from either cache, so entries stay for the life of the process.
     */
    private static final Map<String, Map<String, String>> NODE_META_CACHE = Maps
        .newConcurrentMap();

    private static final Map<String, Map<String, String>> RESOURCE_MAPPING_CACHE = Maps
        .newConcurrentMap();

    private TemplateMetaUtil() {
    }

    /**
     * Get the Metadata of the node type by node type name and resource package name.
     *
     * @param packageName  package name
     * @param nodeTypeName node type name
     * @return Metadata of the node type.
     */
    public static Map<String, String> getResourceMeta(final String packageName,
        final String nodeTypeName) {
        // Package "pkg" and type "vm" give the key "pkg:vm".
        String key = packageName + ':' + nodeTypeName;

        // Check and get are two steps, but the map is concurrent and entries are only ever added,
        // so a hit stays valid.
        if (NODE_META_CACHE.containsKey(key)) {
            return NODE_META_CACHE.get(key);
        }

        NodeType nodeType = null;
        try {
            nodeType = DraftTemplateLoader
                .getDraftTemplate(packageName, nodeTypeName);
        } catch (MetaModelParseException e) {
            LOGGER.error("getResourceMeta : package {} has errors {}", e.getPackageName(),
                e.getErrors());
        }

        if (null != nodeType && !CollectionUtils.isEmpty(nodeType.getMetadata())) {
            Map<String, String> metaMap = nodeType.getMetadata();
            NODE_META_CACHE.put(key, metaMap);
            return metaMap;
        }

        // Empty or missing metadata is not cached, so the next call tries the draft template
        // again.
        return Collections.emptyMap();
    }

    /**
     * Get resource mapping by resource package.
     *
     * @param packageName  package name
     * @param nodeInstance nodeInstance
     * @return resource mapping
     * @throws ServiceException exception.
     */
    public static Map<String, String> getResourceMapping(final String packageName,
        final NodeInstance nodeInstance) throws ServiceException {
        String nodeTypeName = nodeInstance.getType();
        String key = packageName + ':' + nodeTypeName;
        if (RESOURCE_MAPPING_CACHE.containsKey(key)) {
            return RESOURCE_MAPPING_CACHE.get(key);
        }

        ResourceMapping resourceMapping = ResourceMetaUtil
            .getResourceType(DraftTemplateLoader.getModelLoader(), packageName,
                nodeTypeName);

        if (null == resourceMapping) {
            // A type without a mapping gets a new empty map, which is not cached.
            return Maps.newHashMap();
        }

        // Without a switch path the mapping is the same for every instance of the type, so it is
        // cached under the type key.
        if (null == resourceMapping.getSwitchPath()) {
            Map<String, String> resultMap = resourceMapping.getResourceIdx();
            RESOURCE_MAPPING_CACHE.put(key, resultMap);
            return resultMap;
        }

        String caseValue;
        try {
            // Reads the value at the switch path from the instance's properties and picks the
            // mapping for that case. The cast requires the value to be a String. A JSON path error
            // becomes an InnerServiceException.
            caseValue = (String) FuncExecutor
                .getIntoDictWithoutFunc(nodeInstance.getProperties(),
                    resourceMapping.getSwitchPath());
            return resourceMapping.getResourceIdx(caseValue);
        } catch (ExceptionWithJsonPath e) {
            LOGGER.error("get resourceMapping switch value error.", e);
            throw new InnerServiceException("fulfillment.inner_process.failed", e);
        }
    }
}
