/*
 * Coordinates several DAOs in transactions across a service instance's life: staged (uncommitted)
 * service rows, current service and member service rows, history rows, impl rows and request rows.
 * addService stages a change; commitService and commitServiceOnRetry promote it into the current
 * table, and rollbackService undoes it and restores the history copy. Whether old impls, requests
 * and history rows are archived, recovered or deleted depends on whether the staged service is
 * terminated and on the request's recycle-bin flag. Methods marked @Transactional roll back every
 * DAO write on any exception, so each multi-table sequence applies fully or not at all.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.HistoryServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.UnionDao;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Lazy
public class UnionDaoImpl implements UnionDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(UnionDaoImpl.class);

    @Resource
    @Lazy
    private HistoryServiceDao historyServiceDao;

    /**
     * The current (committed) service table; uncommittedDao below is the same DAO type selected by
     * a different bean name and holds staged changes.
     */
    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Autowired
    @Lazy
    private MemberServiceDaoImpl memberServiceDao;

    @Resource
    @Lazy
    private RequestDao requestDao;

    @Resource
    @Lazy
    private ImplDao implDao;

    @Resource(name = "uncommittedServiceDao")
    @Lazy
    private ServiceDao uncommittedDao;

    /**
     * 事务
     * 1、service_info/member_service_info表，如果存在，就更新；没有就插入；
     * 2、implementation表，全插入；
     * 3、request_info表；
     *
     * @param uncommittedService 服务
     * @param newImpl 新的impl
     * @throws ServiceException 请求DB或者转化器抛出来的异常
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addService(ServiceInfo uncommittedService, ImplInfo newImpl) throws ServiceException {
        // Whether a staged row already exists for this id decides between insert and update in the
        // first step.
        ServiceInfo existedUnCmtService = uncommittedDao.getMoById(uncommittedService.getId());
        // 1、service_info/member_service_info;
        addOrUpdateServiceInfo(uncommittedService, existedUnCmtService);

        // 2.impl;全插入
        implDao.addMo(newImpl);

        // 3、request_info;
        addOrUpdateRequest(uncommittedService);
    }

    /**
     * 组装数据后，调用Uncommitted对象的DAO更新或插入服务
     *
     * @param uncommittedService    uncommittedService
     * @param existedUnCmtService   existedUnCmtService
     * @throws ServiceException     ServiceException
     */
    private void addOrUpdateServiceInfo(ServiceInfo uncommittedService, ServiceInfo existedUnCmtService)
        throws ServiceException {
        if (Objects.isNull(existedUnCmtService)) { // 如果不存在，新增
            LOGGER.info("db addService add service:{}", LogHelper.log(uncommittedService));
            // Inserts only the service row; the request row is written separately by
            // addOrUpdateRequest at the end of addService.
            uncommittedDao.addMoNoRequest(uncommittedService);
        } else { // 如果存在，就更新
            LOGGER.info("db addService update service:{}", LogHelper.log(uncommittedService));
            uncommittedDao.updateMo(uncommittedService);
        }
    }

    /**
     * 组装数据后，调用request_info表的DAO更新或插入请求ID
     *
     * @param uncommittedService    uncommittedService
     * @throws ServiceException     ServiceException
     */
    @Override
    public void addOrUpdateRequest(ServiceInfo uncommittedService) throws ServiceException {
        // The request row is looked up by its own id. Both branches first copy the service's
        // intent provision state onto the request, so the stored request mirrors it.
        boolean isRequestExist = requestDao.isExisted(uncommittedService.getRequestInfo().getId());
        if (!isRequestExist) {
            LOGGER.info("db addService add request:{}", LogHelper.log(uncommittedService));
            uncommittedService.getRequestInfo().setIntentProvisonState(uncommittedService.getIntentProvisonState());
            requestDao.addMo(uncommittedService.getRequestInfo());
        } else {
            LOGGER.info("db addService update request:{}", LogHelper.log(uncommittedService));
            uncommittedService.getRequestInfo().setIntentProvisonState(uncommittedService.getIntentProvisonState());
            requestDao.updateMo(uncommittedService.getRequestInfo());
        }
    }

    /**
     * 提交服务：
     * 1、service_info表不存在此记录时，新增记录并更新request_info，删除uncommitted_service_info表的记录；
     * 2、实例未终止时，回收站恢复场景删除原impl和原请求，否则将原记录加入history_service_info表；
     * 3、实例已终止时，删除history_service_info表的记录、原impl和原请求；
     *    不进回收站时，更新request_info，删除service_info表的记录和本次提交产生的impl；
     * 4、除直接删除外，更新service_info表；最后删除uncommitted_service_info表的记录。
     *
     * @param uncommittedService serviceInfo
     * @throws ServiceException 请求DB或者转化器抛出来的异常
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void commitService(ServiceInfo uncommittedService) throws ServiceException {
        // With no current row this is a first commit; otherwise the old row is archived, recovered
        // or deleted according to the flags below.
        ServiceInfo currentServiceInfo = serviceDao.getMoById(uncommittedService.getId());

        if (Objects.isNull(currentServiceInfo)) {
            LOGGER.warn("db commitService addMoAndUpdateRequest request:{}", LogHelper.log(uncommittedService));
            // The first-commit path inserts the row, updates the request, and drops the staged
            // row, skipping all history and impl cleanup.
            serviceDao.addMoAndUpdateRequest(uncommittedService);
            uncommittedDao.delMo(uncommittedService);
            return;
        }

        LOGGER.warn("db commitService updateMoAndUpdateRequest request:{}", LogHelper.log(uncommittedService));

        // The flags: the staged service is terminated; the recycle-bin flag is exactly "false"
        // (null or any other value counts as going to the recycle bin); the current row is already
        // terminated, meaning a recovery from the recycle bin.
        boolean deleteSuccess = ProvisionStateEnum.TERMINATED.getName().equals(uncommittedService.getProvisonState());
        boolean isDeleteDirectly = Boolean.FALSE.toString().equals(uncommittedService.getRequestInfo().getToRecycleBin());
        boolean isRecycleRecoverScene = ProvisionStateEnum.TERMINATED.getName().equals(currentServiceInfo.getProvisonState());

        // 回收站恢复场景时删impl
        if (!deleteSuccess) {
            if (isRecycleRecoverScene) {
                // On recovery the old impl and request are dropped instead of being archived into
                // history.
                implDao.delMoById(currentServiceInfo.getImplID());
                requestDao.delMo(currentServiceInfo.getRequestInfo());
            } else {
                // On a normal update the current row is copied into history before it is
                // overwritten below.
                historyServiceDao.addMo(currentServiceInfo);
            }
        } else {
            // 若需直接删除（当前操作是删除，且不需要进回收站），更新request并删current_info
            if (isDeleteDirectly) {
                // 更新request_info
                requestDao.updateMo(uncommittedService.getRequestInfo());
                // 删除current_info
                serviceDao.delMo(currentServiceInfo);
            }

            // 删除行历史
            List<ServiceInfo> hisInfoList = historyServiceDao.getMoByServiceId(currentServiceInfo.getId());
            // Once terminated, every history row for this service is removed, whether or not it
            // goes to the recycle bin.
            historyServiceDao.delMos(hisInfoList);

            // 删除impl
            implDao.delMoById(currentServiceInfo.getImplID());
            requestDao.delMo(currentServiceInfo.getRequestInfo());

            // 下单直接删除时将删本次提交产生的impl
            if (isDeleteDirectly) {
                // A direct delete also removes the impl made by this commit, so no impl row stays
                // for the deleted service.
                implDao.delMoById(uncommittedService.getImplID());
            }
        }

        // 下单直接删除不需要更新current_info
        if (!deleteSuccess || !isDeleteDirectly) {
            // The current row is updated in every case except terminated with direct delete, where
            // it was already deleted above.
            serviceDao.updateMo(uncommittedService);
        }
        // The staged row is removed last on every path past the first-commit return.
        uncommittedDao.delMo(uncommittedService);
    }

    /**
     * 事务，重试提交服务：
     * 1、service_info表存在此实例时，删除其impl；
     * 2、实例已终止时，不进回收站则更新request_info并删除service_info表的记录，否则更新service_info表；
     *    删除uncommitted_service_info表、history_service_info表的记录和原impl，不进回收站时再删除本次提交产生的impl；
     * 3、其他情况更新service_info表并删除uncommitted_service_info表的记录。
     *
     * @param uncommittedService uncommittedService
     * @throws ServiceException 请求DB或者转化器抛出来的异常
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void commitServiceOnRetry(ServiceInfo uncommittedService) throws ServiceException {
        LOGGER.info("db commitServiceOnRetry request:{}", LogHelper.log(uncommittedService));
        ServiceInfo currentServiceInfo = serviceDao.getMoById(uncommittedService.getId());
        // 1、若current_info中存在此实例，删除impl
        if (Objects.nonNull(currentServiceInfo)) {
            LOGGER.warn("retry: delete old impl: {}", currentServiceInfo.getImplID());
            // On retry the current impl is removed first, whatever the outcome, using delImpl's
            // impl-id-plus-service-id delete.
            delImpl(currentServiceInfo);
        }

        // Requires a current row, so a retry with no current row always takes the else branch and
        // updates the current table.
        boolean deleteSuccess =
                (Objects.nonNull(currentServiceInfo))
                        && ProvisionStateEnum.TERMINATED.getName().equals(uncommittedService.getProvisonState());
        String toRecycleBin = uncommittedService.getRequestInfo().getToRecycleBin();

        if (deleteSuccess) {
            // 2、若current_info中存在此实例，且当前操作是需要直接删，更新request_info和删除current_info
            if (Boolean.FALSE.toString().equals(toRecycleBin)) {
                requestDao.updateMo(uncommittedService.getRequestInfo());
                // Direct delete: the request is updated and the current row is dropped rather than
                // updated.
                serviceDao.delMo(currentServiceInfo);
            } else {
                // 3、若current_info中存在此实例，且当前操作不需要直接删，更新current_info
                serviceDao.updateMo(uncommittedService);
            }

            uncommittedDao.delMo(uncommittedService);

            // 删除行历史
            List<ServiceInfo> hisInfoList = historyServiceDao.getMoByServiceId(currentServiceInfo.getId());
            // History cleanup happens only in the terminated branch, matching commitService.
            historyServiceDao.delMos(hisInfoList);

            // 删除impl
            implDao.delMoById(currentServiceInfo.getImplID());

            // 不进回收站时将删本次提交产生的impl；
            if (Boolean.FALSE.toString().equals(toRecycleBin)) {
                // As in commitService, direct delete also removes the impl created by this commit.
                implDao.delMoById(uncommittedService.getImplID());
            }
        } else {
            // current_info中不存在此实例，或当前操作不是删除场景
            serviceDao.updateMo(uncommittedService);
            // Non-delete retries, and retries with no current row, update the current table and
            // drop the staged row.
            uncommittedDao.delMo(uncommittedService);
        }
    }

    /**
     * 操作一、删除实例在两表中的记录；直接恢复history_service_info表中的实例；
     * 操作二、更新request_info表中的数据；
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void rollbackService(ServiceInfo uncommittedService) throws ServiceException {
        LOGGER.warn("db rollbackService request:{}", LogHelper.log(uncommittedService));

        // 事务
        // 1、根据ID，删除实例在current的数据
        ServiceInfo curService = serviceDao.getMoById(uncommittedService.getId());
        // A service is a root when its root id equals its own id; this routes the delete and the
        // restore to the service or the member DAO. getRootServiceId must be non-null.
        boolean isRootService = uncommittedService.getRootServiceId().equals(uncommittedService.getId());

        if (isRootService) {
            serviceDao.delMo(curService);
        } else {
            memberServiceDao.delMo(curService);
        }

        // 删impl
        delImpl(curService);

        // 2、在history中存在此实例时， 直接恢复
        ServiceInfo hisService = historyServiceDao.getMoById(uncommittedService.getId());
        // A history copy, if present, goes back into the same kind of table it was deleted from
        // and is then removed from history.
        if (null != hisService) {
            if (isRootService) {
                serviceDao.addMoNoRequest(hisService);
            } else {
                memberServiceDao.addMoNoRequest(hisService);
            }
            historyServiceDao.delMoNoRequest(hisService);
        }

        // 删除uncommitted
        uncommittedDao.delMo(uncommittedService);

        // The staged change's own impl is removed too, so neither the old nor the new impl stays
        // behind.
        delImpl(uncommittedService);

        // 最后，更新request_info表，
        uncommittedService.getRequestInfo().setIntentProvisonState(uncommittedService.getIntentProvisonState());
        // The request is updated last with the staged intent state.
        requestDao.updateMo(uncommittedService.getRequestInfo());
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void updateUnCommitedService(ServiceInfo unCommitedServiceInfo) throws ServiceException {
        // A null argument is ignored, and an update happens only when a staged row already exists;
        // this never inserts.
        if (null == unCommitedServiceInfo) {
            return;
        }
        if (uncommittedDao.isExisted(unCommitedServiceInfo.getId())) {
            uncommittedDao.updateMo(unCommitedServiceInfo);
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void delImpl(ServiceInfo serviceInfo) throws ServiceException {
        // A null service is a no-op. Otherwise a minimal ImplInfo carrying only the impl id and
        // service id is built and passed to the DAO delete.
        if (serviceInfo == null) {
            return;
        }
        ImplInfo implInfo = new ImplInfo();
        implInfo.setId(serviceInfo.getImplID());
        implInfo.setServiceID(serviceInfo.getId());
        implDao.delMo(implInfo);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteCurrentService(String serviceId) throws ServiceException {
        // Assumes a current row exists for the id; the request, the service row, the impl and all
        // member records are then removed in one transaction.
        ServiceInfo dbServiceInfo = serviceDao.getMoById(serviceId);
        // 删除当前和复合的请求ID
        RequestInfo dbRequestInfo = dbServiceInfo.getRequestInfo();
        // A non-empty parent request id means a parent request exists, and it is removed along
        // with this service's own request.
        if (null != dbRequestInfo && StringUtils.isNotEmpty(dbRequestInfo.getParentID())) {
            // 删除请求ID
            RequestInfo parentRequestInfo = new RequestInfo();
            parentRequestInfo.setId(dbRequestInfo.getParentID());
            requestDao.delMo(parentRequestInfo);
        }
        // 删除当前记录
        requestDao.delMo(dbServiceInfo.getRequestInfo());
        // 删除实例表记录
        serviceDao.delMo(dbServiceInfo);
        // 删除当前的impl
        implDao.delMoById(dbServiceInfo.getImplID());
        // 如果是root, 删除member 记录
        deleteCurrMemberService(dbServiceInfo);
    }

    /**
     * 如果是root, 删除member 记录
     *
     * @param dbServiceInfo
     *            当前编辑的实例信息
     * @throws ServiceException
     *             数据库异常
     */
    private void deleteCurrMemberService(ServiceInfo dbServiceInfo) throws ServiceException {
        // Members are found by using this service's id as their root id; for each one the request,
        // the member row and the impl are removed.
        List<ServiceInfo> memberServiceInfos = memberServiceDao.queryCurrentByRootServiceId(dbServiceInfo.getId());
        for (ServiceInfo memberServiceInfo : memberServiceInfos) {
            // 移除对应的请求ID
            requestDao.delMo(memberServiceInfo.getRequestInfo());
            // 移除成员实例
            memberServiceDao.delMo(memberServiceInfo);
            // 移除成员impl
            implDao.delMoById(memberServiceInfo.getImplID());
        }
    }
}
