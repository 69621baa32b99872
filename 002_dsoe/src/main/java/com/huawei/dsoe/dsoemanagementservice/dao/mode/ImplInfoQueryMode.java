/*
 * Carries the flags that pick which parts of an implementation-info query to load, set through
 * chained setters that each return the same instance. An instance left as built asks for
 * fulfillment nodes and the draft, skips the work plan and extend info, and has a null node-type
 * list.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mode;

import java.util.List;

public class ImplInfoQueryMode {

    private boolean withFulfillmentNodes = true;

    private boolean withDraft = true;

    private boolean withWorkPlan = false;

    private boolean withExtendInfo;

    /**
     * Stays null until setNodeTypeList is called, and then holds the caller's list itself rather
     * than a copy, so later changes the caller makes to that list show through here.
     */
    private List<String> nodeTypeList;

    public ImplInfoQueryMode setWithFulfillmentNodes(boolean withFulfillmentNodes) {
        this.withFulfillmentNodes = withFulfillmentNodes;
        return this;
    }

    public ImplInfoQueryMode setWithDraft(boolean withDraft) {
        this.withDraft = withDraft;
        return this;
    }

    public ImplInfoQueryMode setWithWorkPlan(boolean withWorkPlan) {
        this.withWorkPlan = withWorkPlan;
        return this;
    }

    public ImplInfoQueryMode setNodeTypeList(List<String> nodeTypeList) {
        this.nodeTypeList = nodeTypeList;
        return this;
    }

    public ImplInfoQueryMode setWithExtendInfo(boolean withExtendInfo) {
        this.withExtendInfo = withExtendInfo;
        return this;
    }

    public boolean isWithExtendInfo() {
        return withExtendInfo;
    }

    public boolean isWithFulfillmentNodes() {
        return withFulfillmentNodes;
    }

    public boolean isWithDraft() {
        return withDraft;
    }

    public boolean isWithWorkPlan() {
        return withWorkPlan;
    }

    public List<String> getNodeTypeList() {
        return nodeTypeList;
    }
}
