/*
 * Checked exception that carries the nodes forming a dependency cycle. When no message is given,
 * ExceptionHelper builds one from those nodes. The node list stays available to callers through
 * the getter.
 */
package com.huawei.dsoe.plan.exception;

import com.huawei.dsoe.plan.model.INode;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CircularDependencyException extends DSOEPlanException {

    private static final long serialVersionUID = -5596389215507956504L;

    // 环节点集合，可为node-id，可为node-type
    private List<? extends INode> circularNodes;

    public CircularDependencyException(String message, List<? extends INode> circularNodes) {
        // A null or empty message falls back to the built one, e.g. nodes (a,T1),(b,T2) give
        // "Circular dependency exists : a:T1,b:T2".
        super(StringUtils.isNotEmpty(message) ? message : ExceptionHelper.buildCircularDependencyMessage(circularNodes));
        this.circularNodes = circularNodes;
    }

    public CircularDependencyException(List<? extends INode> circularNodes) {
        this(null, circularNodes);
    }

    public List<? extends INode> getCircularNodes() {
        return circularNodes;
    }

    /**
     * Replaces the node list only; the message fixed at construction is not rebuilt.
     */
    public void setCircularNodes(List<? extends INode> circularNodes) {
        this.circularNodes = circularNodes;
    }

}
