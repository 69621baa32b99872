/*
 * Merges a source tree of maps and lists into a destination tree in place, guided by a SchemaNode,
 * and returns text lines describing changed map values. mergeMapConditional is both the entry
 * point and the recursion point. It filters out skipped cases, resolves custom types through
 * BaseMapMergeHelper, then hands maps to handleMap and lists to handleList. Both of those call
 * back into it for nested containers, passing the child schema. Only values present in the source
 * can change the destination, and nothing is ever removed from it.
 */
package com.huawei.dsoe.util;

import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按元数据递归合并 Map/List 数据的基类
 * 
 */
public abstract class BaseMapMerge
{
    public static final Logger LOGGER = LoggerFactory.getLogger(BaseMapMerge.class);

    static boolean isUniqueArray(List<Object> dst, SchemaNode schema)
    {
        return SchemaListUtil.isUniqueList(dst, schema);
    }

    static boolean isUniqueArrayDest(List<Object> dst, SchemaNode schema)
    {
        // An empty or null destination counts as unique, so a keyed source list can still take the
        // keyed branch in handleList.
        return CollectionUtils.isEmpty(dst) || isUniqueArray(dst, schema);
    }
    
    abstract int getHashCode();

    /**
     * 递归找出元数据以及类型数据中的差异，并合并。
     * 
     * @param dst
     *            目标对象
     * @param src
     *            源对象
     * @param schema
     *            源对象对应的元数据或类型
     * @param modelLoader
     *            类型加载器，元数据schema类型为元数据名称
     * @param currentPath
     *            位置描述
     * @return 合并产生的内容
     * @throws ExceptionWithJsonPath
     *             目标对象为空
     */
    @SuppressWarnings("unchecked")
    static List<String> mergeMapConditional(Object dst, Object src, SchemaNode schema, MetaModelLoader modelLoader,
            String currentPath) throws ExceptionWithJsonPath
    {
        // The order of checks matters. A volatile schema or an empty json-typed source returns no
        // changes before the null-destination check is reached, so those cases never throw.
        if ((null != schema) && schema.isVolatile())
        {
            LOGGER.warn("volatile is true");
            return new ArrayList<>();
        } else if (handleJsonType(src, schema))
        {
            return new ArrayList<>();
        } else if (null == dst)
        {
            throw new ExceptionWithJsonPath("error, dest map is null");
        }

        // From here on the schema may be null if a custom type could not be loaded; nested calls
        // then run without property or entry schemas.
        schema = BaseMapMergeHelper.handleTypeSchema(schema, modelLoader);

        if (src instanceof Map)
        {
            return handleMap(dst, src, schema, modelLoader, currentPath);
        } else if (src instanceof List)
        {
            return handleList(dst, src, schema, modelLoader, currentPath);
        } else
        {
            // Scalar sources are not merged at this level; scalar values are replaced inside
            // handleMap instead.
            return new ArrayList<>();
        }

    }

    /**
     * 合并Map结构
     */
    private static List<String> handleMap(Object dst, Object src, SchemaNode schema, MetaModelLoader modelLoader,
            String currentPath) throws ExceptionWithJsonPath
    {
        if (!(dst instanceof Map))
        {
            // A map merged onto a non-map value is skipped, leaving the destination unchanged.
            LOGGER.warn("data type mismatch, can not merge ,path:{}", currentPath);
            return new ArrayList<>();
        }

        List<String> mapRet = new ArrayList<>();
        Map<String, Object> dstMap = CastUtil.castMap(dst, String.class, Object.class);
        Map<String, Object> srcMap = CastUtil.castMap(src, String.class, Object.class);

        for (Map.Entry<String, Object> entry : srcMap.entrySet())
        {
            // 空值忽略合并
            if ((null == entry.getValue()))
            {
                continue;
            }

            Object dstValue = dstMap.get(entry.getKey());

            // 这里赋值需要判断entry的类型修改schema
            SchemaNode accord = BaseMapMergeHelper.getActualSchema(schema, entry);

            // 目标没有的复制该节点
            if (null != dstValue)
            {
                // 如果是map或者list需要遍历
                if ((entry.getValue() instanceof Map) || (entry.getValue() instanceof List))
                {
                    // Containers are merged in place into the existing destination value rather
                    // than replacing it. If the destination value here is a scalar, the call ends
                    // in the mismatch warning.
                    mapRet.addAll(mergeMapConditional(dstValue, entry.getValue(), accord, modelLoader,
                            currentPath + "." + entry.getKey()));
                } else
                {
                    if (!dstValue.equals(entry.getValue()))
                    {
                        dstMap.put(entry.getKey(), entry.getValue());
                        // Example: dst {a:1} merged with src {a:2, b:3} under path root gives dst
                        // {a:2, b:3} and records root.a : 1 2 and root.b : null 3.
                        mapRet.add(currentPath + "." + entry.getKey() + " : " + dstValue + " " + entry.getValue());
                    }
                }
            } else
            {
                // A missing key takes the source value by reference, including whole subtrees,
                // without any recursion.
                dstMap.put(entry.getKey(), entry.getValue());
                mapRet.add(currentPath + "." + entry.getKey() + " : null " + entry.getValue());
            }
        }
        return mapRet;
    }

