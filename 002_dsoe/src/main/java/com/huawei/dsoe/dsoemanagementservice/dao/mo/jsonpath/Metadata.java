/*
 * Holds thirteen optional string settings for an instance's attributes. They cover serialization,
 * the int, uuid, str64, str255, str and boolean index kinds, special and fast-statistics special
 * indexes, L2 indexes from intent, list-with-sort indexes, resource mapping and the service name
 * location. The class stores these strings as given and never parses or checks them. isBlank
 * reports whether none of the thirteen settings has any content.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import org.apache.commons.lang3.StringUtils;

/**
 * 记录属性相关的配置，可以适用于不同类型的实例.
 *
 */
public class Metadata {


    /**
     * Like every field here, this is a raw string with no format imposed by this class.
     */
    private String serialize;

    private String indexInt;

    private String indexUuid;

    private String indexStr64;

    private String indexStr255;

    private String indexStr;

    private String indexBoolean;

    private String specialIndex;

    private String fastStatisticsSpecialIndex;

    private String indexL2FromIntent;

    private String indexListWithSort;

    private String resourceMapping;

    private String serviceNameLocation;

    /**
     * 是否为空.
     */
    public boolean isBlank() {
        // StringUtils.isAllBlank is true only when every argument is null, empty or whitespace.
        // For example, if all fields are null except indexInt = " ", the result is true; if
        // indexInt = "a", it is false. A new field must be added to this call, or isBlank will
        // ignore it.
        return StringUtils.isAllBlank(serialize, indexInt, indexUuid, indexStr64, indexStr255, indexStr, indexBoolean,
                specialIndex, fastStatisticsSpecialIndex, indexL2FromIntent, indexListWithSort, resourceMapping,
                serviceNameLocation);
    }

    public String getSerialize() {
        return serialize;
    }

    public String getIndexInt() {
        return indexInt;
    }

    public String getIndexUuid() {
        return indexUuid;
    }

    public String getIndexStr64() {
        return indexStr64;
    }

    public String getIndexStr255() {
        return indexStr255;
    }

    public String getIndexStr() {
        return indexStr;
    }

    public String getIndexBoolean() {
        return indexBoolean;
    }

    public String getSpecialIndex() {
        return specialIndex;
    }

    public String getFastStatisticsSpecialIndex() {
        return fastStatisticsSpecialIndex;
    }

    public String getIndexL2FromIntent() {
        return indexL2FromIntent;
    }

    public String getIndexListWithSort() {
        return indexListWithSort;
    }

    public String getResourceMapping() {
        return resourceMapping;
    }

    public String getServiceNameLocation() {
        return serviceNameLocation;
    }

    public void setSerialize(String serialize) {
        this.serialize = serialize;
    }

    public void setIndexInt(String indexInt) {
        this.indexInt = indexInt;
    }

    public void setIndexUuid(String indexUuid) {
        this.indexUuid = indexUuid;
    }

    public void setIndexStr64(String indexStr64) {
        this.indexStr64 = indexStr64;
    }

    public void setIndexStr255(String indexStr255) {
        this.indexStr255 = indexStr255;
    }

    public void setIndexStr(String indexStr) {
        this.indexStr = indexStr;
    }

    public void setIndexBoolean(String indexBoolean) {
        this.indexBoolean = indexBoolean;
    }

    public void setSpecialIndex(String specialIndex) {
        this.specialIndex = specialIndex;
    }

    public void setFastStatisticsSpecialIndex(String fastStatisticsSpecialIndex) {
        this.fastStatisticsSpecialIndex = fastStatisticsSpecialIndex;
    }

    public void setIndexL2FromIntent(String indexL2FromIntent) {
        this.indexL2FromIntent = indexL2FromIntent;
    }

    public void setIndexListWithSort(String indexListWithSort) {
        this.indexListWithSort = indexListWithSort;
    }

    public void setResourceMapping(String resourceMapping) {
        this.resourceMapping = resourceMapping;
    }

    public void setServiceNameLocation(String serviceNameLocation) {
        this.serviceNameLocation = serviceNameLocation;
    }
}
