/*
 * Rebuilds an ImplInfo from the stored ImplParts. composeTree copies the ids from the basic part
 * and takes the drafting implementation, rewriting each node's package name with the version held
 * in the basic part's package version map. It then takes the fulfillment implementation and fills
 * its nodes map by parsing each stored node's JSON bytes into a NodeInstance, applying the same
 * package rewrite. When extended info is requested, the result is an ExtendImplInfo that also gets
 * a nodeId to nodeUniqueId map and the package version map. One shared ObjectMapper, set up in the
 * static block, does the JSON reading.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypePart;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplBasic;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplNode;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplParts;
import com.huawei.dsoe.dsoemanagementservice.model.ExtendImplInfo;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.netmatrix.unicbb.util.json.JsonNodeUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 实现类，对最终数据组装的实现。
 *
 */
public final class ImplCompose {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImplCompose.class);

    /**
     * Shared by all calls; its settings are applied once in the static block below, before any
     * compose method can run.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        // These settings affect only object binding done through this mapper; appendNodes uses it
        // just to read a tree, and binding to NodeInstance is done by JsonNodeUtil.
        MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        MAPPER.configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);
    }

    /**
     * Static helpers only, so no instances.
     */
    private ImplCompose() {
    }

    /**
     * 由ImplParts组装ImplInfo，implParts或implBasic为null时返回null
     */
    public static ImplInfo composeTree(ImplParts implParts, boolean withExtendInfo) throws ServiceException {
        // Missing input yields null with a warning instead of an exception, so callers must check
        // the result.
        if (Objects.isNull(implParts)) {
            LOGGER.warn("null implParts.");
            return null;
        }

        if (Objects.isNull(implParts.getImplBasic())) {
            LOGGER.warn("null implBasic.");
            return null;
        }
//确定基本部分。

        ImplInfo implInfo = withExtendInfo ? new ExtendImplInfo() : new ImplInfo();
        // The id, service id and root service id come straight from the basic part; the drafting
        // and fulfillment parts are built separately below.
        implInfo.setId(implParts.getImplBasic().getId());
        implInfo.setServiceID(implParts.getImplBasic().getServiceID());
        implInfo.setRootServiceID(implParts.getImplBasic().getRootServiceID());
        implInfo.setDraftingImpl(buildDraftingImpl(implParts));
        implInfo.setFulfillmentImpl(buildFulfillmentImpl(implParts));

        // The cast cannot fail, because the object is created as ExtendImplInfo whenever
        // withExtendInfo is true.
        if (withExtendInfo && implInfo instanceof ExtendImplInfo) {
            ((ExtendImplInfo) implInfo).setNodeIdAndNodeUniqueIdMap(buildNodeIdAndNodeUniqueIdMap(implParts));
            ((ExtendImplInfo) implInfo).setPackageVersionMap(implParts.getImplBasic().getPackageVersion());
        }

        return implInfo;
    }

    private static ServiceImplementation buildDraftingImpl(ImplParts implParts) {
        ServiceImplementation draftingImpl = Optional.ofNullable(implParts)
                        .map(ImplParts::getImplBasic)
                        .map(ImplBasic::getDraftingImpl)
                        .orElse(null);
        // A missing drafting implementation leaves the result's drafting part null without failing
        // the whole compose.
        if (null == draftingImpl) {
            LOGGER.info("null implParts or implBasic or draftingImpl.");
            return null;
        }

        Map<String, String> packageVersionMap = implParts.getImplBasic().getPackageVersion();
        // Package names are rewritten only when there is both a version map and at least one node;
        // otherwise the names stay as stored.
        if (MapUtils.isNotEmpty(packageVersionMap) && MapUtils.isNotEmpty(draftingImpl.getNodes())) {
            // Example: a node package "pkgA@1" is cut to "pkgA", and the name is rebuilt from
            // "pkgA" and the map's version for "pkgA". A bare "pkgA" skips the cut. A name missing
            // from the map gets a null version.
            draftingImpl.getNodes().values().forEach(curNodeInstance -> {
                String packageName = curNodeInstance.getPackageName();
                // The version is stripped first so the map lookup uses the bare package name, the
                // form in which the map is keyed.
                if (ServiceTypeParser.isPackageAndVersion(packageName)) {
                    packageName = ServiceTypeParser.parsePackageName(packageName).get(ServiceTypePart.SERVICE_TYPE);
                }
                curNodeInstance.setPackageName(ServiceTypeParser
                                .buildPackageName(packageName, packageVersionMap.get(packageName)));
            });
        }

        return draftingImpl;
    }

    private static ServiceImplExt buildFulfillmentImpl(ImplParts implParts) throws ServiceException {
        ServiceImplExt fulfillmentImpl = Optional.ofNullable(implParts)
                        .map(ImplParts::getImplBasic)
                        .map(ImplBasic::getFulfillmentImpl)
                        .orElse(null);
        // Without a fulfillment implementation no stored nodes are attached, and the result's
        // fulfillment part is null.
        if (null == fulfillmentImpl) {
            LOGGER.info("null implParts or implBasic or draftingImpl.");
            return null;
        }

        // 填充nodes
        appendNodes(implParts.getImplBasic().getPackageVersion(), fulfillmentImpl, implParts.getImplFulfillNodeList());
        return fulfillmentImpl;
    }

    /**
     * Keyed by node id from the stored fulfillment node list; if two rows share a node id, the
     * later row's unique id wins.
     */
    private static Map<String, String> buildNodeIdAndNodeUniqueIdMap(ImplParts implParts) {
        Map<String, String> nodeIdAndNodeUniqueIdMap = Maps.newHashMap();
        if (implParts == null) {
            return nodeIdAndNodeUniqueIdMap;
        }

        implParts.getImplFulfillNodeList().forEach(implNode -> nodeIdAndNodeUniqueIdMap
                .put(implNode.getNodeId(), implNode.getNodeUniqueId()));

        return nodeIdAndNodeUniqueIdMap;
    }

    /**
     * description 基础Impl对象上填充出具体的node对象
     */
    private static void appendNodes(Map<String, String> packageVersionMap,
                    ServiceImplExt impl, List<ImplNode> nodeList) throws ServiceException {
        // Both early exits leave impl as it is; an empty node list means the fulfillment keeps
        // whatever nodes map it already had.
        if (impl == null) {
            LOGGER.warn("null impl.");
            return;
        }

        if (CollectionUtils.isEmpty(nodeList)) {
            LOGGER.warn("nodeList is empty.");
            return;
        }
        // Creates the map so the puts below have a target when the stored fulfillment carried no
        // nodes.
        if (Objects.isNull(impl.getNodes())) {
            impl.setNodes(new HashMap<>());
        }
        Map<String, NodeInstance> nodes = impl.getNodes();
        // Each stored row becomes one entry keyed by node id; a later row with the same id
        // replaces an earlier one.
        for (ImplNode implNode : nodeList) {
            byte[] nodeInfo = implNode.getNodeInfo();
            if (Objects.nonNull(nodeInfo)) {
                try {
                    // A read failure is wrapped in ServiceException and ends the whole compose,
                    // but nodes already put stay in the map.
                    JsonNode jsonNode = MAPPER.readTree(implNode.getNodeInfo());
                    NodeInstance nodeInstance = JsonNodeUtil.parseJsonNode(jsonNode, NodeInstance.class);
                    // Same bare-name and version rewrite as for drafting nodes, needing only a
                    // non-empty version map.
                    if (MapUtils.isNotEmpty(packageVersionMap)) {
                        String packageName = nodeInstance.getPackageName();
                        if (ServiceTypeParser.isPackageAndVersion(packageName)) {
                            packageName = ServiceTypeParser.parsePackageName(packageName)
                                            .get(ServiceTypePart.SERVICE_TYPE);
                        }
                        nodeInstance.setPackageName(ServiceTypeParser
                                        .buildPackageName(packageName, packageVersionMap.get(packageName)));
                    }
                    nodes.put(implNode.getNodeId(), nodeInstance);
                } catch (IOException e) {
                    throw new ServiceException(e);
                }
            } else {
                // A row with no JSON still keeps its node id in the map, with a null instance.
                nodes.put(implNode.getNodeId(), null);
            }
        }
    }
}
