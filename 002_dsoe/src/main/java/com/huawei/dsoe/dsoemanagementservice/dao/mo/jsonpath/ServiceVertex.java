/*
 * Represents one service vertex, identified by root id, implementation id, JSON path id and vertex
 * id, with a value type and a byte payload of properties. Lombok's @Data generates the plain
 * accessors. The hand-written properties accessors copy the array in both directions.
 * @EqualsAndHashCode covers all six fields, comparing properties by content. toString and
 * toListString leave out implId and properties.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import java.util.Arrays;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.collections.CollectionUtils;

/**
 * Description  : 服务顶点对象
 */
@Data
@EqualsAndHashCode
public class ServiceVertex {
    private String rootId;
    private String implId;
    private String jsonPathId;

    /**
     * Returns a copy, and an empty array instead of null when nothing is stored, so callers can
     * read length directly.
     */
    public byte[] getProperties() {
        if (properties != null) {
            return properties.clone();
        }

        return new byte[0];
    }

    /**
     * Copies the input so the caller's later edits don't reach this object; null is stored as
     * null.
     */
    public void setProperties(final byte[] properties) {
        if (properties != null) {
            this.properties = properties.clone();
        } else {
            this.properties = null;
        }
    }

    private String vertexId;
    private String valueType;
    private byte[] properties;

    /**
     * Appends each vertex's toString followed by ';', so two vertices give "a;b;" with a trailing
     * separator; a null or empty list gives "".
     */
    public static String toListString(final List<ServiceVertex> serviceVertexList) {
        if (CollectionUtils.isEmpty(serviceVertexList)) {
            return "";
        }

        final StringBuilder sb = new StringBuilder();
        serviceVertexList.forEach(serviceVertex -> {
            sb.append(serviceVertex.toString()).append(';');
        });

        return sb.toString();
    }

    @Override
    public String toString() {
        return "rootId:" + rootId + ',' + "jsonPathId:" + jsonPathId + ',' + "vertexId:" + vertexId + ',' + "valueType:" + valueType;
    }
}
