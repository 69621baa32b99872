/*
 * Holds the parts of a route-pattern instance policy: the list of pattern strings, the
 * route_result template and the condition template. InstancePolicyParser fills it. The pattern
 * list can be null when route_pattern did not parse, because the error is reported and the model
 * is still returned.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.InstancePolicyRoutePattern;
import com.huawei.dsoe.metamodel.JsonPlusFunctionTpl;

import java.util.List;

class InstancePolicyRoutePatternImpl implements InstancePolicyRoutePattern {

    private List<String> routePattern;
    private JsonPlusFunctionTpl routeResult;
    private JsonPlusFunctionTpl condition;

    @Override
    public List<String> getRoutePattern() {
        return this.routePattern;
    }

    @Override
    public JsonPlusFunctionTpl getRouteResult() {
        return this.routeResult;
    }

    @Override
    public JsonPlusFunctionTpl getCondition() {
        return this.condition;
    }

    public void setRoutePattern(final List<String> routePattern) {
        this.routePattern = routePattern;
    }

    public void setRouteResult(final JsonPlusFunctionTpl routeResult) {
        this.routeResult = routeResult;
    }

    public void setCondition(final JsonPlusFunctionTpl condition) {
        this.condition = condition;
    }
}
