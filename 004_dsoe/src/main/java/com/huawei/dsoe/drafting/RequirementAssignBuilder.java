/*
 * Turns a requirement assignment from the metamodel into a RequirementAssign for one drafting
 * node. makeAssign picks the strategy: a node function evaluated through FuncExecutor, the PARENT
 * keyword mapping to the parent, or a nickname looked up among the parent's children. It then
 * evaluates an optional primary-key filter. Errors go to the node through reportError under
 * locator paths pushed and popped around each step, so those calls must stay balanced.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.ExceptionTermExecute;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.metamodel.NodeFilter;
import com.huawei.dsoe.metamodel.RequirementAssignment;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class RequirementAssignBuilder {
    private static final Logger LOGGER =
        LoggerFactory.getLogger(DrafterRelation.class);

    private RequirementAssignBuilder() {
    }

    static RequirementAssign makeAssign(DrafterNode parent, DrafterNode nodeIns,
        RequirementAssignment reqAss) {
        RequirementAssign relation = null;

        // Precedence is function, then PARENT, then nickname. With none of these the result is
        // null and the filter is skipped.
        if (reqAss.getNodeFunction() != null) {
            relation = assignReqUsingFunction(parent.getNodeId(), nodeIns, reqAss);
        } else if ("PARENT".equals(reqAss.getNode())) {
            relation = assignReqMapping(parent, reqAss);
        } else if (reqAss.getNode() != null) {
            relation = assignReqUsingNickname(parent, nodeIns, reqAss);
        }

        if (reqAss.getNodeFilter() != null && relation != null) {
            // Locators are pushed as the requirement name and then node_filter, so filter errors
            // point there, and they are popped in reverse order.
            nodeIns.pushLocator(reqAss.getName());
            nodeIns.pushLocator("node_filter");
            generateFilter(nodeIns, reqAss.getNodeFilter(), relation);
            nodeIns.popLocator();
            nodeIns.popLocator();
        }

        return relation;
    }

    private static RequirementAssign assignReqMapping(DrafterNode parent,
        RequirementAssignment reqAss) {
        // Targets only the parent; the relationship type stays unset.
        RequirementAssign relation = new RequirementAssign();
        relation.setRequirementName(reqAss.getName());
        relation.setCapabilityName(reqAss.getCapability());
        relation.addTargetNode(parent.getNodeId());
        relation.setMapping(true);
        return relation;
    }

    private static RequirementAssign assignReqUsingNickname(final DrafterNode parent,
        final DrafterNode nodeIns, RequirementAssignment reqAss) {
        final DrafterNodeChildren childrenMgr = parent.getChildren();
        RequirementAssign relation = new RequirementAssign();
        relation.setRequirementName(reqAss.getName());
        relation.setCapabilityName(reqAss.getCapability());
        // A failed lookup is reported under the requirement name, and the assignment is still
        // returned with no targets.
        try {
            List<DrafterNode> targetNodes = childrenMgr.getAllInstance(reqAss.getNode());
            for (DrafterNode targetNode : targetNodes) {
                relation.addTargetNode(targetNode.getNodeId());
            }
        } catch (ExceptionWithJsonPath err) {
            nodeIns.reportError(reqAss.getName(), err.getMessage());
        }
        return relation;
    }

    private static RequirementAssign assignReqUsingFunction(final String parentId,
        final DrafterNode nodeIns, RequirementAssignment reqAss) {
        RequirementAssign relation = new RequirementAssign();
        relation.setRequirementName(reqAss.getName());
        relation.setCapabilityName(reqAss.getCapability());

        try {
            nodeIns.pushLocator(reqAss.getName());
            // Evaluation runs on the object returned by copy(), not on the stored node function.
            Object selector = reqAss.getNodeFunction().copy();
            selector = FuncExecutor.execFromRoot(nodeIns, nodeIns, selector);
            // A null result leaves no targets and reports nothing.
            if (selector != null) {
                // A Function that survives evaluation is rejected with the get_attribute message.
                if (selector instanceof Function) {
                    nodeIns.reportError("can't depend on get_attribute in requirement assignment");
                } else if (selector instanceof String) {
                    relation.addTargetNode((String) selector);
                    // Mapping is set only here, when the single id equals the parent's; list
                    // results never set it.
                    relation.setMapping(selector.equals(parentId));
                } else if (selector instanceof List) {
                    for (Object targetId : (List<?>) selector) {
                        // Each element must be a String. Any other element type is reported as an
                        // error.
                        if (!(targetId instanceof String)) {
                            nodeIns.reportError("the function that get target node must return string or list of string");
                            // Stops at the first non-string element. For ["a", 5, "b"], the
                            // targets are just "a" and one error is reported.
                            break;
                        }
                        relation.addTargetNode((String) targetId);
                    }
                } else {
                    nodeIns.reportError("the function that get target node must return string or list of string");
                }
            }
        } catch (ExceptionTermExecute e) {
            LOGGER.error("assign requirement using function failed.", e);
        } catch (ScriptExecuteException e) {
            nodeIns.reportError(String.format(Locale.ENGLISH, "exception in groovy script %s",
                e.getFuncName()));
            LOGGER.error("assign requirement using function failed.", e);
        } finally {
            nodeIns.popLocator();
        }
        return relation;
    }

    private static void generateFilter(DrafterNode nodeIns, NodeFilter filter,
        RequirementAssign relation) {
        // Only the primary-key part of the filter is evaluated. A result that is not a List is
        // reported and leaves the filter null.
        if (filter.getPrimaryKey() != null) {
            Object keyList = filter.getPrimaryKey().copy();

            nodeIns.pushLocator("primary_key");
            try {
                keyList = FuncExecutor.execFromRoot(nodeIns, nodeIns, keyList);
                if (keyList instanceof List) {
                    relation.setFilterPrimaryKey((List<?>) keyList);
                } else {
                    nodeIns.reportError("need list of primary keys.");
                }
            } catch (ExceptionTermExecute e) {
                LOGGER.error("assign requirement filter primary key failed.", e);
            } catch (ScriptExecuteException e) {
                nodeIns.reportError(String.format(Locale.ENGLISH,
                    "exception in groovy script %s.", e.getFuncName()));
                LOGGER.error("assign requirement filter primary key failed.", e);
            }
            // Balances the push whether evaluation succeeded or one of the caught exceptions
            // occurred.
            nodeIns.popLocator();
        }
    }
}
