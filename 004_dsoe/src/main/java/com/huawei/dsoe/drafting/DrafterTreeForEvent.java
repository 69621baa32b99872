/*
 * Drafts event-style implementations two levels deep: the root node is drafted, then each of its
 * direct children once. No relations, policies or second pass are involved. A node is built from
 * its event decompose if one exists, else from its node type, else by evaluating functions in its
 * raw input properties. Subclasses change the template source by overriding getNodeTypeDecompose.
 * Errors from parse failures and from every node end up in allErrors, which checkResult turns into
 * a ServiceException.
 */
package com.huawei.dsoe.drafting;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.NodeTypeDecompose;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.dsoe.validator.SchemaValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrafterTreeForEvent {
    private static final Logger LOGGER = LoggerFactory.getLogger(DrafterTreeForEvent.class);

    final MetaModelLoader metaModelLoader;
    final NodeIdGenerator nodeIdGenerator;
    /**
     * Nodes in drafting order: the root, followed by its direct children; cleared on every
     * drafting call.
     */
    final List<DrafterNode> allNodes = new ArrayList<>();
    final Map<String, Object> allErrors = new HashMap<>();
    DrafterNode rootNode;
    Map<String, Object> parameters;

    public DrafterTreeForEvent(MetaModelLoader loader, NodeIdGenerator generator) {
        metaModelLoader = loader;
        nodeIdGenerator = generator;
    }

    public boolean isTemplateExist(String pkgName, String typeName) {
        try {
            // True only when a decompose template exists for the type; a parse failure is logged
            // and reported as false.
            return getNodeTypeDecompose(pkgName, typeName) != null;
        } catch (MetaModelParseException e) {
            LOGGER.error("Drafting for event FAILED:{}!", e.toString());
            return false;
        }
    }

    public void checkResult() throws ServiceException {
        // Throws only when errors were recorded; the message is the string form of the whole error
        // map.
        if (MapUtils.isNotEmpty(allErrors)) {
            LOGGER.error("Drafting for event FAILED:{}!", allErrors);
            throw new ServiceException(allErrors.toString());
        }
    }

    public void drafting(String pkgName, String typeName, Map<String, Object> inputs) throws ScriptExecuteException {
        // Every call resets errors and nodes and creates a fresh root with a generated id.
        clearAndInitRootNode(pkgName, typeName, inputs, nodeIdGenerator.nextId());

        try {
            allNodes.add(rootNode);
            boolean successes = draftingOne(rootNode);
            if (successes) {
                List<DrafterNode> children = rootNode.getChildren().toList();
                allNodes.addAll(children);
                for (DrafterNode child: children) {
                    // Each child's return value is ignored, and its errors are picked up by the
                    // scan below. Children that a child produces itself are neither added nor
                    // drafted.
                    draftingOne(child);
                }
            } else {
                LOGGER.error("Drafting for event FAILED, pkgName:{}, typeName:{}!", pkgName, typeName);
            }
        } catch (MetaModelParseException modelErr) {
            // A parse error skips any children not yet drafted, but nodes already added still have
            // their errors collected.
            allErrors.put(modelErr.getPackageName(), modelErr.getErrors());
        }

        for (DrafterNode child : allNodes) {
            if (child.getErrors() != null) {
                allErrors.put(child.getNodeId(), child.getErrors());
            }
        }
    }

    private void clearAndInitRootNode(String packageName, String typeName, Map<String, Object> inputs, String rootId) {
        allErrors.clear();
        allNodes.clear();
        rootNode = new DrafterNode(null, rootId, typeName, inputs);
        rootNode.setParameters(parameters);
        rootNode.setPackageName(packageName);
    }

    boolean draftingOne(DrafterNode nodeIns) throws ScriptExecuteException, MetaModelParseException {
        String pkgName = nodeIns.getPackageName();
        String typeName = nodeIns.getTypename();
        NodeType nodeType = getNodeType(pkgName, typeName);
        NodeTypeDecompose decompose = getNodeTypeDecompose(pkgName, typeName);
        SchemaValidator schemaValidator = new SchemaValidator(metaModelLoader);
        if (decompose != null) {
            // A decompose takes precedence over the node type and is drafted without any type.
            return nodeIns.drafting(null, decompose, nodeIdGenerator, schemaValidator);
        }
        if (nodeType != null) {
            return nodeIns.drafting(nodeType, schemaValidator);
        }
        return genProperties(nodeIns);
    }

    private boolean genProperties(DrafterNode nodeIns) {
        Object inputProperties = nodeIns.getInputProperties();
        // Only map-shaped input properties are evaluated. With any other shape the node succeeds
        // exactly when it has no reported errors.
        if (inputProperties instanceof Map) {
            try {
                nodeIns.resetLocator("properties");
                // The node serves as both the function context and the node being evaluated.
                // Properties are assigned only after evaluation completes without an exception.
                FuncExecutor.execFromRoot(nodeIns, nodeIns, inputProperties);
                nodeIns.properties = inputProperties;
            } catch (ScriptExecuteException e) {
                return false;
            }
        }
        return nodeIns.getErrors() == null;
    }

    NodeType getNodeType(String pkgName, String typeName) throws MetaModelParseException {
        return metaModelLoader.loadNodeType(pkgName, typeName);
    }

    /**
     * Overridable source of decompose templates; this class reads event templates.
     */
    NodeTypeDecompose getNodeTypeDecompose(String pkgName, String typeName) throws MetaModelParseException {
        return metaModelLoader.loadNodeTypeEvent(pkgName, typeName);
    }

    public ServiceImplementation getImplWithoutFunction() {
        ServiceImplementation impl = new ServiceImplementation();
        impl.setRootNode(rootNode.getNodeId());
        impl.setNodes(getNodeInstances());
        return impl;
    }

    private Map<String, NodeInstance> getNodeInstances() {
        Map<String, NodeInstance> implNodes = new HashMap<>();
        // With errors, every node is returned, including skipped ones. Otherwise nodes flagged
        // notNeedCreate are left out.
        boolean isHasError = MapUtils.isNotEmpty(allErrors);
        if (isHasError) {
            for (DrafterNode nodeIns : allNodes) {
                implNodes.put(nodeIns.getNodeId(), nodeIns.getNodeInstance(false));
            }
        } else {
            for (DrafterNode nodeIns : allNodes) {
                if (!nodeIns.notNeedCreate()) {
                    implNodes.put(nodeIns.getNodeId(), nodeIns.getWithoutFunction());
                }
            }
        }
        return implNodes;
    }

    public List<DrafterNode> getAllNodes() {
        return allNodes;
    }

    public Map<String, Object> getAllErrors() {
        // Unlike the service drafter, returns the live map, which is empty rather than null when
        // there are no errors.
        return allErrors;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }
}
