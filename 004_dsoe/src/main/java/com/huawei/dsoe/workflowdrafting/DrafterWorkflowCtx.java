/*
 * Holds the node graph that drafting runs against, together with the meta-model loader and a
 * child-to-parent index. The constructor copies the root, nodes and relations from the given
 * implementation and builds the index by walking each node's children; a null implementation
 * leaves all of them empty. Drafters use it to resolve nodes by id, by parent and by primary key,
 * and to get fresh ids.
 */
package com.huawei.dsoe.workflowdrafting;

import com.huawei.dsoe.implementation.ChildIndex;
import com.huawei.dsoe.implementation.ChildrenIndexSameDna;
import com.huawei.dsoe.implementation.ChildrenIndexSameParent;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DrafterWorkflowCtx extends ServiceImplementation {

    /**
     * Child id to parent id, filled only by buildNavigation. If a child id is listed under two
     * parents, the entry written last wins.
     */
    protected final Map<String, String> nodeToParent = new HashMap<>();
    private final MetaModelLoader modelLoader;

    public DrafterWorkflowCtx(MetaModelLoader loader, ServiceImplementation impl) {
        modelLoader = loader;
        if (impl != null) {
            setRootNode(impl.getRootNode());
            setNodes(impl.getNodes());
            setRelations(impl.getRelations());
            buildNavigation(impl);
        }
    }

    protected MetaModelLoader getModelLoader() {
        return modelLoader;
    }

    /**
     * Each call returns a new random UUID, which gives every drafter its own id.
     */
    public String nextId() {
        return UUID.randomUUID().toString();
    }

    /**
     * A child missing from the index gives a null parent id, which is then passed to
     * getNodeInstance.
     */
    NodeInstance getParentNode(String childId) {
        String parentId = nodeToParent.get(childId);
        return getNodeInstance(parentId);
    }

    /**
     * A singleton group of children yields one id, and a multi group yields one id per ChildIndex
     * number. Every id found is mapped to the id of the node that owns it.
     */
    protected final void buildNavigation(ServiceImplementation impl) {
        for (Map.Entry<String, NodeInstance> parent : impl.getNodes().entrySet()) {
            ChildrenIndexSameParent children = parent.getValue().getChildren();
            if (children == null) {
                continue;
            }
            for (ChildrenIndexSameDna sameDna : children.values()) {
                if (sameDna.isSingleton()) {
                    String childId = sameDna.getSingleNode();
                    nodeToParent.put(childId, parent.getKey());
                } else {
                    for (ChildIndex childIdx: sameDna.getMultiNodes()) {
                        String childId = childIdx.getNumber();
                        nodeToParent.put(childId, parent.getKey());
                    }
                }
            }
        }
    }

    /**
     * Returns null when any argument is null or the parent id is unknown; otherwise it delegates
     * to the parent's getChildId.
     */
    protected String getNodeByPrimaryKey(String parentNode, String nickname, Object primaryKey)
        throws ExceptionWithJsonPath {
        if (parentNode == null || nickname == null || primaryKey == null) {
            return null;
        }
        NodeInstance parent = getNodes().get(parentNode);
        if (parent == null) {
            return null;
        }
        return parent.getChildId(nickname, primaryKey);
    }

    /**
     * Keys that match no child are skipped, so the result can be shorter than the key list: keys
     * [a, b, c] with no child for b give two ids.
     */
    protected List<String> getNodesByPrimaryKey(String parentNode, String nickname, List<?> primaryKeyList)
        throws ExceptionWithJsonPath {
        if (parentNode == null || nickname == null || primaryKeyList == null) {
            return null;
        }
        NodeInstance parent = getNodes().get(parentNode);
        if (parent == null) {
            return null;
        }
        List<String> result = new ArrayList<>(primaryKeyList.size());
        for (Object key : primaryKeyList) {
            String temp = parent.getChildId(nickname, key);
            if (temp != null) {
                result.add(temp);
            }
        }

        return result;
    }
}
