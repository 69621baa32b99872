/*
 * Stages and commits a retry for a single service. unCommit copies the current impl under a fresh
 * UUID, points the service at the copy, stores the service as pending, then saves the impl copy
 * and the request, all in one rollback-on-exception transaction. commit checks the intent state. A
 * dry-run delete, meaning an intent provision state of TERMINATEDINACTIVE, is only re-staged as
 * pending. Everything else goes to commitRetryServiceInfo.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer.retry;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.BaseDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/*
    改错动作的待提交与提交：服务实体
 */
@Component("RetryServiceDBCommitter")
public class RetryServiceDBCommitter extends BaseDBCommitter {

    private static final Logger LOGGER = LoggerFactory.getLogger(RetryServiceDBCommitter.class);

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unCommit(ActionParameter actionParameter) throws ServiceException {
        ServiceInfo newServiceInfo = actionParameter.getDataParameter().getCurrService();
        // The impl is read by the service's current impl ID before the service is repointed to the
        // copy's new UUID.
        ImplInfo newImpl = implDao.getMoById(newServiceInfo.getImplID());
        if (null != newImpl) {
            newImpl.setId(UUIDUtils.createUuid());
            newServiceInfo.setImplID(newImpl.getId());
            LOGGER.warn("Retry service {} request {} generate Impl {}.", newServiceInfo.getId(), newServiceInfo.getRequestInfo().getId(), newServiceInfo.getImplID());
        }
        // The pending service is written with the new impl ID before the impl copy is inserted.
        // Both writes share the transaction, so a failure undoes both.
        addOrUpdateUnCommitServiceInfo(newServiceInfo);
        if (null != newImpl) {
            implDao.addMo(newImpl);
        }
        addOrUpdateRequest(newServiceInfo);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void commit(ActionParameter actionParameter) throws ServiceException {
        ServiceInfo currService = actionParameter.getDataParameter().getCurrService();
        // When the check is true, nothing is committed; the service stays pending with its current
        // impl ID.
        if (isDryrunDel(currService)) {
            LOGGER.warn("Dryrun delete retry, uncommit service {}:{}.", currService.getId(), currService.getImplID());
            addOrUpdateUnCommitServiceInfo(currService);
        } else {
            commitRetryServiceInfo(actionParameter);
        }
    }

    /**
     * Null-safe: a null service is never treated as a dry-run delete. The check uses the intent
     * provision state, not the provision state.
     */
    private boolean isDryrunDel(ServiceInfo serviceInfo) {
        return serviceInfo != null
                && ProvisionStateEnum.TERMINATEDINACTIVE.getName().equals(serviceInfo.getIntentProvisonState());
    }
}
