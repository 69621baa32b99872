/*
 * Change-tracking flags kept for each ToscaGraphNode. It marks whether the node was checked and
 * whether properties or attributes changed or need recalculation. It also marks whether relations
 * changed. All flags start false and are hidden from JSON, and ToscaGraphNode also hides its own
 * reference to this object.
 */
package com.huawei.dsoe.plan.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class UpdateFlag {

    /**
     * 是否已检查
     */
    @JsonIgnore
    private boolean checked;

    /**
     * 定义属性变更标识
     */
    @JsonIgnore
    private boolean propsChanged;

    /**
     * 定义属性重计算标识
     */
    @JsonIgnore
    private boolean propsReCalc;

    /**
     * 运行时属性变更标识
     */
    @JsonIgnore
    private boolean attrsChanged;

    /**
     * 运行时属性重计算标识
     */
    @JsonIgnore
    private boolean attrsReCalc;

    /**
     * 关系变更标识
     */
    @JsonIgnore
    private boolean relationChanged;

    /**
     * Only the three changed flags count; checked and the two recalc flags do not. So a flag with
     * only propsReCalc set returns false.
     */
    public boolean isChanged() {
        return isPropsChanged() || isAttrsChanged() || isRelationChanged();
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isPropsChanged() {
        return propsChanged;
    }

    public boolean isPropsReCalc() {
        return propsReCalc;
    }

    public boolean isAttrsChanged() {
        return attrsChanged;
    }

    public boolean isAttrsReCalc() {
        return attrsReCalc;
    }

    public boolean isRelationChanged() {
        return relationChanged;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPropsChanged(boolean propsChanged) {
        this.propsChanged = propsChanged;
    }

    public void setPropsReCalc(boolean propsReCalc) {
        this.propsReCalc = propsReCalc;
    }

    public void setAttrsChanged(boolean attrsChanged) {
        this.attrsChanged = attrsChanged;
    }

    public void setAttrsReCalc(boolean attrsReCalc) {
        this.attrsReCalc = attrsReCalc;
    }

    public void setRelationChanged(boolean relationChanged) {
        this.relationChanged = relationChanged;
    }
}
