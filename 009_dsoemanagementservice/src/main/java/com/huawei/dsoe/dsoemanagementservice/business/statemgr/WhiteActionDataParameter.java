/*
 * Extends the before-and-after service data with a DrafterWhiteTreeData, which stays null until it
 * is set and is read through the tree-data accessors on WhiteActionParameter.
 */
package com.huawei.dsoe.dsoemanagementservice.business.statemgr;

import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTreeData;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

public class WhiteActionDataParameter extends ActionDataParameter {
    private DrafterWhiteTreeData whiteTreeData;

    public WhiteActionDataParameter(ServiceInfo prevService, ServiceInfo currService) {
        super(prevService, currService);
    }

    public DrafterWhiteTreeData getWhiteTreeData() {
        return whiteTreeData;
    }

    public void setWhiteTreeData(DrafterWhiteTreeData whiteTreeData) {
        this.whiteTreeData = whiteTreeData;
    }
}
