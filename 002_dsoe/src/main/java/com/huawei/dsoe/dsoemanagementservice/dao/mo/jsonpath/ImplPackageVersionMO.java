/*
 * Serializable pair of an instance id and its package-version map, built only through the
 * two-argument constructor.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import java.io.Serializable;
import java.util.Map;

public class ImplPackageVersionMO implements Serializable {
    /**
     * Fixed so that serialized copies still load after compatible edits to the class.
     */
    private static final long serialVersionUID = 6737315357293756214L;

    private String id;

    private Map<String, String> packageVersionMap;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ImplPackageVersionMO(String id, Map<String, String> packageVersionMap) {
        this.id = id;
        // Keeps the caller's map reference, so later changes to that map show through this object.
        this.packageVersionMap = packageVersionMap;
    }

    public Map<String, String> getPackageVersionMap() {
        return packageVersionMap;
    }

    public void setPackageVersionMap(Map<String, String> packageVersionMap) {
        this.packageVersionMap = packageVersionMap;
    }
}
