/*
 * Carries the caller's operate group ids and share group ids as two string lists that each start
 * empty. It is Serializable with a fixed serialVersionUID. It has no equals or hashCode, so
 * FilterParams equality compares these objects by identity.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.page;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

public class UserInfoParam implements Serializable {

    private static final long serialVersionUID = -6767093010706324036L;

    private List<String> operateGroupIds = Lists.newArrayList();

    private List<String> shareGroupIds = Lists.newArrayList();

    public List<String> getOperateGroupIds() {
        return operateGroupIds;
    }

    public List<String> getShareGroupIds() {
        return shareGroupIds;
    }

    public void setOperateGroupIds(List<String> operateGroupIds) {
        this.operateGroupIds = operateGroupIds;
    }

    public void setShareGroupIds(List<String> shareGroupIds) {
        this.shareGroupIds = shareGroupIds;
    }

}
