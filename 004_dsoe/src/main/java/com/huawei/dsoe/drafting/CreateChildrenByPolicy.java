/*
 * Expands a node template into the child drafter nodes that its instance policy calls for.
 * sortNodeTemplate orders the templates by policy kind, and create dispatches on the policy kind
 * to a builder that makes zero, one or many children. Each child gets a fresh ID from the shared
 * generator and its own copy of the template properties. Computed policy values (quantity,
 * for_each and route result) are evaluated against the parent node. Problems are reported on the
 * parent instead of being thrown, and they leave an empty group.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.metamodel.InstancePolicy;
import com.huawei.dsoe.metamodel.InstancePolicyForeach;
import com.huawei.dsoe.metamodel.InstancePolicyIf;
import com.huawei.dsoe.metamodel.InstancePolicyQuantity;
import com.huawei.dsoe.metamodel.InstancePolicyRoutePattern;
import com.huawei.dsoe.metamodel.NodeTemplate;
import com.huawei.dsoe.util.ScriptExecuteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class CreateChildrenByPolicy
{
    private CreateChildrenByPolicy()
    {
    }
    
    /**
     * Templates are grouped in a fixed order: those with no policy first, then if, quantity,
     * for_each and route pattern. Within each group the map's iteration order is kept, and a
     * template whose policy is of any other kind is left out of the result.
     */
    public static List<NodeTemplate> sortNodeTemplate(Map<String, NodeTemplate> origin)
    {
        List<NodeTemplate> sorted = new ArrayList<>();
        for (Entry<String, NodeTemplate> entry : origin.entrySet())
        {
            InstancePolicy policy = entry.getValue().getInstancePolicy();
            if (policy == null)
            {
                sorted.add(entry.getValue());
            }
        }
        
        List<Class< ? >> policyPriority = new ArrayList<>();
        policyPriority.add(InstancePolicyIf.class);
        policyPriority.add(InstancePolicyQuantity.class);
        policyPriority.add(InstancePolicyForeach.class);
        policyPriority.add(InstancePolicyRoutePattern.class);
        
        // The outer loop runs over policy kinds, so the result is grouped by kind instead of
        // following the map order.
        for (Class< ? > policyType : policyPriority)
        {
            for (Entry<String, NodeTemplate> entry : origin.entrySet())
            {
                InstancePolicy policy = entry.getValue().getInstancePolicy();
                if (policyType.isInstance(policy))
                {
                    sorted.add(entry.getValue());
                }
            }
        }
        
        return sorted;
    }
    
    /**
     * Returns null only for a policy kind that none of the branches handle; every handled kind
     * returns a group, which may be empty.
     */
    public static DrafterNodeGroup create(DrafterNode parent, NodeTemplate childTpl, InstancePolicy policy,
        NodeIdGenerator nodeIdGenerator)
        throws ScriptExecuteException
    {
        if (policy == null)
        {
            return create(parent, childTpl, nodeIdGenerator);
        }
        if (policy instanceof InstancePolicyIf)
        {
            return create(parent, childTpl, (InstancePolicyIf)policy, nodeIdGenerator);
        }
        if (policy instanceof InstancePolicyQuantity)
        {
            return create(parent, childTpl, (InstancePolicyQuantity)policy, nodeIdGenerator);
        }
        if (policy instanceof InstancePolicyForeach)
        {
            return create(parent, childTpl, (InstancePolicyForeach)policy, nodeIdGenerator);
        }
        if (policy instanceof InstancePolicyRoutePattern)
        {
            return create(parent, childTpl, (InstancePolicyRoutePattern)policy, nodeIdGenerator);
        }
        return null;
    }
    
    /**
     * Without a policy, exactly one child is made, and no condition or primary key is set.
     */
    private static DrafterNodeGroup create(DrafterNode parent, NodeTemplate childTpl, NodeIdGenerator nodeIdGenerator)
    {
        DrafterNode child = new DrafterNode(parent, nodeIdGenerator.nextId(), childTpl.getType(),
            childTpl.getProperties().copy());
        child.setNodeTpl(childTpl);
        return new DrafterNodeGroup(child);
    }
    
    /**
     * An if policy also yields exactly one child, which carries its own copies of the policy's
     * condition and primary key.
     */
    private static DrafterNodeGroup create(DrafterNode parent, NodeTemplate childTpl, InstancePolicyIf policy,
        NodeIdGenerator nodeIdGenerator)
    {
        DrafterNode child = new DrafterNode(parent, nodeIdGenerator.nextId(), childTpl.getType(),
            childTpl.getProperties().copy());
        child.setCondition(policy.getCondition().copy());
        child.setPrimaryKey(policy.getPrimaryKey().copy());
        child.setNodeTpl(childTpl);
        return new DrafterNodeGroup(child);
    }
    
    private static DrafterNodeGroup create(DrafterNode parent, NodeTemplate childTpl,
        InstancePolicyQuantity policy, NodeIdGenerator nodeIdGenerator)
        throws ScriptExecuteException
    {
        // Resets the parent's locator to the template's quantity entry before the expression is
        // evaluated and before any error is reported.
        parent.resetLocator("node_templates", childTpl.getNickName(), "instance_policy", "quantity");
        DrafterNodeGroup children = new DrafterNodeGroup();
        
        // Evaluation runs on a copy of the policy's quantity, not on the template's own object.
        Object quantity = policy.getQuantity().copy();
        quantity = FuncExecutor.execFromRoot(parent, parent, quantity);
        // An unresolved Function result is reported, and processing goes on. Because a Function is
        // neither null nor an Integer, it then also gets the 'must be integer' error and an empty
        // group. A null result gives an empty group with no error.
        if (quantity instanceof Function)
        {
            parent.reportError("can't call get_attribute directly or indirectly");
        }
        if (quantity == null)
        {
            return children;
        }
        if (!(quantity instanceof Integer))
        {
            parent.reportError("result must be integer");
            return children;
        }
        // Each index from 0 to num-1 becomes both the iterator value and the primary key. For
        // example, num 3 gives children keyed 0, 1 and 2, while 0 or a negative num gives no
        // children.
        int num = (Integer)quantity;
        for (int idx = 0; idx < num; ++idx)
        {
            DrafterNode child = new DrafterNode(parent, nodeIdGenerator.nextId(), childTpl.getType(),
                childTpl.getProperties().copy());
            child.setIteratorValue(idx);
            child.setPrimaryKey(idx);
            child.setNodeTpl(childTpl);
            children.add(child);
        }
        return children;
    }
    
    private static DrafterNodeGroup create(DrafterNode parent, NodeTemplate childTpl,
        InstancePolicyForeach policy, NodeIdGenerator nodeIdGenerator)
        throws ScriptExecuteException
    {
        parent.resetLocator("node_templates", childTpl.getNickName(), "instance_policy", "for_each");
        DrafterNodeGroup children = new DrafterNodeGroup();
        
        Object foreach = policy.getForeach().copy();
        foreach = FuncExecutor.execFromRoot(parent, parent, foreach);
        // As with quantity, an unresolved Function is reported and then also fails the list check.
        if (foreach instanceof Function)
        {
            parent.reportError("can't call get_attribute directly or indirectly");
        }
        if (foreach == null)
        {
            return children;
        }
        if (!(foreach instanceof List))
        {
            parent.reportError("result must be list");
            return children;
        }
        // Each list item becomes a child's iterator value and its position becomes the iterator
        // index. The primary key stays a copy of the policy's expression, which the caller coerces
        // later. An empty list yields no children.
        int iteratorIdx = 0;
        for (Object item : (List< ? >)foreach)
        {
            DrafterNode child = new DrafterNode(parent, nodeIdGenerator.nextId(), childTpl.getType(),
                childTpl.getProperties().copy());
            child.setCondition(policy.getCondition().copy());
            child.setIteratorValue(item);
            child.setIteratorIndex(iteratorIdx++);
            child.setPrimaryKey(policy.getPrimaryKey().copy());
            child.setNodeTpl(childTpl);
            children.add(child);
        }
        return children;
    }
    
    private static DrafterNodeGroup create(DrafterNode parent, NodeTemplate childTpl,
        InstancePolicyRoutePattern policy, NodeIdGenerator nodeIdGenerator)
        throws ScriptExecuteException
    {
        parent.resetLocator("node_templates", childTpl.getNickName(), "instance_policy", "route_result");
        DrafterNodeGroup children = new DrafterNodeGroup();
        // If either the route result or the route pattern is missing, the policy produces no
        // children and reports no error.
        if (policy.getRouteResult() == null)
        {
            return children;
        }
        if (policy.getRoutePattern() == null)
        {
            return children;
        }
        
        Object routeResult = policy.getRouteResult().copy();
        routeResult = FuncExecutor.execFromRoot(parent, parent, routeResult);
        if (routeResult instanceof Function)
        {
            parent.reportError("can't call get_attribute directly or indirectly");
        }
        // The evaluated result goes through the parent's route cache, which the parent later
        // merges into its route. A null from the cache ends with an empty group and no error,
        // while a route in the wrong format is reported.
        PatternRouteDrafting patternRoute = parent.getRouteCache().getOrInsert(routeResult);
        if (patternRoute == null)
        {
            return children;
        }
        if (!patternRoute.isValid())
        {
            parent.reportError("the format of route result is wrong, see format of pattern route");
            return children;
        }
        
        // One child is made for each route node whose pattern the policy's route pattern contains,
        // and that route node is attached to the child.
        for (PatternRouteNodeDrafting itRouteNode : patternRoute)
        {
            if (policy.getRoutePattern().contains(itRouteNode.getPattern()))
            {
                DrafterNode child =
                    new DrafterNode(parent, nodeIdGenerator.nextId(), childTpl.getType(), childTpl.getProperties()
                        .copy());
                child.setCondition(policy.getCondition().copy());
                child.setRouteNode(itRouteNode);
                child.setNodeTpl(childTpl);
                children.add(child);
            }
        }
        return children;
    }
    
}
