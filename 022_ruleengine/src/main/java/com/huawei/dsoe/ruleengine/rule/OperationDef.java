package com.huawei.dsoe.ruleengine.rule;

/**
 * Definition side of Operation. Subclasses add transport details and override instantiate with a
 * narrower return type.
 */
public class OperationDef {
    private String type;

    private String runner;

    private boolean reentrant;

    private boolean exclusive;

    /**
     * <p>instantiate.</p>
     *
     * @param inputs a {@link java.lang.Object} object.
     * @return a {@link Operation} object.
     */
    public Operation instantiate(Object inputs) {
        // The base version ignores inputs and copies only the four shared fields into a new
        // Operation on every call.
        Operation ins = new Operation();
        ins.setType(this.type);
        ins.setRunner(this.runner);
        ins.setReentrant(this.reentrant);
        ins.setExclusive(this.exclusive);

        return ins;
    }

    /**
     * <p>Getter for the field <code>type</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getType() {
        return type;
    }

    /**
     * <p>Getter for the field <code>runner</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getRunner() {
        return runner;
    }

    /**
     * <p>isReentrant.</p>
     *
     * @return a boolean.
     */
    public boolean isReentrant() {
        return reentrant;
    }

    /**
     * <p>isExclusive.</p>
     *
     * @return a boolean.
     */
    public boolean isExclusive() {
        return exclusive;
    }

    /**
     * <p>Setter for the field <code>type</code>.</p>
     *
     * @param type a {@link java.lang.String} object.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * <p>Setter for the field <code>runner</code>.</p>
     *
     * @param runner a {@link java.lang.String} object.
     */
    public void setRunner(String runner) {
        this.runner = runner;
    }

    /**
     * <p>Setter for the field <code>reentrant</code>.</p>
     *
     * @param reentrant a boolean.
     */
    public void setReentrant(boolean reentrant) {
        this.reentrant = reentrant;
    }

    /**
     * <p>Setter for the field <code>exclusive</code>.</p>
     *
     * @param exclusive a boolean.
     */
    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }
}
