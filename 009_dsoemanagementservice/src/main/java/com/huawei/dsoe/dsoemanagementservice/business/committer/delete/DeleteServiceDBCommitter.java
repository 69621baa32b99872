/*
 * Persists the deletion of a single service. unCommit copies the previous service's implementation
 * under the new service's implementation id, then stores the new service as uncommitted with its
 * request. commit updates the consistent state and hands off to commitTerminateService.
 * unCommitOne and commitOne are generic over AbstractActionParameter subtypes. deleteOnlyDB
 * removes the stored data of a service directly, without the two phases.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer.delete;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.BaseDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.AbstractActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("DeleteServiceDBCommitter")
public class DeleteServiceDBCommitter extends BaseDBCommitter {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeleteServiceDBCommitter.class);

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unCommit(ActionParameter actionParameter) throws ServiceException {
        unCommitOne(actionParameter);
    }

    @Transactional(rollbackFor = Exception.class)
    public <T extends AbstractActionParameter<D>, D extends ActionDataParameter> void unCommitOne(T actionParameter) throws ServiceException {
        // The previous service supplies the implementation to copy. The current service is the
        // new, uncommitted version that receives it.
        ServiceInfo serviceInfo = actionParameter.getDataParameter().getPrevService();
        ServiceInfo newServiceInfo = actionParameter.getDataParameter().getCurrService();
        // The stored implementation is re-keyed to the new service's impl id and set as the data
        // parameter's current implementation. When the previous implementation is not found,
        // nothing is copied or set.
        ImplInfo newImpl = implDao.getMoById(serviceInfo.getImplID());
        if (newImpl != null) {
            newImpl.setId(newServiceInfo.getImplID());
            actionParameter.getDataParameter().setCurrImplInfo(newImpl);
        }

        // The uncommitted service is written before the copied implementation is added, all in one
        // transaction.
        addOrUpdateUnCommitServiceInfo(newServiceInfo);
        if (newImpl != null) {
            implDao.addMo(newImpl);
        }
        addOrUpdateRequest(newServiceInfo);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void commit(ActionParameter actionParameter) throws ServiceException {
        commitOne(actionParameter);
    }

    @Transactional(rollbackFor = Exception.class)
    public void deleteOnlyDB(ServiceInfo serviceInfo) throws ServiceException {
        // Removes the service, its request, its implementation, its designed nodes, its
        // uncommitted record and its history entries. With rollbackFor set to Exception, a failure
        // in any step undoes the earlier deletes when the call comes through the Spring proxy.
        serviceDao.delMo(serviceInfo);
        requestDao.delMo(serviceInfo.getRequestInfo());
        implDao.delMoById(serviceInfo.getImplID());
        designedNodeDao.delete(serviceInfo);
        uncommittedDao.deleteService(serviceInfo.getId());
        // History entries are looked up by service id and deleted together as one list.
        List<ServiceInfo> hisInfoList = historyServiceDao.getMoByServiceId(serviceInfo.getId());
        historyServiceDao.delMos(hisInfoList);
    }

    @Transactional(rollbackFor = Exception.class)
    public <T extends AbstractActionParameter<D>, D extends ActionDataParameter> void commitOne(T actionParameter) throws ServiceException {
        // The consistent state is updated before commitTerminateService, inside the same
        // transaction.
        updateServiceConsistentState(actionParameter);
        ServiceInfo uncommittedService = actionParameter.getDataParameter().getCurrService();
        LOGGER.warn("db commitService updateMoAndUpdateRequest request:{}", LogHelper.log(uncommittedService));
        commitTerminateService(actionParameter);
    }
}
