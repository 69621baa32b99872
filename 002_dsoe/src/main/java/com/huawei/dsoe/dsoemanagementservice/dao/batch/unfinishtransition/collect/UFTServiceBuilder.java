package com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.collect;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.UnFinishTransitionData;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

/**
 * TBM的 UnFinish 过渡态初始接口
 **/
public interface UFTServiceBuilder {

    /**
     * TBM-UnFinish 主订单 BO 素材转换
     *
     * @param unCommitServiceInfo 上游传来的服务实例
     * @param unFinishTransitionData 综合实例
     */
    void build(ServiceInfo unCommitServiceInfo, UnFinishTransitionData unFinishTransitionData)
            throws ServiceException;
}
