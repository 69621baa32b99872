package com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition;

import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * 定时任务, 批量更新工具
 **/
public interface UpdateTransitionStateToDB {

    /**
     * TBM中正在过渡的数据状态更新至ServiceCenter的数据库
     */
    void updateUnFinishTransitionData(UnFinishTransitionData unFinishTransitionData) throws ServiceException;
}
