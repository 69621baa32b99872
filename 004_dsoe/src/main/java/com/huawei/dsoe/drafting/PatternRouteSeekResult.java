/*
 * A list of matched route nodes with a flag telling whether the match is a single node rather than
 * a set.
 */
package com.huawei.dsoe.drafting;

import java.util.ArrayList;

class PatternRouteSeekResult extends ArrayList<PatternRouteNodeDrafting> {
    private static final long serialVersionUID = 5978934004645573391L;
    private boolean singleton;

    PatternRouteSeekResult() {
        this.singleton = false;
    }

    PatternRouteSeekResult(PatternRouteNodeDrafting singleNode) {
        this.add(singleNode);
        this.singleton = true;
    }

    boolean isSingleton() {
        return singleton;
    }
    
    void setSingleton(boolean singleton) {
        this.singleton = singleton;
    }

    PatternRouteNodeDrafting getSingleNode() {
        // Returns null unless the result is flagged singleton and holds exactly one node.
        if (singleton && this.size() == 1) {
            return this.get(0);
        } else {
            return null;
        }
    }


}
