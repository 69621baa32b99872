/*
 * Drafts a whole service implementation from a root node type. Nodes are expanded breadth-first:
 * each one gets its requirement assignments and pre-decompose policies, then its type is loaded
 * and decomposed into children, which join the queue. If every node succeeds, relationships are
 * resolved through DrafterRelation, and property and attribute functions that need those
 * relationships are evaluated in a second pass. Errors are gathered per node id, or per package
 * for metamodel parse failures. setOldImplement and setParameters only take effect if called
 * before drafting. The getters read the state of the most recent drafting run.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.ExceptionTermExecute;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.RelationshipInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.NodeTypeDecompose;
import com.huawei.dsoe.policy.Policy;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.dsoe.validator.SchemaValidator;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * service implementation generator
 */
public class DrafterTree {
    private static final Logger LOGGER = LoggerFactory.getLogger(DrafterTree.class);

    private DrafterNode rootNode;
    /**
     * Node id to node for every node reached in the last run, including skipped and failed
     * subtrees; cleared at the start of each drafting call.
     */
    private final Map<String, DrafterNode> allNodes = new HashMap<>();
    /**
     * Stays null when the last run had errors, because relations are only resolved for an
     * error-free tree.
     */
    private List<RelationshipInstance> allRelations;
    private final Map<String, Object> allErrors = new HashMap<>();
    private final MetaModelLoader metaModelLoader;
    private final NodeIdGenerator nodeIdGenerator;
    private ServiceImplementation oldImplement;
    private Map<String, Object> parameters;

    public DrafterTree(MetaModelLoader loader, NodeIdGenerator generator) {
        metaModelLoader = loader;
        nodeIdGenerator = generator;
    }

    public void drafting(String packageName, String typename, Map<String, Object> inputs)
            throws ScriptExecuteException {
        // The root id is taken from the id generator; the overload below lets callers choose it.
        drafting(packageName, typename, inputs, nodeIdGenerator.nextId());
    }

    public void drafting(String packageName, String typename, Map<String, Object> inputs, String rootId)
            throws ScriptExecuteException {
        boolean hasError = false;
        // Clearing all per-run state lets one instance draft repeatedly without leaking nodes or
        // errors from an earlier run.
        allErrors.clear();
        allNodes.clear();
        allRelations = null;

        rootNode = new DrafterNode(null, rootId, typename, inputs);
        rootNode.setParameters(parameters);
        rootNode.setPackageName(packageName);
        if (oldImplement != null) {
            // Only the root receives the old implementation directly, together with the old
            // implementation's root node.
            rootNode.setOldImplement(oldImplement, oldImplement.getRootNode());
        }

        LinkedList<DrafterNode> nodeInsQueue = new LinkedList<>();
        nodeInsQueue.offer(rootNode);

        DrafterRelation dr = new DrafterRelation();
        DrafterPolicy dp = new DrafterPolicy();

        while (!nodeInsQueue.isEmpty()) {
            DrafterNode nodeIns = nodeInsQueue.poll();

            // The node is registered before the notNeedCreate check, so skipped nodes still count
            // for relation filters and error collection.
            allNodes.put(nodeIns.getNodeId(), nodeIns);
            if (nodeIns.notNeedCreate()) {
                continue;
            }
            try {
                if (draftingOne(nodeIns, dr, dp)) {
                    for (DrafterNode child : nodeIns.getChildren().toList()) {
                        nodeInsQueue.offer(child);
                    }
                } else {
                    hasError = true;
                    // Children of a failed node are not expanded, but they are registered so their
                    // errors are collected below. Other queued nodes are still processed.
                    allNodes.putAll(nodeIns.getChildren().toMap());
                }
            } catch (MetaModelParseException modelErr) {
                hasError = true;
                allErrors.put(modelErr.getPackageName(), modelErr.getErrors());
                // A metamodel parse error stops the whole walk, so nodes still queued are never
                // drafted or registered.
                break;
            }
        }

        // Relations and second-pass values are built only when every node succeeded, because they
        // depend on a complete tree.
        if (!hasError) {
            dr.drafting(allNodes);
            allRelations = dr.getRelationshipInstances();
            genValueAfterTree();
        }

        for (DrafterNode child : allNodes.values()) {
            if (child.getErrors() != null) {
                // Adds the node's type name to its error entry, so each reported failure names the
                // type it came from.
                child.reportAbsoluteError("type", child.getTypename());
                allErrors.put(child.getNodeId(), child.getErrors());
            }
        }
    }

