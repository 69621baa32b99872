/*
 * Merges the properties of a fulfillment implementation's root node with the current service's
 * properties, using the root node type's property schema from the catalog. Any missing piece ends
 * the method silently: no implementation info, no fulfillment root, root id absent from the node
 * map, or null properties. A catalog parse failure is logged and rethrown as a CatalogException
 * carrying the type name.
 */
package com.huawei.dsoe.dsoemanagementservice.statusprocess;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ImplInfoMerger;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.CatalogException;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.text.MessageFormat;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StatusProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(StatusProcessor.class);

    private StatusProcessor() {}

    /**
     * 状态归集推理.
     *
     * @param implInfo ImplInfo
     * @param currService 请求实例数据
     * @throws ServiceException com.huawei.bsp.remoteservice.exception.ServiceException
     */
    public static void statusInfer(ServiceInfo currService, ImplInfo implInfo) throws ServiceException {
        if (implInfo == null) {
            return;
        }
        ServiceImplExt fulfillmentNode = implInfo.getFulfillmentImpl();
        // 无根节点，不进行状态归集推理
        if (null == fulfillmentNode || fulfillmentNode.getRootNode() == null) {
            return;
        }

        // 获取根节点
        String rootNodeId = implInfo.getFulfillmentImpl().getRootNode();
        Map<String, NodeInstance> nodes = implInfo.getFulfillmentImpl().getNodes();
        // The root id may not be present in the nodes map, so the lookup result is checked before
        // use.
        NodeInstance rootNode = nodes.get(rootNodeId);
        if (rootNode == null) {
            return;
        }
        // Converts the root node's property object into a Jackson tree so the merge can walk it
        // alongside the schema; a null tree ends processing.
        JsonNode rootNodeProp = JsonUtil.getMapperWithNull().convertValue(rootNode.getProperties(), JsonNode.class);
        if (rootNodeProp == null) {
            return;
        }
        String packageName = rootNode.getPackageName();
        String type = rootNode.getType();
        try {
            NodeType nodeType = IESCatalogLoaderUnite.getInstance().loadNodeType(packageName, type);
            // Java assertions run only when enabled on the JVM, so this check has no effect unless
            // they are switched on.
            assert nodeType != null;
            SchemaNode schemaNode = nodeType.getProperties();
            // Passes the service's properties, the root node's property tree, the type's schema
            // and the package name together to ImplInfoMerger.mergeJson.
            ImplInfoMerger.mergeJson(currService.getProperties(), rootNodeProp, schemaNode, packageName);
        } catch (MetaModelParseException e) {
            String tip = MessageFormat.format("null nodeType.packageName:{0},type:{1}", packageName, type);
            LOGGER.error(tip, e);
            // Only the type name goes into the CatalogException; the parse exception itself is
            // logged on the previous line and not attached.
            throw new CatalogException(ExceptionErrorCode.MODEL_SCHEMA_NOT_EXISTS, new String[] {type});
        }
    }
}
