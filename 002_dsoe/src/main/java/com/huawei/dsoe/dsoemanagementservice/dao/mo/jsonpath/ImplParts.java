/*
 * Gathers the storage objects for one instance: the basic data, the fulfillment nodes and their
 * relations, index entries split into uuid, int and str64 lists, special index entries grouped by
 * table name, and resource mappings. Callers fill the final collections through the add methods,
 * which skip null or empty lists, and read them through getters that return the live collections
 * rather than copies. The node list and relations map start empty, and their setters can replace
 * them whole.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * 实例部件，是实例相关的MO
 */
public class ImplParts
{
    private final List<IndexMO> implFulfillNodeIndexUuidList = Lists.newArrayList();

    private final List<IndexMO> implFulfillNodeIndexIntList = Lists.newArrayList();

    private final List<IndexMO> implFulfillNodeIndexStrList = Lists.newArrayList();

    private final Map<String, List<ImplSpecialIndexMO>> implSpecialIndexMoMap = Maps.newHashMap();

    private final List<ResourceMappingMO> resourceMappingList = Lists.newArrayList();

    private ImplBasic implBasic;

    private List<ImplNode> implFulfillNodeList = Lists.newArrayList();

    private Map<String, String> implFulfillNodeRelations = Maps.newHashMap();

    public ImplParts()
    {

    }

    /**
     * 添加新的uuid实例索引实例
     * @param serviceIndexUuidList uuid索引实例列表
     */
    public void addImplFulfillNodeIndexUuid(List<IndexMO> serviceIndexUuidList)
    {
        // CollectionUtils.isNotEmpty is false for both null and an empty list, so either input is
        // ignored instead of failing in addAll.
        if (CollectionUtils.isNotEmpty(serviceIndexUuidList))
        {
            this.implFulfillNodeIndexUuidList.addAll(serviceIndexUuidList);
        }
    }

    /**
     * 添加新的int实例索引实例
     * @param serviceIndexIntList int索引实例列表
     */
    public void addImplFulfillNodeIndexInt(List<IndexMO> serviceIndexIntList)
    {
        // Same null and empty handling as the uuid list.
        if (CollectionUtils.isNotEmpty(serviceIndexIntList))
        {
            this.implFulfillNodeIndexIntList.addAll(serviceIndexIntList);
        }
    }

    /**
     * 添加新的str64实例索引实例
     * @param serviceIndexStrList str64索引实例列表
     */
    public void addImplFulfillNodeIndexStr64(List<IndexMO> serviceIndexStrList)
    {
        // Same null and empty handling as the uuid list.
        if (CollectionUtils.isNotEmpty(serviceIndexStrList))
        {
            this.implFulfillNodeIndexStrList.addAll(serviceIndexStrList);
        }
    }

    /**
     * 添加新的实例特殊索引值对象
     * @param tableName   特殊索引对应的表名
     * @param specialIndexMO  特殊索引值对象
     */
    public void addImplSpecialIndex(String tableName, ImplSpecialIndexMO specialIndexMO)
    {
        // Creates the list for a table name on first use, so entries for one table build up in the
        // order they were added; in this HashMap a null table name is just another key.
        if (!this.implSpecialIndexMoMap.containsKey(tableName))
        {
            this.implSpecialIndexMoMap.put(tableName, Lists.newArrayList());
        }
        this.implSpecialIndexMoMap.get(tableName).add(specialIndexMO);
    }

    /**
     * 添加资源映射，已存在的不重复添加
     * @param resourceMappingMOList 资源映射实例列表
     */
    public void addImplFulfillNodeResourceMapping(List<ResourceMappingMO> resourceMappingMOList)
    {
        if (CollectionUtils.isNotEmpty(resourceMappingMOList))
        {
            // List.contains decides duplicates through ResourceMappingMO.equals, and the
            // sequential stream filters and adds one element at a time, so a repeat within the
            // incoming list is also dropped. Each contains is a linear scan, so adding n items to
            // m existing ones costs about n times m comparisons.
            resourceMappingMOList.stream().filter(res -> !this.resourceMappingList.contains(res))
                    .forEach(this.resourceMappingList::add);
        }
    }
    public List<IndexMO> getImplFulfillNodeIndexUuidList()
    {
        // Returns the internal list itself, so changes the caller makes alter this object.
        return implFulfillNodeIndexUuidList;
    }
    public List<IndexMO> getImplFulfillNodeIndexIntList()
    {
        return implFulfillNodeIndexIntList;
    }
    public List<IndexMO> getImplFulfillNodeIndexStrList()
    {
        return implFulfillNodeIndexStrList;
    }
    public Map<String, List<ImplSpecialIndexMO>> getImplSpecialIndexMoMap()
    {
        return implSpecialIndexMoMap;
    }
    public List<ResourceMappingMO> getResourceMappingList()
    {
        return resourceMappingList;
    }

    public ImplBasic getImplBasic() {
        return implBasic;
    }

    public List<ImplNode> getImplFulfillNodeList() {
        return implFulfillNodeList;
    }

    public Map<String, String> getImplFulfillNodeRelations() {
        return implFulfillNodeRelations;
    }

    public void setImplBasic(ImplBasic implBasic) {
        this.implBasic = implBasic;
    }

    public void setImplFulfillNodeList(List<ImplNode> implFulfillNodeList) {
        this.implFulfillNodeList = implFulfillNodeList;
    }

    public void setImplFulfillNodeRelations(Map<String, String> implFulfillNodeRelations) {
        this.implFulfillNodeRelations = implFulfillNodeRelations;
    }
}
