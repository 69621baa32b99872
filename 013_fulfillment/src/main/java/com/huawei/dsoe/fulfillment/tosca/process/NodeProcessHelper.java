/*
 * Finds, and optionally removes, Function objects nested at any depth inside a node instance's
 * properties or attributes. purgeNodeIns picks one of the two and calls checkAndRemove.
 * checkAndRemove recurses through maps via purgeMap and through lists via purgeList. Each Function
 * value found is flagged and, when removing, deleted in place from its map or list. The check
 * methods only report; the remove methods also delete and log a warning. purgeFulfillmentImpl
 * removes functions from the attributes and properties of every node in the implementation.
 */
package com.huawei.dsoe.fulfillment.tosca.process;

import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NodeProcessHelper
{
    private static final Logger LOGGER = LoggerFactory.getLogger(NodeProcessHelper.class);

    private NodeProcessHelper()
    {
    }

    public static void purgeFulfillmentImpl(ServiceImplExt fulfillmentImpl)
    {
        if (fulfillmentImpl == null)
        {
            return;
        }
        Map<String, NodeInstance> implNodes = fulfillmentImpl.getNodes();
        if (MapUtils.isEmpty(implNodes))
        {
            return;
        }

        for (Map.Entry<String, NodeInstance> entry : implNodes.entrySet())
        {
            String nodeId = entry.getKey();
            NodeInstance nodeIns = entry.getValue();
            // Attributes are purged first, then properties; both passes always run, and their
            // results are ignored.
            purgeNodeIns(nodeId, nodeIns, false, true);
            purgeNodeIns(nodeId, nodeIns, true, true);
        }
    }

    public static boolean checkPropsHasFunc(String nodeId, NodeInstance nodeIns)
    {
        return purgeNodeIns(nodeId, nodeIns, true, false);
    }

    public static boolean checkAttrsHasFunc(String nodeId, NodeInstance nodeIns)
    {
        return purgeNodeIns(nodeId, nodeIns, false, false);
    }

    public static boolean removePropsFunc(String nodeId, NodeInstance nodeIns)
    {
        return purgeNodeIns(nodeId, nodeIns, true, true);
    }

    public static boolean removeAttrsFunc(String nodeId, NodeInstance nodeIns)
    {
        return purgeNodeIns(nodeId, nodeIns, false, true);
    }

    /**
     * Returns true if at least one Function was found. The flags isProps and remove pick the data
     * and whether to delete.
     */
    private static boolean purgeNodeIns(String nodeId, NodeInstance nodeIns, boolean isProps, boolean remove)
    {
        if (nodeIns == null)
        {
            return false;
        }

        // Anything other than a Map or List, such as null, ends up with checkAndRemove returning
        // false, so the node reports no function.
        Map<String, Object> data = CastUtil.castMap(isProps ? nodeIns.getProperties()
                : nodeIns.getAttributes());

        boolean hasFunction = checkAndRemove(data, remove);

        // The warning is logged only when a Function was actually deleted, never for a check-only
        // call.
        if (hasFunction && remove)
        {
            String local = isProps ? "properties" : "attributes";
            LOGGER.warn("node {}:{} has function removed from {}", nodeId, nodeIns.getType(), local);
        }

        return hasFunction;
    }

    /**
     * Only the contents of data are tested. A Function passed directly returns false, and scalars
     * or null also return false.
     */
    public static boolean checkAndRemove(Object data, boolean remove)
    {
        if (isMap(data))
        {
            return purgeMap(CastUtil.castMap(data), remove);
        }

        if (isList(data))
        {
            return purgeList(CastUtil.castList(data), remove);
        }

        return false;
    }

    private static boolean purgeMap(Map<String, Object> data, boolean remove)
    {
        if (MapUtils.isEmpty(data))
        {
            return false;
        }

        boolean result = false;
        // avoid to ConcurrentModificationException
        Set<String> attrNames = new HashSet<>(data.keySet());

        for (String key : attrNames)
        {
            // A key mapped to null is neither a Function nor a container, so it is skipped.
            Object child = data.get(key);
            if (isFunction(child))
            {
                result = true;

                if (remove)
                {
                    // The whole entry is dropped, not set to null. For example, {a: fn, b: {c:
                    // fn}} becomes {b: {}}, and the call returns true.
                    data.remove(key);
                }

                // A Function value is not descended into.
                continue;
            }

            // The loop never stops early, so a single remove pass deletes every Function at every
            // depth.
            if (checkAndRemove(child, remove))
            {
                result = true;
            }
        }

        return result;
    }

    private static boolean purgeList(List<Object> data, boolean remove)
    {
        if (CollectionUtils.isEmpty(data))
        {
            return false;
        }

        boolean result = false;

        // Removing uses the iterator, so the list must support Iterator.remove. An unmodifiable
        // list throws UnsupportedOperationException when a Function is deleted.
        Iterator<Object> iterator = data.iterator();
        while (iterator.hasNext())
        {
            Object next = iterator.next();

            // Same rule as purgeMap: matched elements are deleted, and the others are searched
            // recursively.
            if (isFunction(next))
            {
                result = true;

                if (remove)
                {
                    iterator.remove();
                }

                continue;
            }

            if (checkAndRemove(next, remove))
            {
                result = true;
            }
        }

        return result;
    }

    private static boolean isFunction(Object data)
    {
        return data instanceof Function;
    }

    private static boolean isMap(Object data)
    {
        // For a non-null object this tests the same thing as instanceof Map.
        return data != null && Map.class.isAssignableFrom(data.getClass());
    }

    private static boolean isList(Object data)
    {
        return data != null && List.class.isAssignableFrom(data.getClass());
    }
}
