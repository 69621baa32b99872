package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.EntityType;

import java.util.Collections;
import java.util.Map;

/**
 * Fields shared by the parsed node, capability and relationship types: the package that defines
 * the type, its name, description, the name of the type it derives from, and its metadata (an
 * empty map for a type without metadata).
 */
public abstract class EntityTypeImpl implements EntityType {

    private String packageName;
    private String name;
    private String description;
    private String derivedFrom;
    private Map<String, String> metadata;

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getDerivedFrom() {
        return derivedFrom;
    }

    @Override
    public Map<String, String> getMetadata() {
        return metadata == null ? Collections.emptyMap() : metadata;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDerivedFrom(String derivedFrom) {
        this.derivedFrom = derivedFrom;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }
}
