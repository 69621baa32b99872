package com.huawei.dsoe.extmodel;

/**
 * A service as the data API (ApiDataContext, DSOEDataParser, DSOEDataEditor) sees it: its id, the
 * id of its implementation, the id of its root service, and its properties and attributes as plain
 * JSON objects (maps, lists and values), which the data API reads and edits by JSON path.
 */
public class ServiceDetailInfo {
    private String id;

    private String implId;

    private String rootServiceId;

    private Object properties;

    private Object attributes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImplId() {
        return implId;
    }

    public void setImplId(String implId) {
        this.implId = implId;
    }

    public String getRootServiceId() {
        return rootServiceId;
    }

    public void setRootServiceId(String rootServiceId) {
        this.rootServiceId = rootServiceId;
    }

    public Object getProperties() {
        return properties;
    }

    public void setProperties(Object properties) {
        this.properties = properties;
    }

    public Object getAttributes() {
        return attributes;
    }

    public void setAttributes(Object attributes) {
        this.attributes = attributes;
    }
}
