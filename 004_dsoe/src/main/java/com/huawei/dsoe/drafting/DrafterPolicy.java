/*
 * Turns a node type's policy templates into PolicyInstance objects, one per target node, while
 * drafting, and stores them by target node id. It later applies them through PolicyRegister at a
 * given effect stage. effect reads only the stored map, so genPolicyInstance must run for the
 * drafting node before effect is called for its targets. A target is either the drafting node
 * itself, named "PARENT", or a created child of a template nickname.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.ExceptionTermExecute;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.implementation.PolicyInstance;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.NodeTypeDecompose;
import com.huawei.dsoe.metamodel.PolicyTemplate;
import com.huawei.dsoe.policy.Policy;
import com.huawei.dsoe.policy.PolicyRegister;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * drafting policy-instance in DrafterNodeGroup.
 */
class DrafterPolicy {
    private static final Logger LOGGER = LoggerFactory.getLogger(DrafterPolicy.class);
    /**
     * Instances stay in generation order and accumulate across calls; running genPolicyInstance
     * twice on a node appends a second set.
     */
    private final Map<String, List<PolicyInstance>> policyInstancesByNode = new HashMap<>();

    /**
     * generate policy instance when drafting the node.
     *
     * @param nodeIns          node instance
     * @param packageName      package name
     * @param decompose node type decompose
     * @throws ScriptExecuteException script exec error
     */
    void genPolicyInstance(DrafterNode nodeIns, String packageName, NodeTypeDecompose decompose)
            throws ScriptExecuteException {
        if (decompose == null || decompose.getPolicies() == null) {
            return;
        }

        List<PolicyTemplate> policyTemplates = decompose.getPolicies();
        // Incremented at the top of each pass, so the first template gets index 0 and failed
        // templates still advance it.
        int idx = -1;
        for (PolicyTemplate tpl : policyTemplates) {
            nodeIns.resetLocator("policies");
            idx++;

            try {
                List<DrafterNode> targetNodes = new ArrayList<>();
                for (String targetNickname : tpl.getTargets()) {
                    // "PARENT" here means the drafting node itself, not its parent.
                    if ("PARENT".equals(targetNickname)) {
                        targetNodes.add(nodeIns);
                    } else {
                        // Children with false conditions are left out. An undeclared nickname
                        // throws, and the template then produces no instances at all.
                        targetNodes.addAll(nodeIns.getChildren().getAllInstance(targetNickname));
                    }
                }

                for (DrafterNode targetNode : targetNodes) {
                    PolicyInstance pi = new PolicyInstance();
                    pi.setPackageName(packageName);
                    pi.setType(tpl.getType());
                    pi.setName(tpl.getName());
                    pi.setMetadata(tpl.getMetadata());

                    // Reset for each target so the locator reads policies/idx/name/properties
                    // during evaluation.
                    nodeIns.resetLocator("policies");
                    nodeIns.pushLocator(idx);
                    nodeIns.pushLocator(tpl.getName());
                    nodeIns.pushLocator("properties");
                    // Copied so each target's evaluation works on its own copy of the template
                    // properties.
                    Object props = tpl.getProperties().copy();
                    // The target node is passed first and the drafting node second. If a later
                    // target throws, instances already added for earlier targets remain.
                    props = FuncExecutor.execFromRoot(targetNode, nodeIns, props);
                    pi.setProperties(props);
                    addPolicyInstance(targetNode.getNodeId(), pi);
                }
            } catch (ExceptionWithJsonPath err) {
                // The error is reported under the template index and name, and the loop goes on to
                // the next template.
                nodeIns.pushLocator(idx);
                nodeIns.reportError(tpl.getName(), err.getMessage());
            } catch (ExceptionTermExecute err) {
                // This failure is only logged and is not reported on the node.
                LOGGER.error("drafter policy failed.", err);
            }
        }
    }

    private void addPolicyInstance(String nodeId, PolicyInstance pi) {
        List<PolicyInstance> piByNode = policyInstancesByNode.computeIfAbsent(nodeId, key -> new ArrayList<>());
        piByNode.add(pi);
    }

    /**
     * executing policies of the node.
     *
     * @param targetNode  target node
     * @param modelLoader model loader
     * @param stage effect stage
     */
    void effect(DrafterNode targetNode, MetaModelLoader modelLoader, Policy.EffectStage stage) {
        List<PolicyInstance> policyInstances = policyInstancesByNode.get(targetNode.getNodeId());
        if (policyInstances == null) {
            return;
        }

        PolicyRegister policyRegister = PolicyRegister.getInstance();
        targetNode.resetLocator("policies");
        for (PolicyInstance pi : policyInstances) {
            // An unregistered type is reported and skipped, and the remaining instances still run.
            if (!policyRegister.isRegistered(pi.getType())) {
                targetNode.reportError(pi.getName(),
                        String.format(Locale.ENGLISH, "unknown policy type %s", pi.getType()));
                continue;
            }

            Policy policy = policyRegister.createPolicy(pi.getType(), stage);
            // A null policy from the register is skipped without any report.
            if (policy != null) {
                policy.setModelLoader(modelLoader);
                policy.setDrafterNode(targetNode);
                policy.setPolicyInstance(pi);
                policy.bringIntoEffect(stage);
            }
        }
    }

    /**
     * Returns the live map itself, so callers see and can change the stored instances.
     */
    Map<String, List<PolicyInstance>> getPolicyInstancesByNode() {
        return policyInstancesByNode;
    }
}
