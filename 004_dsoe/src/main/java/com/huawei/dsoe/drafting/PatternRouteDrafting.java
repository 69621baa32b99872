/*
 * A route as an ordered list of drafting nodes, with a validity check, a search by node key and
 * conversion into a PatternRoute.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.implementation.PatternRoute;
import com.huawei.dsoe.implementation.PatternRouteNode;
import com.huawei.dsoe.implementation.PatternRouteNodeKey;

import java.util.ArrayList;

class PatternRouteDrafting extends ArrayList<PatternRouteNodeDrafting> {
    private static final long serialVersionUID = 8606060853060705014L;
    
    boolean isValid() {
        for (PatternRouteNodeDrafting rn : this) {
            // One null node, or a node missing its resource or pattern, makes the whole route
            // invalid; an empty route is valid.
            if (rn == null || rn.getResource() == null || rn.getPattern() == null) return false;
        }
        return true;
    }

    PatternRoute getPatternRoute() {
        PatternRoute pr = new PatternRoute();
        for (PatternRouteNodeDrafting rnDrafting : this) {
            pr.add(new PatternRouteNode(rnDrafting));
        }
        return pr;
    }

    PatternRouteNodeDrafting findRouteNode(PatternRouteNodeKey key) {
        for (PatternRouteNodeDrafting rn : this) {
            // The first matching node wins.
            if (rn.isEqualNode(key)) return rn;
        }
        return null;
    }
}
