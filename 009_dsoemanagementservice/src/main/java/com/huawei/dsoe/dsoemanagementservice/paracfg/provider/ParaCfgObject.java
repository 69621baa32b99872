/*
 * Plain mutable holder for one parameter configuration item. Every String field starts as null and
 * readFlag as false, and each changes only through its setter, so any property the source did not
 * supply reads back as null or false.
 */
package com.huawei.dsoe.dsoemanagementservice.paracfg.provider;

/**
 * One configuration item read from paracfg.json and registered with the parameter configuration
 * service (domain, key, value, description, read-only flag and an optional validator).
 */
public class ParaCfgObject {
    private String domain;

    private String key;

    private String value;

    private String description;

    /**
     * The primitive boolean defaults to false, so an item whose source omits the flag reads as not
     * read-only.
     */
    private boolean readFlag;

    /**
     * Stays null when not set, and this class never checks value against it.
     */
    private String validator;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isReadFlag() {
        return readFlag;
    }

    public void setReadFlag(boolean readFlag) {
        this.readFlag = readFlag;
    }

    public String getValidator() {
        return validator;
    }

    public void setValidator(String validator) {
        this.validator = validator;
    }
}
