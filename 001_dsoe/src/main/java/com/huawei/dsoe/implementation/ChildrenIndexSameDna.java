/*
 * Holds the children registered under one nickname in one of two shapes: a single child number
 * with an optional primary key, or a list of ChildIndex entries. The singleton flag tells which
 * shape is filled, and the other shape's fields stay null. Custom Jackson classes map these shapes
 * to a JSON string, object or array.
 */
package com.huawei.dsoe.implementation;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonDeserialize(using = ChildrenIndexSameDnaDeserializer.class)
@JsonSerialize(using = ChildrenIndexSameDnaSerializer.class)
public class ChildrenIndexSameDna {
    private final boolean singleton;

    private final String singleNode;

    private final Object singleNodeKey;

    private final List<ChildIndex> multiNodes;

    public ChildrenIndexSameDna(List<ChildIndex> children) {
        // These asserts run only when the JVM enables assertions; otherwise a null argument is
        // stored as is.
        assert children != null;
        this.singleton = false;
        this.singleNode = null;
        this.singleNodeKey = null;
        this.multiNodes = children;
    }

    public ChildrenIndexSameDna(String singleNode) {
        assert singleNode != null;
        this.singleton = true;
        this.singleNode = singleNode;
        this.singleNodeKey = null;
        this.multiNodes = null;
    }

    /**
     * Keeps only the number and primary key of the given index; its routenode value is not kept.
     */
    public ChildrenIndexSameDna(ChildIndex singleNode) {
        assert singleNode != null;
        this.singleton = true;
        this.singleNode = singleNode.getNumber();
        this.singleNodeKey = singleNode.getPrimaryKey();
        this.multiNodes = null;
    }

    public ChildrenIndexSameDna(String singleNode, Object singleNodeKey) {
        assert singleNode != null;
        this.singleton = true;
        this.singleNode = singleNode;
        this.singleNodeKey = singleNodeKey;
        this.multiNodes = null;
    }

    public boolean isSingleton() {
        return singleton;
    }

    public String getSingleNode() {
        return singleNode;
    }

    public Object getSingleNodeKey() {
        return singleNodeKey;
    }

    public List<ChildIndex> getMultiNodes() {
        return multiNodes;
    }
}
