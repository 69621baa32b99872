/*
 * Removes all stored data of one recycled service: its member services, the service itself and its
 * requests. delAllResource is the public entry and fixes that order. Every service id, root or
 * member, goes through delService, which clears it from both service DAOs and from the history
 * DAO's resource mapping. Member ids are fetched in pages of 200 and requests in passes sized by
 * their count.
 */
package com.huawei.dsoe.dsoemanagementservice.service.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.HistoryServiceDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.MemberServiceDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.ServiceDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SimpleFilterParamsPo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Lazy
public class RecycleCleanDeleteHandlerImpl {

    /**
     * Divisor for the number of request-deletion passes, not a page size passed to the DAO.
     */
    private static final int SELECT_COUNT = 100;

    /**
     * Page size for member-id queries, passed as the first argument of SimpleFilterParamsPo.
     */
    private static final int BATCH_DELETE_NUMS_ONETIME = 200;

    @Lazy
    @Resource(name = "serviceDao")
    private ServiceDao serviceDao;

    /**
     * A second ServiceDaoImpl bean; delService deletes from it as well as from serviceDao.
     */
    @Lazy
    @Resource(name = "uncommittedServiceDao")
    private ServiceDaoImpl uncommittedServiceDao;

    @Resource
    @Lazy
    private RequestDao requestDao;

    @Lazy
    @Autowired
    private MemberServiceDaoImpl memberServiceDao;

    @Lazy
    @Resource
    private HistoryServiceDaoImpl historyServiceDao;

    /**
     * Rolls back on any Exception, checked or not, so a failure in any of the three steps undoes
     * the deletions already made for this service.
     */
    @Transactional(rollbackFor = {Exception.class})
    public void delAllResource(String serviceId) throws ServiceException {
        delMemberServiceByRootServiceId(serviceId);
        delService(serviceId);
        delBatchRequest(serviceId);
    }

    private void delMemberServiceByRootServiceId(String rootSvrId) throws ServiceException {
        // The same filter object (limit 200, offset 0) is reused for the first query and for every
        // later pass.
        SimpleFilterParamsPo simpleFilterParamsPo = new SimpleFilterParamsPo(BATCH_DELETE_NUMS_ONETIME, 0, null, null);
        BatchQueryResult<String> totalServiceInfoBatchQueryResult =
                memberServiceDao.batchQueryDeletedSvrIdsByRootSvrId(rootSvrId, simpleFilterParamsPo);
        List<String> serviceIds = totalServiceInfoBatchQueryResult.getData();
        delMemberServiceByIds(serviceIds);
        // Extra passes = totalNum / 200 with integer division; for 450 ids that is 2 more queries
        // after the first, 3 in all, and for 150 ids none.
        for (int i = 1; i <= totalServiceInfoBatchQueryResult.getTotalNum() / BATCH_DELETE_NUMS_ONETIME; i++) {
            BatchQueryResult<String> splitServiceInfoBatchQueryResult =
                    memberServiceDao.batchQueryDeletedSvrIdsByRootSvrId(rootSvrId, simpleFilterParamsPo);
            serviceIds = splitServiceInfoBatchQueryResult.getData();
            delMemberServiceByIds(serviceIds);
        }
    }

    private void delMemberServiceByIds(List<String> serviceIds) throws ServiceException {
        // A null or empty page is skipped rather than failing.
        if (CollectionUtils.isNotEmpty(serviceIds)) {
            for (String memberId : serviceIds) {
                delService(memberId);
            }
        }
    }

    /**
     * The same three deletions serve both the root service and each member service.
     */
    private void delService(String serviceID) throws ServiceException {
        serviceDao.deleteService(serviceID);
        uncommittedServiceDao.deleteService(serviceID);
        historyServiceDao.delMosImplResourceMapping(serviceID);
    }

    private void delBatchRequest(String id) throws ServiceException {
        long count = requestDao.countByServiceId(id);
        // Runs count / 100 + 1 passes, so at least one pass even when count is 0; for 250 requests
        // i goes 0, 1, 2. Each pass reissues the same query, and a null or empty result skips that
        // pass.
        for (int i = 0; i <= count / SELECT_COUNT; i++) {
            List<RequestInfo> requestIds = requestDao.queryIdsByServiceID(id);
            if (requestIds == null || requestIds.isEmpty()) {
                continue;
            }
            requestDao.delMos(requestIds);
        }
    }
}
