/*
 * Decides whether a service request is a retry or rollback. It looks up the uncommitted record of
 * the same service through the DAO bean named simpleUncommittedServiceDao and compares request
 * ids; a match means the same request is being submitted again.
 */
package com.huawei.dsoe.dsoemanagementservice.operator;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.SimpleServiceDao;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.SimpleServiceInfo;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class ServiceOperationJudger {
    @Resource(name = "simpleUncommittedServiceDao")
    @Lazy
    private SimpleServiceDao unCommitServiceDao;

    /**
     * 该方法用于判断是否是一个重试或回滚服务请求，如果请求ID和未提交服务的请求ID不同，则既不是重试也不是回滚，
     * 也就是对应服务的正常变更操作。
     * @param currentServiceInfo 服务信息
     * @return true-属于重试或回滚, false不属于重试或回滚
     * @throws ServiceException 查询未提交服务失败
     */
    public boolean isRollbackOrRetryService(ServiceInfo currentServiceInfo) throws ServiceException {
        if (null == currentServiceInfo) {
            return false;
        }
        // No uncommitted record means there is nothing to retry or roll back, so the request is a
        // normal change.
        SimpleServiceInfo unCommittedService = unCommitServiceDao.querySimpleServiceInfoById(currentServiceInfo.getId());
        if (null == unCommittedService) {
            return false;
        }
        // The current service must carry request info with a non-null id, because equals is called
        // on that id; a null stored id gives false.
        return currentServiceInfo.getRequestInfo().getId().equals(unCommittedService.getRequestID());
    }
}
