package com.huawei.dsoe.ruleengine.rule;

/**
 * Per-run copy of an OperationDef's shared fields, made by instantiate, so later changes to the
 * def do not reach it.
 */
public class Operation {
    private String type;

    private String runner;

    /**
     * Both flags are false unless set.
     */
    private boolean reentrant;

    private boolean exclusive;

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
