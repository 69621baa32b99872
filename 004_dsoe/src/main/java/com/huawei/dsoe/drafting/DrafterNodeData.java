/*
 * Holds one drafted node's data as the FuncExecuteContext that scripts run against, and converts
 * it into NodeInstance records. notNeedCreate is the creation gate that the other drafting classes
 * consult. getNodeInstance converts values with FuncToJson.covertToJson and adds the children
 * index and stored variables. getWithoutFunction uses covertWithoutFunction instead and omits
 * stored variables. Stored variables are names registered through addStoredVar, whose values are
 * read from dataProvider once it has been set.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncToJson;
import com.huawei.dsoe.implementation.NodeInstance;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * DrafterNode's data, sub-class of FuncExecuteContext, to separate function executor with actual data & function.
 */
public class DrafterNodeData extends FuncExecuteContext {
    /**
     * name of packageName.
     */
    protected String packageName;

    /**
     * nodeType.
     */
    protected String typename;

    /**
     * user-parameter for properties.
     */
    protected Object properties;

    /**
     * attributes.
     */
    protected Object attributes;

    /**
     * condition script, or boolean value.
     */
    protected Object condition;

    /**
     * instance id, same with NodeInstance.nodeId.
     */
    protected String nodeId;

    /**
     * input properties.
     */
    protected Object inputProperties;

    /**
     * children nodes.
     */
    protected DrafterNodeChildren children;

    /**
     * route, separate same-class children by path.
     */
    protected PatternRouteDrafting route;

    /**
     * route node this node was created for.
     */
    private PatternRouteNodeDrafting routeNode;

    /**
     * final var value list.
     */
    private Map<String, Object> dataProvider;

    /**
     * node primary key.
     */
    private Object primaryKey;

    /**
     * stored var list.
     */
    private final Set<String> needStoredVar = new HashSet<>();


    void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    Object getProperties() {
        return properties;
    }

    Object getAttributes() {
        return attributes;
    }

    void setAttributes(Object attributes) {
        this.attributes = attributes;
    }

    Object getCondition() {
        return condition;
    }

    void setCondition(Object condition) {
        this.condition = condition;
    }

    String getNodeId() {
        return nodeId;
    }

    Object getInputProperties() {
        return inputProperties;
    }

    DrafterNodeChildren getChildren() {
        return children;
    }

    void setPrimaryKey(Object primaryKey) {
        this.primaryKey = primaryKey;
    }

    Object getPrimaryKey() {
        return primaryKey;
    }

    void setDataProvider(Map<String, Object> data) {
        dataProvider = data;
    }

    PatternRouteNodeDrafting getRouteNode() {
        return routeNode;
    }

    void setRouteNode(PatternRouteNodeDrafting routeNode) {
        this.routeNode = routeNode;
    }

    /**
     * add stored var.
     *
     * @param varName var name
     */
    public void addStoredVar(String varName) {
        needStoredVar.add(varName);
    }

    /**
     * check node need drafting.
     *
     * @return true,false
     */
    public boolean notNeedCreate() {
        // equals(false) compares with a boxed Boolean false, so only that exact value skips
        // creation. Null, true, the string "false" or an unevaluated script all mean the node is
        // created.
        return (condition != null) && condition.equals(false);
    }

    NodeInstance getNodeInstance(boolean successful) {
        NodeInstance ins = new NodeInstance();
        ins.setPackageName(packageName);
        ins.setType(typename);
        // Serializes the properties field when successful is true, otherwise inputProperties.
        ins.setProperties(FuncToJson.covertToJson(successful ? properties : inputProperties));
        ins.setAttributes(FuncToJson.covertToJson(attributes));
        // The condition is written only when it is neither null nor equal to true, that is, when
        // it is false or a non-boolean value.
        if (condition != null && !condition.equals(true)) {
            ins.setCondition(FuncToJson.covertToJson(condition));
        }
        if (route != null) {
            ins.setRoute(route.getPatternRoute());
        }
        if (children != null) {
            // The index leaves out children whose condition is false.
            ins.setChildren(children.genChildrenIndex());
        }
        // May set null when nothing is stored.
        ins.setStoredVar(prepareStoredVar());
        return ins;
    }

    /**
     * Unlike getNodeInstance, this always uses the properties field and carries no stored
     * variables.
     */
    NodeInstance getWithoutFunction() {
        NodeInstance ins = new NodeInstance();
        ins.setPackageName(packageName);
        ins.setType(typename);
        ins.setProperties(FuncToJson.covertWithoutFunction(properties));
        ins.setAttributes(FuncToJson.covertWithoutFunction(attributes));
        if (condition != null && !condition.equals(true)) {
            ins.setCondition(FuncToJson.covertWithoutFunction(condition));
        }
        if (route != null) {
            ins.setRoute(route.getPatternRoute());
        }
        if (children != null) {
            ins.setChildren(children.genChildrenIndex());
        }
        return ins;
    }

    private Map<String, Object> prepareStoredVar() {
        // Returns null rather than an empty map when there is no data provider or no registered
        // names.
        if (dataProvider == null || needStoredVar.isEmpty()) {
            return null;
        }

        Map<String, Object> ret = new HashMap<>();
        for (String varName : needStoredVar) {
            // A registered name missing from dataProvider is still stored, with the conversion of
            // null.
            ret.put(varName, FuncToJson.covertToJson(dataProvider.get(varName)));
        }
        return ret;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTypename() {
        return typename;
    }

    public Map<String, Object> getDataProvider() {
        return dataProvider;
    }
}
