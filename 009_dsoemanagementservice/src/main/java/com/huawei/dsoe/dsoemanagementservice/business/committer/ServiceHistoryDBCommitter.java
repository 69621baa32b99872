/*
 * Persists history-service actions in two steps. unCommit clears the fulfillment implementation on
 * the existing implementation record and saves the changes. It then stages the service and, after
 * it, the request. commit, run in one transaction that rolls back on any exception, first
 * recomputes the consistency state of the service and its members. It then hands the same
 * parameter to the inherited modifyCommit.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 历史DB落库类
 *
 */
@Component("ServiceHistoryDBCommitter")
@Lazy
public class ServiceHistoryDBCommitter extends BaseDBCommitter {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceHistoryDBCommitter.class);

    /**
     * 数据落库：未提交处理
     * <p>
     * 过程：<br>
     * 1、清空业务实现中的fulfillmentImpl并更新<br>
     * 2、根据入参的未提交业务信息更新或新增未提交业务信息<br>
     * 3、根据入参的未提交业务信息更新或新增未提交请求信息<br>
     * 
     * @param actionParameter
     * @throws ServiceException
     */
    @Override
    public void unCommit(ActionParameter actionParameter) throws ServiceException {
        ServiceInfo serviceInfo = actionParameter.getDataParameter().getCurrService();
        // A missing implementation record is skipped; only an existing one has its fulfillment
        // implementation cleared and saved.
        ImplInfo newImpl = implDao.getMoById(serviceInfo.getImplID());
        if (null != newImpl) {
            newImpl.setFulfillmentImpl(null);
            implDao.updateMo(newImpl);
        }
        // The service is staged before its request, in the same order as the other committers.
        addOrUpdateUnCommitServiceInfo(serviceInfo);
        addOrUpdateRequest(serviceInfo);
    }

    /**
     * 数据落库：提交处理
     * <p>
     * 过程：<br>
     * 1、更新业务及子业务的一致性状态<br>
     * 2、按修改业务方式落库<br>
     *
     * 
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void commit(ActionParameter actionParameter) throws ServiceException {
        // Consistency is set on the in-memory service objects before modifyCommit receives them.
        updateServiceConsistentState(actionParameter);
        ServiceInfo uncommittedService = actionParameter.getDataParameter().getCurrService();
        LOGGER.warn("history dbcommitService updateMoAndUpdateRequest requestId:{}", uncommittedService.getRequestInfo().getId());
        modifyCommit(actionParameter);
    }
}
