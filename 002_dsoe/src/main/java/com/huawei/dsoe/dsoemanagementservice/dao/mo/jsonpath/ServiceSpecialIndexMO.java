/*
 * Extends the special index holder with service attributes: a root id, a name, an implementation
 * id and two state values kept as single bytes. The inherited field, value and typed index lists
 * work as in the parent.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

public class ServiceSpecialIndexMO extends SpecialIndexMO {
    private String rootId;
    private String name;
    private String implId;
    /**
     * Defaults to 0 until set, because it is a primitive byte.
     */
    private byte intentProvisonState;
    private byte provisonState;

    public ServiceSpecialIndexMO(){
    }

    /**
     * Takes over the base object's field and value lists by reference through the parent copy
     * constructor. The service fields here stay null or zero, and the typed index lists start
     * empty rather than being copied.
     */
    public ServiceSpecialIndexMO(SpecialIndexMO base) {
        super(base);
    }

    public String getRootId() {
        return rootId;
    }

    public String getName() {
        return name;
    }

    public String getImplId() {
        return implId;
    }

    public byte getIntentProvisonState() {
        return intentProvisonState;
    }

    public byte getProvisonState() {
        return provisonState;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImplId(String implId) {
        this.implId = implId;
    }

    public void setIntentProvisonState(byte intentProvisonState) {
        this.intentProvisonState = intentProvisonState;
    }

    public void setProvisonState(byte provisonState) {
        this.provisonState = provisonState;
    }
}
