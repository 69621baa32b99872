/*
 * Generic event carrying a package name, a type name and a free-form property map; unknown JSON
 * fields are skipped instead of failing.
 */
package com.huawei.dsoe.eca.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RootEvent {
    private String pkgName;

    private String typeName;

    /**
     * Starts as an empty HashMap, so getProperties is non-null unless setProperties is given null.
     * The setter keeps the caller's map reference.
     */
    private Map<String, Object> properties = new HashMap<>();

    @JsonIgnore
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    @JsonIgnore
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @JsonIgnore
    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getTypeName() {
        return typeName;
    }

    public Map<String, Object> getProperties() {

        return properties;
    }

}
