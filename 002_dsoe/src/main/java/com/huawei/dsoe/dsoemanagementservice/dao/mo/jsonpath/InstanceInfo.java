/*
 * Collects the index data for one instance: service vertices, normal indexes, special indexes,
 * list-with-sort indexes and resource mappings. Normal and special indexes are sorted into uuid,
 * int or str lists by their IsIndexed byte code. Special and list-with-sort fields are kept in a
 * SpecialIndexMO as a field list and a value list at matching positions. For list-with-sort, a
 * repeated field keeps the larger of its values. Each collection is created once, and the getters
 * return it directly, so callers read and change the same instances.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

/**
 * 实例相关查询信息.
 *
 */
public class InstanceInfo {
    /**
     * Unlike the other lists, vertices are not checked for duplicates; only null is skipped.
     */
    private final List<ServiceVertex> serviceVertexList = Lists.newArrayList();

    private final List<IndexMO> serviceIndexUuidList = Lists.newArrayList();

    private final List<IndexMO> serviceIndexIntList = Lists.newArrayList();

    private final List<IndexMO> serviceIndexStrList = Lists.newArrayList();

    private final SpecialIndexMO specialIndexMO = new SpecialIndexMO();

    private final SpecialIndexMO listWithSortMO = new SpecialIndexMO();

    private final List<ResourceMappingMO> resourceMappingList = Lists.newArrayList();

    public void addServiceVertex(ServiceVertex serviceVertex) {
        if (Objects.nonNull(serviceVertex)) {
            this.serviceVertexList.add(serviceVertex);
        }
    }

    public void addResourceMapping(ResourceMappingMO resourceMappingMO) {
        // Null is skipped, and a mapping that equals one already stored is dropped, so each
        // mapping appears once.
        if (Objects.nonNull(resourceMappingMO) && !resourceMappingList.contains(resourceMappingMO)) {
            resourceMappingList.add(resourceMappingMO);
        }
    }

    private void addServiceIndexUuid(IndexMO uuidIndexMO) {
        if (Objects.nonNull(uuidIndexMO) && !getServiceIndexUuidList().contains(uuidIndexMO)) {
            serviceIndexUuidList.add(uuidIndexMO);
        }
    }

    private void addServiceIndexInt(IndexMO intIndexMO) {
        if (Objects.nonNull(intIndexMO) && !serviceIndexIntList.contains(intIndexMO)) {
            serviceIndexIntList.add(intIndexMO);
        }
    }

    private void addServiceIndexStr(IndexMO strIndexMO) {
        if (Objects.nonNull(strIndexMO) && !serviceIndexStrList.contains(strIndexMO)) {
            serviceIndexStrList.add(strIndexMO);
        }
    }

    /**
     * The field and its value are appended together, so position i of the value list belongs to
     * position i of the field list. A field that is already present keeps its first value and
     * later values are ignored. The value may be null.
     */
    public void addSpecialIndex(SpecialIndexField indexField, Object value, boolean isListWithSort) {
        if (!isListWithSort) {
            if (!specialIndexMO.getFieldList().contains(indexField)) {
                specialIndexMO.getFieldList().add(indexField);
                specialIndexMO.getValueList().add(value);
            }
        } else {
            addListWithSortIndex(indexField, value);
        }
    }

    /**
     * No duplicate check is made here, unlike addNormalIndex. Any byte other than the int or uuid
     * code goes to the str list, including NOTINDEXED (0) and the three str codes.
     */
    public void addSpecialIndexJsonPath(IndexMO serviceIndex, byte indexTypeValue) {
        if (serviceIndex == null) {
            return;
        }
        if (IsIndexed.INDEXINT.getValue() == indexTypeValue) {
            specialIndexMO.getIndexIntList().add(serviceIndex);
        } else if (IsIndexed.INDEXUUID.getValue() == indexTypeValue) {
            specialIndexMO.getIndexUuidList().add(serviceIndex);
        } else {
            specialIndexMO.getIndexStrList().add(serviceIndex);
        }
    }

    private void addListWithSortIndex(SpecialIndexField indexField, Object value) {
        // Linear search for the field's position, where -1 means the field is not yet present.
        int foundIndex = -1;
        for (int index = 0; index < listWithSortMO.getFieldList().size(); index++) {
            if (indexField.equals(listWithSortMO.getFieldList().get(index))) {
                foundIndex = index;
                break;
            }
        }
        if (foundIndex == -1) {
            listWithSortMO.getFieldList().add(indexField);
            listWithSortMO.getValueList().add(value);
        } else if (Objects.nonNull(value)) {
            Object curValue = listWithSortMO.getValueList().get(foundIndex);
            if (Objects.isNull(curValue)) {
                listWithSortMO.getValueList().set(foundIndex, value);
            } else {
                // Example: an int field stores 5 and 8 arrives, so maxValue returns 8 and 8
                // replaces 5. If 3 arrives later, 8 stays.
                Object chooseValue = maxValue(indexField.getIndexType(), value, curValue);
                listWithSortMO.getValueList().set(foundIndex, chooseValue);
            }
        }
    }

    /**
     * For the int type, values are compared as Integer. Every other type is compared as String in
     * lexicographic order, so "9" beats "10". A value of a different runtime class throws
     * ClassCastException.
     */
    private Object maxValue(IsIndexed indexType, Object value, Object curValue) {
        if (IsIndexed.INDEXINT.getValue() == indexType.getValue()) {
            return (Integer) value > (Integer) curValue ? value : curValue;
        } else {
            return ((String) value).compareTo((String) curValue) > 0 ? value : curValue;
        }
    }

    /**
     * Routes by type byte in the same way as addSpecialIndexJsonPath, but null and duplicate
     * indexes are dropped by the private add methods.
     */
    public void addNormalIndex(IndexMO serviceIndex, byte isIndexed) {
        if (IsIndexed.INDEXINT.getValue() == isIndexed) {
            addServiceIndexInt(serviceIndex);
        } else if (IsIndexed.INDEXUUID.getValue() == isIndexed) {
            addServiceIndexUuid(serviceIndex);
        } else {
            addServiceIndexStr(serviceIndex);
        }
    }

    public List<ServiceVertex> getServiceVertexList() {
        return serviceVertexList;
    }

    public List<IndexMO> getServiceIndexUuidList() {
        return serviceIndexUuidList;
    }

    public List<IndexMO> getServiceIndexIntList() {
        return serviceIndexIntList;
    }

    public List<IndexMO> getServiceIndexStrList() {
        return serviceIndexStrList;
    }

    public SpecialIndexMO getSpecialIndexMO() {
        return specialIndexMO;
    }

    public SpecialIndexMO getListWithSortMO() {
        return listWithSortMO;
    }

    public List<ResourceMappingMO> getResourceMappingList() {
        return resourceMappingList;
    }
}
