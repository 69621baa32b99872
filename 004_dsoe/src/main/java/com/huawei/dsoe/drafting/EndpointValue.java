package com.huawei.dsoe.drafting;

import java.util.List;

/**
 * the end point of requirements/capabilities
 */
class EndpointValue {
    /**
     * DFS visiting flag
     */
    VisitState flag;
    /**
     * requirement assignments collected under this endpoint's name
     */
    List<RequirementAssign> original;
    /**
     * list after DFS visit
     */
    List<RelationTarget> result;

    /**
     * whether the endpoint is reached from another endpoint.
     * <p/>
     * only endpoints not referenced by others produce relationship instances
     */
    boolean referencedByOthers;
}
