/*
 * Resolves the get_subtree function by walking node instances in the fulfillment context, starting
 * at the TARGET node, and building one nested map. implCoerceValue checks the context type, reads
 * TARGET and ignore from mapArgs, and stores the result of query in the inherited value field.
 * query copies a node's own properties into a fresh map, then adds each child group under its key:
 * a single child as a nested map, and a multi-child group as a list. Each child is built by
 * calling query again.
 */
package com.huawei.dsoe.fulfillment.tosca.function;

import com.google.common.collect.Lists;
import com.huawei.dsoe.fulfillment.tosca.context.FulfillDeepProcessContext;
import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithFlatParam;
import com.huawei.dsoe.implementation.ChildIndex;
import com.huawei.dsoe.implementation.ChildrenIndexSameDna;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * function get_subtree
 *
 * 从目标节点开始递归合并节点及其子节点的properties，构造子树；ignore指定的节点不参与构造。
 */
public class FulfillFuncGetSubTree extends FunctionWithFlatParam
{
    public static final String NAME = "get_subtree";

    public static final String ARG_IGNORE = "ignore";

    static final FunctionParamSchema[] PARAM_SCHEMA =
        {new FunctionParamSchema("TARGET", String.class, true, false),
            new FunctionParamSchema(ARG_IGNORE, String.class, false, false),};

    @Override
    protected FunctionParamSchema[] getParamSchema()
    {
        // Returns a copy, so a caller that changes the array can't alter the shared static schema.
        return PARAM_SCHEMA.clone();
    }

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
        throws ExceptionWithJsonPath
    {
        // Checked before any argument is read, because query needs node lookup from this context
        // type.
        if (!(globalContext instanceof FulfillDeepProcessContext))
        {
            throw new ExceptionWithJsonPath("global context should be FulfillDeepProcessContext");
        }

        String target = (String) mapArgs.get("TARGET");
        String ignore = (String) mapArgs.get(ARG_IGNORE);

        value = query(target, ignore, (FulfillDeepProcessContext) globalContext);
        return true;
    }

    /**
     * Returns null for an ignored or unknown node, and otherwise a new map, so the node's own
     * properties object is never modified.
     */
    Map<Object, Object> query(String nodeId, String ignore, FulfillDeepProcessContext fulfillContext)
    {
        // StringUtils.equals treats two nulls as equal, so when ignore is absent only a null
        // nodeId matches it.
        if (StringUtils.equals(nodeId, ignore))
        {
            return null;
        }

        NodeInstance node = fulfillContext.getNodeInstance(nodeId);
        if (node == null)
        {
            return null;
        }

        Map<Object, Object> mergedProps = new HashMap<>();

        // Properties that aren't a Map, such as null or a list, are skipped, so such a node
        // contributes only its children.
        if (node.getProperties() instanceof Map)
        {
            mergedProps.putAll(CastUtil.castMap(node.getProperties()));
        }

        // 叶子结点，返回；
        if (node.getChildren() == null)
        {
            return mergedProps;
        }

        for (Map.Entry<String, ChildrenIndexSameDna> sameDna : node.getChildren().entrySet())
        {
            // 单子结点；
            if (sameDna.getValue().isSingleton())
            {
                // A child key equal to one of the node's property names overwrites that property
                // in the merged map.
                Object childProps = query(sameDna.getValue().getSingleNode(), ignore, fulfillContext);
                if (childProps != null)
                {
                    // An ignored or missing single child leaves no key at all, rather than a key
                    // mapped to null.
                    mergedProps.put(sameDna.getKey(), childProps);
                }

                continue;
            }

            // 多子结点；
            List<Map<Object, Object>> childrenProps = Lists.newArrayListWithCapacity(sameDna.getValue().getMultiNodes().size());
            for (ChildIndex index : sameDna.getValue().getMultiNodes())
            {
                // Null results are kept, so the list has one slot per child: three children with
                // the second ignored give [map, null, map].
                childrenProps.add(query(index.getNumber(), ignore, fulfillContext));
            }

            mergedProps.put(sameDna.getKey(), childrenProps);
        }

        return mergedProps;
    }
}