    private boolean draftingOne(DrafterNode nodeIns, DrafterRelation dr, DrafterPolicy dp)
            throws ScriptExecuteException, MetaModelParseException {
        dr.genRequirementAssign(nodeIns);
        // The before-decompose policy stage runs even for nodes that are not decomposed.
        dp.effect(nodeIns, metaModelLoader, Policy.EffectStage.BEFORE_DECOMPOSE);

        // When asChild is false, the node counts as successful after requirements and policies,
        // and gets no type loading or children.
        if (!nodeIns.asChild) {
            return true;
        }

        String nodeTplPkg = nodeIns.getPackageName();
        NodeType nodeType = metaModelLoader.loadNodeType(nodeTplPkg, nodeIns.getTypename());
        if (nodeType == null) {
            nodeIns.reportAbsoluteError("type",
                    String.format(Locale.ENGLISH, "node type %s is not defined", nodeIns.getTypename()));
            return false;
        }
        // The decompose is looked up first in the node's own package and then in the package that
        // defines the type.
        NodeTypeDecompose decompose = metaModelLoader.getNodeTypeDecompose(nodeTplPkg, nodeType.getName());
        if (decompose == null) {
            decompose = metaModelLoader.getNodeTypeDecompose(nodeType.getPackageName(), nodeType.getName());
        }
        SchemaValidator schemaValidator = new SchemaValidator(metaModelLoader);
        if (decompose == null) {
            // Without a decompose, the node is drafted from its type alone and gets no capability
            // mappings or policy instances.
            return nodeIns.drafting(nodeType, schemaValidator);
        }
        // Capability mappings, policy instances and the after-decompose stage are applied only
        // when decomposition succeeded.
        if (nodeIns.drafting(nodeType, decompose, nodeIdGenerator, schemaValidator)) {
            dr.genCapabilityMapping(nodeIns, decompose);
            dp.genPolicyInstance(nodeIns, nodeType.getPackageName(), decompose);
            dp.effect(nodeIns, metaModelLoader, Policy.EffectStage.AFTER_DECOMPOSE);
            return true;
        }
        return false;
    }

    private void genValueAfterTree() throws ScriptExecuteException {
        // The context is given the resolved relations, and each node is marked as passed once its
        // properties and attributes have been evaluated.
        SecondPassFuncContext secondContext = new SecondPassFuncContext(allRelations);

        try {
            for (DrafterNode eachNode : allNodes.values()) {
                eachNode.resetLocator("properties");
                FuncExecutor.execFromRoot(secondContext, eachNode, eachNode.getProperties());

                eachNode.resetLocator("attributes");
                FuncExecutor.execFromRoot(secondContext, eachNode, eachNode.getAttributes());
                secondContext.addPassedNode(eachNode.getNodeId());
            }
        } catch (ExceptionTermExecute err) {
            // This exception is logged, and the remaining nodes are left unevaluated. A
            // ScriptExecuteException instead propagates to the caller.
            LOGGER.error("genValueAfterTree failed", err);
        }
    }

    public Map<String, Object> getAllErrors() {
        // Returns null rather than an empty map, so callers can test for success with a null
        // check.
        return allErrors.isEmpty() ? null : allErrors;
    }

    public ServiceImplementation getServiceImplementation() {
        ServiceImplementation impl = new ServiceImplementation();
        impl.setRootNode(rootNode.getNodeId());
        impl.setNodes(getNodeInstances(false));
        impl.setRelations(allRelations);
        // Relations are null after a failed run; the dependency build then works from a null
        // relation list.
        impl.buildDependsByRelations();
        return impl;
    }

    public ServiceImplementation getImplWithoutFunction() {
        ServiceImplementation impl = new ServiceImplementation();
        impl.setRootNode(rootNode.getNodeId());
        impl.setNodes(getNodeInstances(true));
        impl.setRelations(allRelations);
        impl.buildDependsByRelations();
        return impl;
    }

    Map<String, NodeInstance> getNodeInstances(boolean removeFunction) {
        Map<String, NodeInstance> implNodes = new HashMap<>();
        // With errors, every node is returned as is, including skipped ones, so the failure can be
        // inspected. Otherwise skipped nodes are left out.
        if (getAllErrors() != null) {
            for (DrafterNode nodeIns : allNodes.values()) {
                implNodes.put(nodeIns.getNodeId(), nodeIns.getNodeInstance(false));
            }
        } else if (removeFunction) {
            for (DrafterNode nodeIns : allNodes.values()) {
                if (!nodeIns.notNeedCreate()) {
                    implNodes.put(nodeIns.getNodeId(), nodeIns.getWithoutFunction());
                }
            }
        } else {
            for (DrafterNode nodeIns : allNodes.values()) {
                if (!nodeIns.notNeedCreate()) {
                    implNodes.put(nodeIns.getNodeId(), nodeIns.getNodeInstance(true));
                }
            }
        }
        return implNodes;
    }

    public void setOldImplement(ServiceImplementation oldImplement) {
        this.oldImplement = oldImplement;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }
}
