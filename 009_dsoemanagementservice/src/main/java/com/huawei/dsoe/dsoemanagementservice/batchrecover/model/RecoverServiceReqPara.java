/*
 * Extends ServiceReqPara with a flag, kept as a string rather than a boolean, that marks whether
 * the parameter belongs to a member service.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.model;

import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;

public class RecoverServiceReqPara extends ServiceReqPara {
    /**
     * 是否是成员类型
     * */
    private String isMemberService;

    public String getIsMemberService() {
        return isMemberService;
    }

    public void setIsMemberService(String isMemberService) {
        this.isMemberService = isMemberService;
    }
}
