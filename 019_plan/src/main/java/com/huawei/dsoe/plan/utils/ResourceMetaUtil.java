/*
 * Loads the resource mapping of a node type in a package through the metamodel loader, turning a
 * parse failure into a logged warning and a null result so callers handle no checked exception.
 */
package com.huawei.dsoe.plan.utils;

import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.ResourceMapping;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ResourceMetaUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceMetaUtil.class);

    private ResourceMetaUtil() {
    }

    /**
     * 获取资源映射
     *
     * @param metaModelLoader metaModelLoader
     * @param packageName     packageName
     * @param nodeTypeName    nodeTypeName
     * @return ResourceMapping，解析失败时为 null
     */
    public static ResourceMapping getResourceType(MetaModelLoader metaModelLoader,
                                                  String packageName, String nodeTypeName) {
        // Callers must handle the null result; NodeAndRelation.addResourceNode, for one, returns
        // without recording when the mapping is null.
        try {
            return metaModelLoader.loadResourceMapping(packageName, nodeTypeName);
        } catch (MetaModelParseException e) {
            LOGGER.warn("ResourceMetaUtil MetaModelParseException occur,this should never be happen");
            return null;
        }
    }
}
