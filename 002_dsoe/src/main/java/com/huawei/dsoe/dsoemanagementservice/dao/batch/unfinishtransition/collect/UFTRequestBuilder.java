/*
 * Declares the step that turns one upstream service into the request part of an update bundle.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.collect;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.UnFinishTransitionData;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

/**
 * TBM-UnCommit RequestInfo BO 素材转换
 **/
public interface UFTRequestBuilder {
    /**
     * Implementations store their payload on the given bundle.
     */
    void build(ServiceInfo unCommitServiceInfo, UnFinishTransitionData unFinishTransitionData) throws ServiceException;
}
