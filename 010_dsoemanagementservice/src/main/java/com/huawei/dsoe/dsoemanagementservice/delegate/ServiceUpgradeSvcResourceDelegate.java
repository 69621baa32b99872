/*
 * Declares three upgrade-task operations. createServiceUpgradeTask and checkUpgrade both take an
 * UpgradeTaskReqPara, while queryTaskInfo fetches an existing task's UpgradeTaskInfo by taskId.
 */
package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskCreateResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskReqPara;

public interface ServiceUpgradeSvcResourceDelegate {

    UpgradeTaskCreateResult createServiceUpgradeTask(HttpContext context, UpgradeTaskReqPara taskInfo) throws ServiceException;


    /**
     * Returns a String rather than the UpgradeTaskCreateResult that task creation produces.
     */
    String checkUpgrade(HttpContext context, UpgradeTaskReqPara taskInfo) throws ServiceException;


    UpgradeTaskInfo queryTaskInfo(HttpContext context, String taskId) throws ServiceException;
}
