package com.huawei.dsoe.metamodel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One node of a TOSCA schema (a property, input or attribute definition, or a data type). The type
 * is either an internal type or the name of a data type defined in the package packageName, which
 * a MetaModelLoader resolves. "object" nodes hold their children in properties; "list" and "map"
 * nodes describe their entries with entrySchema. The flags are stored as read from the template, so
 * an absent flag stays null and reads as false.
 */
public class SchemaNode {
    /**
     * Built-in type names: the ones SchemaValidator checks itself. Any other type is a data type
     * reference.
     */
    private static final Set<String> INTERNAL_TYPES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "empty", "string", "integer", "float", "boolean", "timestamp", "map", "list", "object", "json")));

    private String packageName;
    private String type;
    private String description;
    private Boolean required;
    private Object defaultValue;
    private Constraints constraints;
    private SchemaNode entrySchema;
    private List<String> key;
    private Map<String, SchemaNode> properties;
    private Boolean fulfillIgnore;
    private Boolean volatileFlag;
    private String syncPolicy;

    /**
     * Whether type names a built-in type rather than a data type to be loaded.
     *
     * @param type type name, may be null
     * @return true for a built-in type name
     */
    public static boolean isInternalType(String type) {
        return type != null && INTERNAL_TYPES.contains(type);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRequired() {
        return Boolean.TRUE.equals(required);
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    /**
     * The default as parsed: raw data, or data holding Function objects when the template's
     * functions were parsed.
     */
    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Constraints getConstraints() {
        return constraints;
    }

    public void setConstraints(Constraints constraints) {
        this.constraints = constraints;
    }

    public SchemaNode getEntrySchema() {
        return entrySchema;
    }

    public void setEntrySchema(SchemaNode entrySchema) {
        this.entrySchema = entrySchema;
    }

    /**
     * Names of the entry fields that identify an entry of a list or map.
     */
    public List<String> getKey() {
        return key;
    }

    public void setKey(List<String> key) {
        this.key = key;
    }

    public Map<String, SchemaNode> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, SchemaNode> properties) {
        this.properties = properties;
    }

    public boolean isFulfillIgnore() {
        return Boolean.TRUE.equals(fulfillIgnore);
    }

    public void setFulfillIgnore(Boolean fulfillIgnore) {
        this.fulfillIgnore = fulfillIgnore;
    }

    public boolean isVolatile() {
        return Boolean.TRUE.equals(volatileFlag);
    }

    public void setVolatile(Boolean volatileFlag) {
        this.volatileFlag = volatileFlag;
    }

    public String getSyncPolicy() {
        return syncPolicy;
    }

    public void setSyncPolicy(String syncPolicy) {
        this.syncPolicy = syncPolicy;
    }
}
