/*
 * Holds the description of one rule-engine action as used in closed-loop records: the constructor
 * takes the identifying and descriptive values from an Action, and the other properties
 * (feasibility, priority and the operation flags) are filled in later through setters. Records
 * keep lists of these as action options and one as the selected action. The no-argument
 * constructor and the full set of setters let the same object be rebuilt from stored or incoming
 * data.
 */
package com.huawei.dsoe.eca.model;

import com.huawei.dsoe.ruleengine.rule.Action;

public class ActionInfo {
    private String pkg;
    private String name;
    private String alias;
    private String feasibility;
    private String description;
    private Object inputs;
    private int priority;
    private Object extendDesc;
    private boolean hasOperEval;
    private boolean hasOperDo;
    private boolean hasOperUndo;
    private boolean canRedo;
    private boolean exclusive;

    /**
     * Copies only pkg, name, inputs, description, alias and extendDesc. Feasibility stays null,
     * priority stays 0 and every boolean flag stays false until a setter is called. The inputs and
     * extendDesc fields hold whatever objects the Action getters return.
     */
    public ActionInfo(Action action) {
        this.pkg = action.getPkg();
        this.name = action.getName();
        this.inputs = action.getInputs();
        this.description = action.getDescription();
        this.alias = action.getAlias();
        this.extendDesc = action.getExtendDesc();
    }

    public String getPkg() {
        return pkg;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getFeasibility() {
        return feasibility;
    }

    public String getDescription() {
        return description;
    }

    public Object getInputs() {
        return inputs;
    }

    public int getPriority() {
        return priority;
    }

    public Object getExtendDesc() {
        return extendDesc;
    }

    public boolean isHasOperEval() {
        return hasOperEval;
    }

    public boolean isHasOperDo() {
        return hasOperDo;
    }

    public boolean isHasOperUndo() {
        return hasOperUndo;
    }

    public boolean isCanRedo() {
        return canRedo;
    }

    public boolean isExclusive() {
        return exclusive;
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

    public void setFeasibility(String feasibility) {
        this.feasibility = feasibility;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInputs(Object inputs) {
        this.inputs = inputs;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setExtendDesc(Object extendDesc) {
        this.extendDesc = extendDesc;
    }

    public void setHasOperEval(boolean hasOperEval) {
        this.hasOperEval = hasOperEval;
    }

    public void setHasOperDo(boolean hasOperDo) {
        this.hasOperDo = hasOperDo;
    }

    public void setHasOperUndo(boolean hasOperUndo) {
        this.hasOperUndo = hasOperUndo;
    }

    public void setCanRedo(boolean canRedo) {
        this.canRedo = canRedo;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    /**
     * Leaves every field at its default, so a caller that fills the object property by property
     * must set name and pkg itself.
     */
    public ActionInfo() {}
}
