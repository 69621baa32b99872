/*
 * Caches parsed routes by the identity of their raw objects, so each raw object is converted and
 * linked only once. getMergedRoute later joins every valid cached route into one numbered list.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.implementation.PatternRouteNodeKey;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

class PatternRouteCache {
    private final List<Object> rawRoutes = new ArrayList<>();
    private final List<PatternRouteDrafting> parsedRoutes = new ArrayList<>();

    PatternRouteDrafting getOrInsert(Object rawRoute) {
        if (rawRoute == null) return null;
        // This uses reference equality, so an equal but distinct raw object is parsed again.
        for (int idx = rawRoutes.size() - 1; idx >= 0; --idx) {
            if (rawRoutes.get(idx) == rawRoute) {
                return parsedRoutes.get(idx);
            }
        }
        PatternRouteDrafting parsed;
        try {
            parsed = JsonUtil.getMapper().convertValue(rawRoute, PatternRouteDrafting.class);
        } catch (IllegalArgumentException err) {
            // A failed conversion becomes a route with one null node. isValid rejects that route,
            // so it is cached but never linked or merged.
            parsed = new PatternRouteDrafting();
            parsed.add(null);
        }
        this.rawRoutes.add(rawRoute);
        this.parsedRoutes.add(parsed);
        if (!parsed.isValid()) return parsed;
        for (PatternRouteNodeDrafting rn : parsed) {
            // Next keys resolve only within the same route, and unknown keys are dropped.
            if (rn.getNexts() == null) continue;
            for (PatternRouteNodeKey keyNext : rn.getNexts()) {
                PatternRouteNodeDrafting refNext = parsed.findRouteNode(keyNext);
                if (refNext != null) {
                    rn.addNextNode(refNext);
                }
            }
        }
        return parsed;
    }

    PatternRouteDrafting getMergedRoute() {
        if (this.parsedRoutes.isEmpty()) return null;
        // Indexes continue across routes, so valid routes of 2 and 3 nodes get 0 to 4, set on the
        // shared node objects.
        int idx = 0;
        PatternRouteDrafting merged = new PatternRouteDrafting();
        for (PatternRouteDrafting r : this.parsedRoutes) {
            if (!r.isValid()) continue;
            for (PatternRouteNodeDrafting rn : r) {
                rn.setArrayIndex(idx++);
                merged.add(rn);
            }
        }
        return merged;
    }
}
