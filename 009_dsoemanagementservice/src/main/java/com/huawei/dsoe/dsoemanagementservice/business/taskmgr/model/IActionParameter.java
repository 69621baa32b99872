/*
 * Defines the state an action reads and updates as a task runs: its job type, provision and
 * intended states, request info, update time, log text and extend context. DsoeContextCacheHelper
 * uses only the request info and extend context.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.IStateMgr;
import com.huawei.dsoe.dsoemanagementservice.common.enums.JobType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.extend.DsoeExtendContext;

public interface IActionParameter {

    JobType getJobType();

    void setJobType(JobType jobType);

    void setFinishProgress(IStateMgr.TaskProgress finishProgress);

    /**
     * Reading the state may throw ServiceException, unlike setting it.
     */
    ProvisionStateEnum getProvisionState() throws ServiceException;

    void setProvisionState(ProvisionStateEnum state);

    /**
     * @return the jobIntentProvisionState
     */
    ProvisionStateEnum getIntentProvisionState() throws ServiceException;

    void setIntentProvisionState(ProvisionStateEnum state);


    RequestInfo getRequestInfo();

    void setUpdateTime(long lastUpdateTime);

    /**
     * 返回日志信息
     */
    String getLogInfo();

    /**
     * cacheExtendContext skips caching when this returns null.
     */
    DsoeExtendContext getDsoeContext();
}
