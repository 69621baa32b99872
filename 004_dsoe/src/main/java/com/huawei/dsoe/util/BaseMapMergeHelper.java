/*
 * Schema lookups that BaseMapMerge uses while it walks a tree. They resolve custom types to their
 * loaded definitions, pick the child schema for a map key or a list item, and check that two
 * values are both maps or both lists. Each lookup returns null rather than failing, and
 * BaseMapMerge then continues without a schema.
 */
package com.huawei.dsoe.util;

import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.SchemaNode;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BaseMapMergeHelper
{
    public static final Logger LOGGER = LoggerFactory.getLogger(BaseMapMergeHelper.class);
    
    private BaseMapMergeHelper()
    {
    }
    
    static SchemaNode handleTypeSchema(SchemaNode schema, MetaModelLoader modelLoader)
    {
        // 如果元数据类型不是内置类型，需要加载具体类型
        if ((null != schema) && !SchemaNode.isInternalType(schema.getType()))
        {
            if (null != modelLoader)
            {
                try
                {
                    // A loading failure is logged and turned into null, as is a missing loader, so
                    // merging continues unguided instead of aborting.
                    return modelLoader.loadDataType(schema.getPackageName(), schema.getType());
                } catch (MetaModelParseException e)
                {
                    LOGGER.error("handleTypeSchema call loadDataType failed", e);
                    return null;
                }
            } else
            {
                return null;
            }
        }

        return schema;
    }

    static SchemaNode getActualSchema(SchemaNode schema, Map.Entry<String, Object> entry)
    {
        // A key with no declared property yields null, so that whole subtree is merged without a
        // schema.
        return ((null != schema) && (null != schema.getProperties())) ? schema.getProperties().get(entry.getKey())
                : null;
    }

    static SchemaNode getActualSchema(SchemaNode schema)
    {
        return (null != schema) && (null != schema.getEntrySchema()) ? schema.getEntrySchema() : null;
    }

    static boolean sameType(Object entry, Object destEntry)
    {
        // Scalars never count as the same type, so handleList skips scalar pairs at matching
        // positions.
        return (entry instanceof Map) && ((destEntry instanceof Map))
                || ((entry instanceof List)) && ((destEntry instanceof List));
    }
}
