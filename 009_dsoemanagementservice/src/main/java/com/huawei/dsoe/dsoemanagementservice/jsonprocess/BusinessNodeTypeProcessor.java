/*
 * Resolves schema nodes for business data. It can fetch a root SchemaNode from the catalog for a
 * service type, version and node type, and it can walk a path of field names down through nested
 * properties. During the walk, a type name other than map or object is loaded as a data type
 * definition from the package built from service type and version. List nodes are swapped for
 * their element schema. The class is a stateless static utility, and the JSON mergers call
 * findSchema with one field name at a time.
 */
package com.huawei.dsoe.dsoemanagementservice.jsonprocess;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.parser.NodeTypeInfo;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BusinessNodeTypeProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(BusinessNodeTypeProcessor.class);

    private BusinessNodeTypeProcessor() {
    }

    /**
     * Unpacks the three identifiers from NodeTypeInfo and delegates to the overload below.
     */
    public static SchemaNode getSchemaNodeByType(NodeTypeInfo nodeTypeInfo) throws ServiceException {
        return getSchemaNodeByType(nodeTypeInfo.getServiceType(), nodeTypeInfo.getServiceTypeVersion(),
            nodeTypeInfo.getNodeType());
    }

    public static SchemaNode getSchemaNodeByType(String serviceType, String serviceTypeVersion, String nodeType)
        throws ServiceException {

        // 通过serviceType & serviceTypeVer & nodeType获取到对应的NodeType对象
        NodeType rootNodeType = CatalogServiceAdapter.getNodeType(serviceType, serviceTypeVersion, nodeType);

        // 将NodeType对象转换成SchemaNode对象
        return CatalogServiceAdapter.constructSchemaNode(rootNodeType);
    }

    /**
     * Walks split one segment at a time from parentSchemaNode and returns the schema of the last
     * segment, or null as soon as a step cannot be resolved; an empty split returns the parent
     * itself. Example: split [a] on an object-typed node returns properties.get("a"), after list
     * unwrapping.
     */
    public static SchemaNode findSchema(SchemaNode parentSchemaNode, List<String> split, String serviceType,
        String serviceTypeVersion) throws ServiceException {
        try {
            SchemaNode curSchemaNode = parentSchemaNode;
            for (String path : split) {
                // A null parent, or a segment that was missing on the previous step, ends the walk
                // with null.
                if (curSchemaNode == null) {
                    return curSchemaNode;
                }

                // A node with no type, or typed map or object, holds its fields inline in
                // properties, so the segment is looked up there directly.
                if (null == curSchemaNode.getType() || curSchemaNode.getType().equals("map") || curSchemaNode.getType()
                    .equals("object")) {

                    if (null == curSchemaNode.getProperties()) {
                        LOGGER.warn("curSchemaNode or curSchemaNode properties is null.");
                        return null;
                    }

                    curSchemaNode = curSchemaNode.getProperties().get(path);

                    // A list field is replaced by its element schema, so the next segment or the
                    // caller works on list items.
                    curSchemaNode = processListSchemaNode(curSchemaNode, serviceType, serviceTypeVersion);
                } else {
                    // Any other type is treated as a named data type: its definition is loaded
                    // from the package for this service type and version, and the segment is
                    // looked up in that definition's properties.
                    String packageName = ServiceTypeParser.buildPackageName(serviceType, serviceTypeVersion);
                    SchemaNode schemaNode = IESCatalogLoaderUnite.getInstance()
                        .loadDataType(packageName, curSchemaNode.getType());
                    if (null == schemaNode) {
                        return null;
                    }
                    curSchemaNode = schemaNode;

                    if (null == curSchemaNode.getProperties()) {
                        return null;
                    }
                    curSchemaNode = curSchemaNode.getProperties().get(path);
                    curSchemaNode = processListSchemaNode(curSchemaNode, serviceType, serviceTypeVersion);
                }
            }
            return curSchemaNode;
        } catch (MetaModelParseException modelErr) {
            LOGGER.error("package {} has errors {}", modelErr.getPackageName(), modelErr.getErrors());
            throw new InnerServiceException(ExceptionErrorCode.MODELSHCEMA_PARSE_ERROR,
                new String[] {modelErr.getPackageName(), JsonUtil.toJson(modelErr.getErrors())});
        }

    }

    /**
     * Returns the schema's key list, or null when the schema is null or has no keys, so callers
     * see a single value for "no keys".
     */
    public static List<String> getSchemaNodeKey(SchemaNode schemaNode) {
        if (null == schemaNode) {
            return null;
        }

        List<String> schemaNodeKey = schemaNode.getKey();
        if (CollectionUtils.isNotEmpty(schemaNodeKey)) {
            return schemaNodeKey;
        }

        return null;
    }

    /**
     * For a list schema, returns the element schema with the list's key copied onto it. A map
     * entry is returned as is, and a named entry type is replaced by its loaded definition when
     * found. If that definition cannot be loaded, the list schema itself is returned. A non-list
     * schema is returned unchanged.
     */
    private static SchemaNode processListSchemaNode(SchemaNode schemaNode, String serviceType, String serviceTypeVersion)
        throws MetaModelParseException {
        if (null == schemaNode) {
            return null;
        }
        if ("list".equals(schemaNode.getType())) {
            SchemaNode entrySchema = schemaNode.getEntrySchema();
            // The key is copied down so that the returned element schema carries the same key
            // fields as the list it came from.
            entrySchema.setKey(schemaNode.getKey());
            String entrySchemaType = entrySchema.getType();
            if ("map".equals(entrySchemaType)) {
                return entrySchema;
            }
            String packageName = ServiceTypeParser.buildPackageName(serviceType, serviceTypeVersion);
            SchemaNode tempNode = IESCatalogLoaderUnite.getInstance().loadDataType(packageName, entrySchemaType);
            if (null != tempNode) {
                tempNode.setKey(schemaNode.getKey());
                return tempNode;
            }
        }
        return schemaNode;
    }

}
