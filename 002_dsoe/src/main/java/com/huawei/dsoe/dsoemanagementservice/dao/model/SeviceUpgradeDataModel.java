/*
 * Holds the service-instance L2 index entries to update in one final list that starts empty;
 * callers add to the list returned by the getter.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.model;

import com.google.common.collect.Lists;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceSpecialIndexMO;

import java.util.List;

public class SeviceUpgradeDataModel {

    /**
     * 需要在L2层更新的服务实例信息列表
     */
    private final List<ServiceSpecialIndexMO> needToUpdateL2Indexes = Lists.newArrayList();

    public List<ServiceSpecialIndexMO> getNeedToUpdateL2Indexes() {
        return needToUpdateL2Indexes;
    }
}
