/*
 * A route node extended with drafting-only state: its merged index, links to next and previous
 * nodes, and any extra JSON fields. @JsonIgnore keeps this state out of the inherited JSON
 * mapping.
 */
package com.huawei.dsoe.drafting;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.huawei.dsoe.implementation.PatternRouteNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PatternRouteNodeDrafting extends PatternRouteNode {
    @JsonIgnore private int arrayIndex;
    @JsonIgnore private final List<PatternRouteNodeDrafting> refNexts = new ArrayList<>();
    @JsonIgnore private final List<PatternRouteNodeDrafting> refPrevs = new ArrayList<>();
    @JsonIgnore private final Map<String, Object> additionalInfo = new HashMap<>();

    int getArrayIndex() {
        return this.arrayIndex;
    }

    void setArrayIndex(int idx) {
        this.arrayIndex = idx;
    }

    void addNextNode(PatternRouteNodeDrafting other) {
        // Both directions are updated together, so getRefNexts and getRefPrevs stay mirror images.
        this.refNexts.add(other);
        other.refPrevs.add(this);
    }

    List<PatternRouteNodeDrafting> getRefNexts() {
        return refNexts;
    }

    List<PatternRouteNodeDrafting> getRefPrevs() {
        return refPrevs;
    }

    /**
     * Collects JSON fields that have no matching property; route_get_resource reads them through
     * any().
     */
    @JsonAnySetter
    void set(String key, Object value) {
        this.additionalInfo.put(key, value);
    }

    Map<String, Object> any() {
        return this.additionalInfo;
    }
}
