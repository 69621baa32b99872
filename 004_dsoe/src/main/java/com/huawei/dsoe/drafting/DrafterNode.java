/*
 * Represents a node being drafted. It turns input properties into validated properties, builds
 * child nodes from a decomposition's templates, and answers the property and attribute lookups
 * made during function evaluation. A drafting call clears asChild and then runs the data provider,
 * properties, children and attributes in that order, stopping once errors are recorded. Nodes made
 * by CreateChildrenByPolicy keep asChild true. A child resolves nicknames through its parent's
 * children, and a drafting node through its own, so sibling templates can refer to one another. An
 * old implementation, when one is set, supplies the stored variable and the earlier properties
 * under this node's ID.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.ExceptionTermExecute;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.metamodel.InstancePolicy;
import com.huawei.dsoe.metamodel.NodeTemplate;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.NodeTypeDecompose;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.dsoe.validator.SchemaValidator;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DrafterNode extends DrafterNodeData
{
    /**
     * True for a node created as a child; a drafting call sets it to false, and nickname lookups
     * then use this node's own children instead of its parent's.
     */
    boolean asChild;
    
    /**
     * The implementation from before a modification; while it is null, getStoredVar and
     * getOldProperty return null.
     */
    private ServiceImplementation oldImplement;
    
    private Object iteratorValue;
    
    private int iteratorIndex;
    
    private NodeTemplate nodeTpl;
    
    private final DrafterNode parentNode;
    
    /**
     * Children built under a route-pattern policy fill this cache, and full drafting merges it
     * into route.
     */
    private final PatternRouteCache routeCache;
    
    /**
     * Handed down to each child group; while it is null, getParameter returns null for every name.
     */
    private Map<String, Object> parameters;
    
    public DrafterNode(DrafterNode parentNode, String nodeId, String typename, Object inputProperties)
    {
        this.parentNode = parentNode;
        this.asChild = true;
        this.nodeId = nodeId;
        this.typename = typename;
        this.inputProperties = inputProperties;
        this.children = new DrafterNodeChildren();
        this.routeCache = new PatternRouteCache();
    }
    
    /**
     * Takes the node ID used before, so the old stored variable and properties are found under it
     * instead of under the generated ID.
     */
    public void setOldImplement(ServiceImplementation implementOld, String nodeOld)
    {
        this.oldImplement = implementOld;
        this.nodeId = nodeOld;
    }
    
    /**
     * Drafts properties only, with no decomposition. An ExceptionTermExecute ends the call with
     * false, while a ScriptExecuteException still propagates.
     */
    public boolean drafting(NodeType nodeType, SchemaValidator validator)
        throws ScriptExecuteException
    {
        asChild = false;
        
        try
        {
            genProperties(nodeType, validator);
            return getErrors() == null;
        }
        catch (ExceptionTermExecute termErr)
        {
            return false;
        }
    }
    
    /**
     * The data provider is set before properties are evaluated, and children are built only when
     * properties produced no error. Attributes run last, after the children exist, so that
     * attribute expressions looking up child nicknames can find them.
     */
    public boolean drafting(NodeType nodeType, NodeTypeDecompose decompose, NodeIdGenerator nodeIdGenerator,
        SchemaValidator validator)
        throws ScriptExecuteException
    {
        asChild = false;
        
        try
        {
            genDataProvider(decompose);
            genProperties(nodeType, validator);
            if (getErrors() != null)
            {
                return false;
            }
            
            if (decompose.getNodeTemplates() != null)
            {
                // The full set of template nicknames is registered before any child is built,
                // including templates for which create later returns null.
                children.setDefinedNickname(decompose.getNodeTemplates().keySet());
                // The old instance of this node, found by its current ID, is passed to each group
                // so that it can be matched against the previous implementation.
                NodeInstance oldNodeOfThis =
                    oldImplement == null ? null : oldImplement.getNodeInstance(nodeId);
                // Templates are visited in policy order: those with no policy and if templates are
                // built before quantity, for_each and route ones are evaluated, so later
                // expressions can look up the earlier children.
                List<NodeTemplate> sortedTpl = CreateChildrenByPolicy.sortNodeTemplate(decompose.getNodeTemplates());
                for (NodeTemplate childTpl : sortedTpl)
                {
                    InstancePolicy policy = childTpl.getInstancePolicy();
                    DrafterNodeGroup nodeGroup =
                        CreateChildrenByPolicy.create(this, childTpl, policy, nodeIdGenerator);
                    // A null group means an unhandled policy kind, and that template gets no
                    // entry.
                    if (nodeGroup == null)
                    {
                        continue;
                    }
                    
                    // The group is stored before the next template is evaluated, so the
                    // expressions of later templates can reach it.
                    children.put(childTpl.getNickName(), nodeGroup);
                    
                    // Each group then receives this node's parameters, has its condition and
                    // primary key coerced, and is matched with its old instances under the
                    // template's nickname.
                    nodeGroup.setParameters(parameters);
                    nodeGroup.coerceCondition();
                    nodeGroup.coercePrimaryKey(this, childTpl.getNickName());
                    nodeGroup.setOldNodeInstance(childTpl.getNickName(), this.oldImplement, oldNodeOfThis);
                }
                
                children.setPackageNameToChildren(decompose.getPackageName());
                route = routeCache.getMergedRoute();
                // Child properties are coerced only after every group and the package name are in
                // place.
                children.coerceProperties();
            }
            
            genAttributes(decompose);
            return getErrors() == null;
        }
        catch (ExceptionTermExecute termErr)
        {
            return false;
        }
    }
    
    private void genProperties(NodeType nodeType, SchemaValidator validator)
        throws ScriptExecuteException
    {
        // Input that is not a map, including null, leaves properties unset and reports nothing.
        if (!(inputProperties instanceof Map))
        {
            return;
        }
        
        Set<String> realProperties = new HashSet<>();
        Map<String, SchemaNode> partSchema = new HashMap<>();
        // The type's and its ancestors' properties and inputs together form the validation schema,
        // but only the declared properties are kept afterwards.
        executeDerived(nodeType, realProperties, partSchema);
        
        resetLocator("properties");
        validator.validatePartly(this, partSchema, CastUtil.castMap(inputProperties, String.class, Object.class));
        if (getErrors() != null)
        {
            return;
        }
        
        // For example, with property a and input b declared, the input {a:1, b:2} passes
        // validation and properties becomes {a:1}.
        Map<String, Object> temp = CastUtil.castMap(inputProperties, String.class, Object.class);
        Map<String, Object> props = new HashMap<>();
        for (Entry<String, Object> entry : temp.entrySet())
        {
            if (realProperties.contains(entry.getKey()))
            {
                props.put(entry.getKey(), entry.getValue());
            }
        }
        properties = props;
    }
    
    /**
     * Walks from the type up its derived-from chain, and the first definition of a name wins, so a
     * subtype's entry overrides its ancestor's. A name first met as an input is not added as a
     * property when an ancestor declares it as one, while within one type a name that is both a
     * property and an input counts as a property.
     */
    private void executeDerived(NodeType nodeType, Set<String> realProperties, Map<String, SchemaNode> partSchema)
    {
        for (NodeType derived = nodeType; derived != null; derived = derived.getDerivedFromObject())
        {
            if (derived.getProperties() != null)
            {
                for (Entry<String, SchemaNode> entry : derived.getProperties().getProperties()
                    .entrySet())
                {
                    if (!partSchema.containsKey(entry.getKey()))
                    {
                        partSchema.put(entry.getKey(), entry.getValue());
                        realProperties.add(entry.getKey());
                    }
                }
            }
            
            if (derived.getInputs() != null)
            {
                for (Entry<String, SchemaNode> entry : derived.getInputs().getProperties().entrySet())
                {
                    if (!partSchema.containsKey(entry.getKey()))
                    {
                        partSchema.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }
    
    private void genDataProvider(NodeTypeDecompose decompose)
    {
        if (decompose.getDataProvider() != null)
        {
            setDataProvider(decompose.getDataProvider().copy());
        }
    }
    
    private void genAttributes(NodeTypeDecompose decompose)
        throws ScriptExecuteException
    {
        if (decompose.getAttributes() != null)
        {
            Map<String, Object> attrs = decompose.getAttributes().copy();
            resetLocator("attributes");
            // The copied map is evaluated and then stored as the attributes; the value returned by
            // execFromRoot is not used.
            FuncExecutor.execFromRoot(this, this, attrs);
            attributes = attrs;
        }
    }
    
    public DrafterNode getParentIfChild()
    {
        // A child resolves nicknames through its parent's children, and a node that has run
        // drafting resolves them through its own.
        return asChild ? parentNode : this;
    }
    
    /**
     * Null when no old implementation is set or when it has no node with this ID.
     */
    public Object getStoredVar()
    {
        if (oldImplement == null)
        {
            return null;
        }
        NodeInstance oldNode = oldImplement.getNodeInstance(nodeId);
        return oldNode == null ? null : oldNode.getStoredVar();
    }
    
    public Object getParameter(String paraName)
    {
        if (parameters != null)
        {
            return parameters.get(paraName);
        }
        return null;
    }
    
    @Override
    public Object getAllProperty(String nickname, String path)
        throws ExceptionWithJsonPath, ScriptExecuteException
    {
        // Builds a list holding one extended property for each instance under the nickname, in the
        // order that getAllInstance returns them.
        DrafterNodeChildren childrenMgr = getParentIfChild().getChildren();
        List<DrafterNode> targets = childrenMgr.getAllInstance(nickname);
        
        List<Object> tempValue = new ArrayList<>(targets.size());
        for (DrafterNode target : targets)
        {
            tempValue.add(FuncInputOrAutogen.getExtendProperty(target, path));
        }
        return tempValue;
    }
    
    @Override
    public Object getProperty(String nickname, String path)
        throws ExceptionWithJsonPath, ScriptExecuteException
    {
        DrafterNodeChildren childrenMgr = getParentIfChild().getChildren();
        DrafterNode target = childrenMgr.getInstance(nickname, this);
        if (target == null)
        {
            return null;
        }
        // A target with asChild cleared has run drafting itself, so its properties are read
        // through getFatherProperty instead of the child path.
        if (!target.asChild)
        {
            return GetPropertyHelper.getFatherProperty(target, path);
        }
        return FuncInputOrAutogen.getExtendProperty(target, path);
    }
    
    @Override
    public Object getProperty(String nickname, Object primaryKey, String path)
        throws ExceptionWithJsonPath, ScriptExecuteException
    {
        DrafterNodeChildren childrenMgr = getParentIfChild().getChildren();
        // The instance is looked up by nickname and primary key, and no match gives null.
        DrafterNode target = childrenMgr.getInstanceByKey(nickname, primaryKey);
        if (target == null)
        {
            return null;
        }
        return FuncInputOrAutogen.getExtendProperty(target, path);
    }
    
    @Override
    public Object getOldProperty()
    {
        if (oldImplement == null)
        {
            return null;
        }
        NodeInstance oldNode = oldImplement.getNodeInstance(nodeId);
        return oldNode == null ? null : oldNode.getProperties();
    }
    
    @Override
    public Object getAllAttribute(String nickname, String path)
        throws ExceptionWithJsonPath
    {
        DrafterNodeChildren childrenMgr = getParentIfChild().getChildren();
        List<DrafterNode> targetNodes = childrenMgr.getAllInstance(nickname);
        
        // Attributes are not resolved here: each instance becomes a FuncGetAttributeOfNode. That
        // is why policy evaluation treats a Function result as a direct or indirect get_attribute
        // call.
        ArrayList<FuncGetAttributeOfNode> temp = new ArrayList<>();
        for (DrafterNode target : targetNodes)
        {
            temp.add(new FuncGetAttributeOfNode(target, path));
        }
        return temp;
    }
    
    @Override
    public Object getAttribute(String nickname, String path)
        throws ExceptionWithJsonPath
    {
        DrafterNodeChildren childrenMgr = getParentIfChild().getChildren();
        // As with the property lookup, the value is returned as a FuncGetAttributeOfNode, and a
        // missing instance gives null.
        DrafterNode targetNode = childrenMgr.getInstance(nickname, this);
        if (targetNode == null)
        {
            return null;
        }
        return new FuncGetAttributeOfNode(targetNode, path);
    }
    
    @Override
    public Object getAttribute(String nickname, Object primaryKey, String path)
        throws ExceptionWithJsonPath
    {
        DrafterNodeChildren childrenMgr = getParentIfChild().getChildren();
        DrafterNode targetNode = childrenMgr.getInstanceByKey(nickname, primaryKey);
        if (targetNode == null)
        {
            return null;
        }
        
        return new FuncGetAttributeOfNode(targetNode, path);
    }
    
    public Object getIteratorValue()
    {
        return iteratorValue;
    }
    
    public void setIteratorValue(Object iteratorValue)
    {
        this.iteratorValue = iteratorValue;
    }
    
    public int getIteratorIndex()
    {
        return iteratorIndex;
    }
    
    public void setIteratorIndex(int iteratorIndex)
    {
        this.iteratorIndex = iteratorIndex;
    }
    
    public NodeTemplate getNodeTpl()
    {
        return nodeTpl;
    }
    
    public void setNodeTpl(NodeTemplate nodeTpl)
    {
        this.nodeTpl = nodeTpl;
    }
    
    public DrafterNode getParentNode()
    {
        return parentNode;
    }
    
    public PatternRouteCache getRouteCache()
    {
        return routeCache;
    }
    
    public void setParameters(Map<String, Object> parameters)
    {
        this.parameters = parameters;
    }
}