    /**
     * 合并List结构
     */
    private static List<String> handleList(Object dst, Object src, SchemaNode schema, MetaModelLoader modelLoader,
            String currentPath) throws ExceptionWithJsonPath
    {
        // list数据类型不匹配
        if (!(dst instanceof List))
        {
            LOGGER.warn("list data type mismatch, can not merge ,path:{}", currentPath);
            return new ArrayList<>();
        }

        List<String> retList = new ArrayList<>();
        List<Object> dstList = CastUtil.castList(dst);
        List<Object> srcList = CastUtil.castList(src);
        SchemaNode accord = BaseMapMergeHelper.getActualSchema(schema);

        // Keyed branch: each source item is matched to destination items by its SchemaListUtil key
        // and merged into every match. A source item with no match is not added, and an empty
        // destination stays empty.
        if (isUniqueArrayDest(dstList, schema) && isUniqueArray(srcList, schema))
        {
            for (Object entry : srcList)
            {
                Map<Object, Object> entryObj = CastUtil.castMap(entry);
                int index = 0;
                List<Object> key = SchemaListUtil.getListItemKey(entryObj, schema);
                for (Object dstEntry : dstList)
                {
                    Map<Object, Object> dstentryObj = CastUtil.castMap(dstEntry);
                    List<Object> dstKey = SchemaListUtil.getListItemKey(dstentryObj, schema);
                    // 唯一列表只用匹配到实体即可，不用添加
                    if ((!SchemaListUtil.isEmpty(dstKey) && dstKey.equals(key)))
                    {
                        // 如果是map或者list需要遍历
                        retList.addAll(mergeMapConditional(dstentryObj, entryObj, accord, modelLoader,
                                currentPath + "[" + index + "]"));
                    }
                    // index tracks the destination position, so the recorded path names the
                    // destination item.
                    index++;
                }
            }
        } else
        {
            // 非唯一列表只用匹配到相同类型即可，超出部分加入列表。
            int index = 0;
            // Positional branch: items pair by index, and items of different kinds at the same
            // position are left alone. Surplus source items are appended without a change record;
            // for example, dst [m1] with src [m2, m3] merges m2 into m1 and appends m3.
            for (Object entry : srcList)
            {
                if (index >= dstList.size())
                {
                    dstList.add(entry);
                } else
                {
                    Object dstEntry = dstList.get(index);
                    if (BaseMapMergeHelper.sameType(entry, dstEntry))
                    {
                        retList.addAll(mergeMapConditional(dstEntry, entry, accord, modelLoader,
                                currentPath + "[" + index + "]"));
                    }
                }
                index++;
            }
        }

        return retList;
    }
    
    private static boolean handleJsonType(Object src, SchemaNode schema)
    {
        // src的json类型特殊处理，空对象不合并，其他对象直接合并
        boolean jsonType = (null != schema) && schema.getType().equals("json");
        if (jsonType && (src instanceof List))
        {
            // Only an empty json list or map is skipped; a non-empty one goes through the normal
            // merge.
            return CastUtil.castList(src).isEmpty();
        } else if (jsonType && (src instanceof Map))
        {
            return CastUtil.castMap(src).isEmpty();
        } else
        {
            return false;
        }

    }
}
