package com.huawei.dsoe.ruleengine.rule;

/**
 * One action in a template, pointing at its ActionDef, with untyped inputs and extension data.
 */
public class ActionTpl {
    private String name;

    /**
     * Holds the definition object itself rather than a pkg and name key, so it is null until set.
     */
    private ActionDef def;

    /**
     * Any value is accepted here. A reader must check whether it is a map, list or scalar before
     * use.
     */
    private Object inputs;

    private String alias;

    private Object extendDesc;

    /**
     * <p>Getter for the field <code>name</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getName() {
        return name;
    }

    /**
     * <p>Getter for the field <code>def</code>.</p>
     *
     * @return a {@link com.huawei.dsoe.ruleengine.rule.ActionDef} object.
     */
    public ActionDef getDef() {
        return def;
    }

    /**
     * <p>Getter for the field <code>inputs</code>.</p>
     *
     * @return a {@link java.lang.Object} object.
     */
    public Object getInputs() {
        return inputs;
    }

    /**
     * <p>Getter for the field <code>alias</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getAlias() {
        return alias;
    }

    /**
     * <p>Getter for the field <code>extendDesc</code>.</p>
     *
     * @return a {@link java.lang.Object} object.
     */
    public Object getExtendDesc() {
        return extendDesc;
    }

    /**
     * <p>Setter for the field <code>name</code>.</p>
     *
     * @param name a {@link java.lang.String} object.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * <p>Setter for the field <code>def</code>.</p>
     *
     * @param def a {@link com.huawei.dsoe.ruleengine.rule.ActionDef} object.
     */
    public void setDef(ActionDef def) {
        this.def = def;
    }

    /**
     * <p>Setter for the field <code>inputs</code>.</p>
     *
     * @param inputs a {@link java.lang.Object} object.
     */
    public void setInputs(Object inputs) {
        this.inputs = inputs;
    }

    /**
     * <p>Setter for the field <code>alias</code>.</p>
     *
     * @param alias a {@link java.lang.String} object.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * <p>Setter for the field <code>extendDesc</code>.</p>
     *
     * @param extendDesc a {@link java.lang.Object} object.
     */
    public void setExtendDesc(Object extendDesc) {
        this.extendDesc = extendDesc;
    }

}
