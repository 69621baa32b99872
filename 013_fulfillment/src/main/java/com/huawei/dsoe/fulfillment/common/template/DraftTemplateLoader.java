/*
 * Loads model data through the shared IESCatalogLoaderUnite instance: file loaders for resource
 * packages, node types looked up by service type or package, and schema nodes built from a node
 * type's properties or attributes. getFileLoader returns null instead of failing, while
 * getNodeType turns a parse error into a model_not_exists service exception.
 */
package com.huawei.dsoe.fulfillment.common.template;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.common.exception.ExceptionThrower;
import com.huawei.dsoe.loader.CsarModelLoaderUnite;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.util.SchemaConstruct;
import com.huawei.netmatrix.unicbb.exception.util.ExceptionUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DraftTemplateLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(DraftTemplateLoader.class);

    private DraftTemplateLoader() {
    }

    public static CsarModelLoaderUnite getModelLoader() {
        return IESCatalogLoaderUnite.getInstance();
    }

    public static PackageFileLoader getFileLoader(String packageName) {
        // A null packageName and an I/O failure both give null, so callers such as
        // ExceptionTranslateHelper's script error path must accept a missing loader.
        if (packageName == null) {
            return null;
        }

        try {
            return getModelLoader().getOrCreateFileLoader(packageName);
        } catch (IOException ioErr) {
            LOGGER.warn("load package {} failed! Stack:{}", packageName, ExceptionUtil.getCallStack(ioErr));
            return null;
        }
    }

    public static NodeType getDraftTemplate(String serviceType, String nodeTypeName) throws MetaModelParseException {
        // Parse errors propagate unchanged to the caller, unlike in getNodeType below.
        return getModelLoader().loadNodeType(serviceType, nodeTypeName);
    }

    public static NodeType getNodeType(String packageName, String nodeTypeName) throws ServiceException {
        try{
            return getModelLoader().loadNodeType(packageName, nodeTypeName);
        } catch (MetaModelParseException e){
            String tip = MessageFormat.format("null nodeType.packageName:{0},nodeTypeName:{1}, errorMsg:{2}",
                    packageName, nodeTypeName, e.getMessage());
            LOGGER.error(tip, e);
            // The return null after the catch is reached only if throwException returns instead of
            // throwing.
            ExceptionThrower.throwException(new InnerServiceException("fulfillment.model_not_exists", new String[] {packageName, nodeTypeName}));
        }
        return null;
    }

    /**
     * 通过nodeType对象构造SchemaNode
     * @param isProps  true to create properties schema, otherwise false to create attribute schema
     * @param nodeType 节点类型
     * @return 构造的SchemaNode，无可用属性时为null
     */
    public static SchemaNode constructSchemaNode(NodeType nodeType, boolean isProps) {
        SchemaNode schemaNode = isProps ? SchemaConstruct.constructSchemaNode(nodeType) : constructAttrSchema(nodeType);
        // A null result, meaning no usable schema, is returned without a package name.
        if (schemaNode != null) {
            schemaNode.setPackageName(nodeType.getPackageName());
        }
        return schemaNode;
    }

    private static SchemaNode constructAttrSchema(NodeType nodeType) {
        // Returns null when the node type has no attributes or its attributes have no properties.
        if (null == nodeType.getAttributes() || null == nodeType.getAttributes().getProperties()) {
            return null;
        }

        SchemaNode mergedSchemaNode = new SchemaNode();
        mergedSchemaNode.setType("object");

        Map<String, SchemaNode> schemaNodeList = new HashMap<>();
        // The properties are copied into a new map, so changes to the schema's map leave the node
        // type's map untouched; the SchemaNode values themselves are shared.
        schemaNodeList.putAll(nodeType.getAttributes().getProperties());

        mergedSchemaNode.setProperties(schemaNodeList);

        return mergedSchemaNode;
    }
}
