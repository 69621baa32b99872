package com.huawei.dsoe.ruleengine.rule;

/**
 * Definition of one action, registered in ExKnowledgeBase under pkg and name; addActionDef drops
 * it if either is null.
 */
public class ActionDef {
    private String pkg;

    /**
     * A later def with the same pkg and name replaces this one in the registry, and only a warning
     * is logged.
     */
    private String name;

    private String description;

    /**
     * The eval, do and undo steps are each an OperationDef. Any of them stays null if never set,
     * and its instantiate builds a fresh Operation on each call.
     */
    private OperationDef operEval;

    private OperationDef operDo;

    /**
     * For an OperationDefHttp, instantiate returns an OperationHttp whose url, query and body are
     * filled from the inputs.
     */
    private OperationDef operUndo;

    /**
     * <p>Getter for the field <code>pkg</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getPkg() {
        return pkg;
    }

    /**
     * <p>Getter for the field <code>name</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getName() {
        return name;
    }

    /**
     * <p>Getter for the field <code>description</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getDescription() {
        return description;
    }

    /**
     * <p>Getter for the field <code>operEval</code>.</p>
     *
     * @return a {@link com.huawei.dsoe.ruleengine.rule.OperationDef} object.
     */
    public OperationDef getOperEval() {
        return operEval;
    }

    /**
     * <p>Getter for the field <code>operDo</code>.</p>
     *
     * @return a {@link com.huawei.dsoe.ruleengine.rule.OperationDef} object.
     */
    public OperationDef getOperDo() {
        return operDo;
    }

    /**
     * <p>Getter for the field <code>operUndo</code>.</p>
     *
     * @return a {@link com.huawei.dsoe.ruleengine.rule.OperationDef} object.
     */
    public OperationDef getOperUndo() {
        return operUndo;
    }

    /**
     * <p>Setter for the field <code>pkg</code>.</p>
     *
     * @param pkg a {@link java.lang.String} object.
     */
    public void setPkg(String pkg) {
        this.pkg = pkg;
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
     * <p>Setter for the field <code>description</code>.</p>
     *
     * @param description a {@link java.lang.String} object.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * <p>Setter for the field <code>operEval</code>.</p>
     *
     * @param operEval a {@link OperationDef} object.
     */
    public void setOperEval(OperationDef operEval) {
        this.operEval = operEval;
    }

    /**
     * <p>Setter for the field <code>operDo</code>.</p>
     *
     * @param operDo a {@link OperationDef} object.
     */
    public void setOperDo(OperationDef operDo) {
        this.operDo = operDo;
    }

    /**
     * <p>Setter for the field <code>operUndo</code>.</p>
     *
     * @param operUndo a {@link OperationDef} object.
     */
    public void setOperUndo(OperationDef operUndo) {
        this.operUndo = operUndo;
    }
}
