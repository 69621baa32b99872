/*
 * Records which relation kinds link two nodes, with one flag per ToscaNodeRelationType value, all
 * false at first. The flags are written through setters. child and depend can be read only through
 * contains, while the two get_attribute flags also have getters.
 */
package com.huawei.dsoe.plan.model;

public class ToscaNodeRelation {

    private boolean child;

    private boolean depend;

    private boolean propGetAttr;

    private boolean attrGetAttr;

    /**
     * 节点间有显式关系
     *
     * @return true-有显式关系，否则无显式关系
     */
    public boolean effective() {
        // attrGetAttr is left out, so a relation with only that flag set returns false.
        return child || depend || propGetAttr;
    }

    /**
     * 判断是否有明显的依赖
     *
     * @return true-有明显依赖，否则无
     */
    public boolean isObviousDepend() {
        // Narrower than effective: only child or depend count, and propGetAttr does not.
        return child || depend;
    }

    /**
     * 判断是否包含指定类型关系
     *
     * @param type 待验证的类型
     * @return true-包含该类型关系，否则不包含
     */
    public boolean contains(ToscaNodeRelationType type) {
        // The constant is compared first, so a null type safely falls through to false.
        if (ToscaNodeRelationType.CHILD.equals(type)) {
            return this.child;
        } else if (ToscaNodeRelationType.DEPEND.equals(type)) {
            return this.depend;
        } else if (ToscaNodeRelationType.PROPS_GET_ATTR.equals(type)) {
            return this.propGetAttr;
        } else if (ToscaNodeRelationType.ATTRS_GET_ATTR.equals(type)) {
            return this.attrGetAttr;
        }
        return false;
    }


    public void setChild(boolean child) {
        this.child = child;
    }

    public void setDepend(boolean depend) {
        this.depend = depend;
    }

    public void setPropGetAttr(boolean propGetAttr) {
        this.propGetAttr = propGetAttr;
    }

    public void setAttrGetAttr(boolean attrGetAttr) {
        this.attrGetAttr = attrGetAttr;
    }

    public boolean isPropGetAttr() {
        return propGetAttr;
    }

    public boolean isAttrGetAttr() {
        return attrGetAttr;
    }
}
