/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.model.base.NVString, written from its
 * callers in this project. A name/value pair of strings.
 */
package com.huawei.netmatrix.unicbb.model.base;

public class NVString {
    private String name;

    private String value;

    public NVString() {
    }

    public NVString(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
