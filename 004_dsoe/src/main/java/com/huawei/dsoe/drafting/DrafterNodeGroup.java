/*
 * Keeps the drafted nodes that share one nickname as a list, with a singleton flag fixed by the
 * constructor: the one-node constructor marks the group singleton, and the no-argument constructor
 * marks it a list. It evaluates each member's condition and primary key with scripts and links
 * each member to its node in a previous implementation. The flag decides how DrafterNodeChildren
 * indexes and looks up the group.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.functions.FuncIfElse;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.util.ScriptExecuteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Same node group, include root node.
 */
public class DrafterNodeGroup extends ArrayList<DrafterNode> {
    private static final long serialVersionUID = -6933770918939828887L;
    /**
     * Final, so later add or remove calls never change it; a singleton group that grows past one
     * node returns null from getSingleNode.
     */
    private final boolean singleton;

    public DrafterNodeGroup() {
        super();
        singleton = false;
    }

    public DrafterNodeGroup(DrafterNode singleNode) {
        add(singleNode);
        singleton = true;
    }

    public DrafterNode getSingleNode() {
        return singleton && size() == 1 ? get(0) : null;
    }

    /**
     * coercing condition.
     * @throws ScriptExecuteException script exec error
     */
    void coerceCondition() throws ScriptExecuteException {
        // Every child with a non-null condition is evaluated, including one whose condition is
        // already false.
        for (DrafterNodeData child : this) {
            Object cond = child.getCondition();
            if (cond != null) {
                child.resetLocator("condition");
                cond = FuncExecutor.execFromRoot(child, child, cond);
                // If evaluation still yields a Function, the child keeps its original condition;
                // otherwise the condition is replaced by the result of testCondition.
                if (!(cond instanceof Function)) {
                    child.setCondition(FuncIfElse.testCondition(cond));
                }
            }
        }
    }

    /**
     * coercing primaryKey.
     *
     * @param parent parent
     * @param nickname nickname
     * @throws ScriptExecuteException script exec error
     */
    void coercePrimaryKey(DrafterNode parent, String nickname) throws ScriptExecuteException {
        // Only the first null or duplicate key is reported, though the remaining keys are still
        // evaluated. For example, keys a, a, null report only the duplicate a.
        boolean hasError = false;
        Set<Object> checkDuplicateKey = new HashSet<>();
        for (DrafterNode child : this) {
            // Children whose raw key is null are skipped, so several keyless children never count
            // as duplicates. A child is skipped only if its condition is already Boolean false, so
            // conditions must be coerced first for a false script to exclude it.
            if (!child.notNeedCreate() && child.getPrimaryKey() != null) {
                child.resetLocator("primary_key");
                Object key = FuncExecutor.execFromRoot(child, child, child.getPrimaryKey());
                child.setPrimaryKey(key);
                if (!hasError) {
                    if (key == null) {
                        hasError = true;
                        // The error is attached to the parent at node_templates/nickname rather
                        // than to the child.
                        parent.resetLocator("node_templates", nickname);
                        parent.reportError("primary key can not be null.");
                    } else if (!checkDuplicateKey.add(key)) {
                        hasError = true;
                        parent.resetLocator("node_templates", nickname);
                        parent.reportError(String.format(Locale.ENGLISH, "duplicate primary key %s.", key.toString()));
                    }
                }
            }
        }
    }

    /**
     * set old node instance, find by nickname and pk.
     *
     * @param nickname     nickname
     * @param oldImplement old implement
     * @param oldNodeOfThis old node of this
     */
    public void setOldNodeInstance(String nickname,
                                   ServiceImplementation oldImplement,
                                   NodeInstance oldNodeOfThis) {
        // With no previous node, nothing is linked.
        if (oldNodeOfThis == null) {
            return;
        }

        for (DrafterNode child : this) {
            String oldNodeId;
            // A singleton is looked up by its key, even a null key; list members prefer the route
            // node over the primary key, and a member with neither is not linked.
            if (isSingleton()) {
                oldNodeId = oldNodeOfThis.getChildId(nickname, child.getPrimaryKey());
            } else if (child.getRouteNode() != null) {
                oldNodeId = oldNodeOfThis.getChildId(nickname, child.getRouteNode());
            } else if (child.getPrimaryKey() != null) {
                oldNodeId = oldNodeOfThis.getChildId(nickname, child.getPrimaryKey());
            } else {
                oldNodeId = null;
            }

            if (oldNodeId != null) {
                child.setOldImplement(oldImplement, oldNodeId);
            }
        }
    }

    /**
     * set parameters.
     *
     * @param parameters parameters
     */
    public void setParameters(Map<String, Object> parameters) {
        for (DrafterNode child : this) {
            child.setParameters(parameters);
        }
    }

    public boolean isSingleton() {
        return singleton;
    }
}
