package com.huawei.dsoe.ruleengine.rule;

/**
 * One action instantiated from an ActionTpl when a rule fires: the bound inputs plus the texts
 * filled from them. pkg and name locate its ActionDef in ExKnowledgeBase.
 */
public class Action {
    private String pkg;

    private String name;

    private String alias;

    private String description;

    private Object inputs;

    private Object extendDesc;

    public String getPkg() {
        return pkg;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getDescription() {
        return description;
    }

    public Object getInputs() {
        return inputs;
    }

    public Object getExtendDesc() {
        return extendDesc;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInputs(Object inputs) {
        this.inputs = inputs;
    }

    public void setExtendDesc(Object extendDesc) {
        this.extendDesc = extendDesc;
    }
}
