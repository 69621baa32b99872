/*
 * Describes one route entry by resource, start, pattern and type, plus a list of following keys.
 * The two isEqualNode overloads decide matching. Against another full node, pattern must agree as
 * well as resource and start; against a bare key, only resource and start count. Type and nexts
 * never take part.
 */
package com.huawei.dsoe.implementation;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PatternRouteNode extends PatternRouteNodeKey {
    private String pattern;

    private String type;

    private List<PatternRouteNodeKey> nexts;

    public PatternRouteNode() {

    }

    /**
     * The copy shares the same nexts list, so a change to that list shows in both nodes.
     */
    public PatternRouteNode(PatternRouteNode other) {
        this.type = other.type;
        this.resource = other.resource;
        this.pattern = other.pattern;
        this.start = other.start;
        this.nexts = other.nexts;
    }

    public boolean isEqualNode(PatternRouteNode other) {
        return StringUtils.equals(pattern, other.pattern) &&
                StringUtils.equals(resource, other.resource) &&
                StringUtils.equals(start, other.start);
    }

    /**
     * The overload is picked by static type, so a PatternRouteNode passed as a PatternRouteNodeKey
     * is compared without its pattern; StringUtils.equals treats two nulls as equal.
     */
    public boolean isEqualNode(PatternRouteNodeKey other) {
        return StringUtils.equals(resource, other.getResource()) &&
                StringUtils.equals(start, other.getStart());
    }

    public String getPattern() {
        return pattern;
    }

    public String getType() {
        return type;
    }

    public List<PatternRouteNodeKey> getNexts() {
        return nexts;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setNexts(List<PatternRouteNodeKey> nexts) {
        this.nexts = nexts;
    }
}
