/*
 * Implements the service upgrade DAO on top of the ServiceInfoUpgradeMapper taken from
 * AbstractDao, together with the service, history, vertex, impl and upgrade-info DAOs. Query
 * methods pass the service info type name and the version and paging filters to the mapper, then
 * turn the byte-array ids it returns back into strings. Lookups by id choose the service DAO or
 * the history DAO according to the type. Each write method runs in a Spring transaction that rolls
 * back on any Exception. commitUpgradeData hands each type's save model to
 * ServiceUpgradeDaoHelper. commitUpgradeMergeInfo updates the impl and the properties before
 * deleting the upgrade info record.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.dao.HistoryServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceUpgradeDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceUpgradeInfoDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceVertexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ServiceInfoUpgradeMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceVertex;
import com.huawei.dsoe.dsoemanagementservice.dao.model.ServiceInfoAndNodeType;
import com.huawei.dsoe.dsoemanagementservice.dao.model.UpgradeDataDBSaveModel;
import com.huawei.dsoe.dsoemanagementservice.dao.po.QueryParamPo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Transactional;

/**
 * 服务版本升级 DAO实现类
 */
public class ServiceUpgradeDaoImpl extends AbstractDao implements ServiceUpgradeDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceUpgradeDaoImpl.class);

    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Resource
    @Lazy
    private HistoryServiceDao historyServiceDao;

    @Resource
    @Lazy
    private ServiceVertexDao serviceVertexDao;

    @Resource
    @Lazy
    private ServiceUpgradeDaoHelper upgradeDaoHelper;

    @Resource
    @Lazy
    private ImplDao implDao;

    @Resource
    @Lazy
    private ServiceUpgradeInfoDao serviceUpgradeInfoDao;

    /**
     * Supplies this class's logger to AbstractDao.
     */
    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    @Override
    public List<String> queryServiceTypeVersionList(ServiceInfoType serviceInfoType, String serviceType)
        throws ServiceException {
        // The mapper filters by serviceType and by the info type name, for example the root,
        // member or history name. Any failure comes back through Exceptions.of as the declared
        // ServiceException.
        return Exceptions.of(() ->
            getServiceInfoUpgradeMapper().queryServiceTypeVersionList(serviceType, serviceInfoType.getName()));
    }

    @Override
    public List<String> queryXVersionUpgradeVersions(ServiceInfoType serviceInfoType, String serviceType,
        String xVersion) throws ServiceException {
        return Exceptions.of(() -> getServiceInfoUpgradeMapper().queryXVersionUpgradeVersions(serviceType, xVersion,
            serviceInfoType.getName()));
    }

    @Override
    public long countNeedToXUpgradeServices(ServiceInfoType serviceInfoType, String serviceType,
        String serviceTypeVersion) throws ServiceException {
        // Counts the services of serviceType at serviceTypeVersion that still need an X-version
        // upgrade for this info type. It pairs with the paged query below to drive batching.
        return Exceptions.of(() -> getServiceInfoUpgradeMapper().countNeedToXVersionUpgradeServices(serviceType,
            serviceTypeVersion, serviceInfoType.getName()));
    }

    @Override
    public List<ServiceInfo> pageQueryNeedToXUpgradeServices(ServiceInfoType serviceInfoType, String serviceType,
        String serviceTypeVersion, int limit, int offset) throws ServiceException {
        // Returns an empty list when the page has no ids, because the empty string list is still
        // passed to getMoByIds.
        List<String> serviceIdList = Lists.newArrayList();
        // Only ids are paged in SQL, using limit and offset. Full ServiceInfo objects are then
        // loaded through serviceDao from the converted string ids.
        List<byte[]> byteServiceIdList = Exceptions.of(
            () -> getServiceInfoUpgradeMapper().queryNeedToXUpgradeServiceIds(serviceType,
                serviceTypeVersion, limit, offset, serviceInfoType.getName()));
        if (CollectionUtils.isNotEmpty(byteServiceIdList)) {
            for (byte[] byteServiceId : byteServiceIdList) {
                serviceIdList.add(MOPOConverter.toStr(byteServiceId));
            }
        }
        return serviceDao.getMoByIds(serviceIdList);
    }

    @Override
    public long countNeedToUpgradeServices(ServiceInfoType serviceInfoType, String serviceType,
        String serviceTypeVersion, String nodeType, boolean isRecycleBinService) throws ServiceException {
        // The count query needs only type and version in QueryParamPo, with no limit or offset,
        // unlike the paged id query below.
        QueryParamPo queryParamPo = new QueryParamPo().setServiceType(serviceType).setVersion(serviceTypeVersion);
        return Exceptions.of(() -> getServiceInfoUpgradeMapper().countNeedToUpgradeServices(queryParamPo,
            serviceInfoType.getName(), nodeType, isRecycleBinService));
    }

    @Override
    public List<String> pageQueryNeedToUpgradeServiceIds(ServiceInfoAndNodeType serviceInfoAndNodeType,
        String serviceType, String serviceTypeVersion, int limit, int offset) throws ServiceException {
        List<String> serviceIdList = Lists.newArrayList();
        // Paging travels inside QueryParamPo. For example, limit 100 and offset 200 returns the
        // third page of 100 ids.
        QueryParamPo queryParamPo = new QueryParamPo().setServiceType(serviceType)
            .setVersion(serviceTypeVersion)
            .setLimit(limit)
            .setOffset(offset);
        ServiceInfoType serviceInfoType = serviceInfoAndNodeType.getServiceInfoType();
        String nodeType = serviceInfoAndNodeType.getNodeType();
        // The node type and the recycle-bin flag narrow the mapper query. The result is only the
        // string ids, and no ServiceInfo objects are loaded.
        boolean isRecycleBinService = serviceInfoAndNodeType.isRecycleBinService();
        List<byte[]> byteServiceIdList = Exceptions.of(() -> getServiceInfoUpgradeMapper()
            .queryNeedToUpgradeServiceIds(queryParamPo, serviceInfoType.getName(), nodeType, isRecycleBinService));
        if (CollectionUtils.isNotEmpty(byteServiceIdList)) {
            for (byte[] byteServiceId : byteServiceIdList) {
                serviceIdList.add(MOPOConverter.toStr(byteServiceId));
            }
        }
        return serviceIdList;
    }

    @Override
    public List<ServiceInfo> batchQueryServiceInfoWithoutReq(ServiceInfoType serviceInfoType,
        List<String> serviceOrRequestIdList) throws ServiceException {
        // Root and member types share one serviceDao lookup by service id. History treats the ids
        // as request ids and passes false as the extra flag. Any other type yields an empty list.
        switch (serviceInfoType) {
            case ROOT_SERVICE:
            case MEMBER_SERVICE:
                return serviceDao.getMoByIdsWithoutReq(serviceOrRequestIdList);
            case HISTORY_SERVICE:
                return historyServiceDao.getMoByRequestIds(serviceOrRequestIdList, false);
            default:
                return Lists.newArrayList();
        }
    }

    @Override
    public ServiceInfo queryServiceInfoWithoutReq(ServiceInfoType serviceInfoType, String serviceOrRequestId)
        throws ServiceException {
        // A single id is wrapped in a list. The first match is returned, or null when nothing is
        // found.
        List<ServiceInfo> serviceInfoList = this.batchQueryServiceInfoWithoutReq(serviceInfoType,
            Lists.newArrayList(serviceOrRequestId));
        if (CollectionUtils.isNotEmpty(serviceInfoList)) {
            return serviceInfoList.get(0);
        }
        return null;
    }

    @Override
    public List<String> pageQueryNeedToUpgradeHistoryRequestIds(String serviceType, String serviceTypeVersion,
        String nodeType, int limit, int offset) throws ServiceException {
        // History request ids are paged the same way as service ids. No info type name is passed
        // because this query is only for history.
        QueryParamPo queryParamPo = new QueryParamPo().setServiceType(serviceType).setVersion(serviceTypeVersion)
            .setLimit(limit).setOffset(offset);
        List<String> requestIdList = Lists.newArrayList();
        List<byte[]> byteRequestIdList = Exceptions.of(
            () -> getServiceInfoUpgradeMapper().queryNeedToUpgradeHistoryRequestIds(queryParamPo, nodeType));
        if (CollectionUtils.isNotEmpty(byteRequestIdList)) {
            for (byte[] byteRequestId : byteRequestIdList) {
                requestIdList.add(MOPOConverter.toStr(byteRequestId));
            }
        }
        return requestIdList;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateYVersion(ServiceInfoType serviceInfoType, String serviceType, String sourceVersion,
        String targetVersion) throws ServiceException {
        // 将实例和服务的 Y 版本从源版本更新到目标版本
        Map<String, String> packageVersionMap = Maps.newHashMap();
        // The impl update gets a JSON map with a single entry, such as {"vpn":"2.1"}, built from
        // serviceType and targetVersion. The service update gets targetVersion as a plain string.
        packageVersionMap.put(serviceType, targetVersion);
        // Impls are moved from sourceVersion before services, and both steps run in the same
        // transaction.
        Exceptions.as(() -> getServiceInfoUpgradeMapper()
            .updateImplYVersion(serviceInfoType.getName(),
                serviceType, sourceVersion, JsonUtil.toJson(packageVersionMap)));
        Exceptions.as(() -> getServiceInfoUpgradeMapper()
            .updateServiceYVersion(serviceInfoType.getName(),
                serviceType, sourceVersion, targetVersion));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void commitUpgradeData(Map<ServiceInfoType, UpgradeDataDBSaveModel> saveModelMap)
        throws ServiceException {
        // A null or empty map commits nothing.
        if (MapUtils.isEmpty(saveModelMap)) {
            return;
        }
        for (Map.Entry<ServiceInfoType, UpgradeDataDBSaveModel> entryItem : saveModelMap.entrySet()) {
            // One helper save runs per service info type, each with the mapper obtained here.
            upgradeDaoHelper.saveUpgradeData(getServiceInfoUpgradeMapper(), entryItem.getKey(), entryItem.getValue());
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateServiceProperties(ServiceInfoType serviceInfoType, List<ServiceInfo> serviceInfoList)
        throws ServiceException {
        // History types key their vertices by request id and write with CommitType.HISTORY; all
        // other types use COMMITTED.
        boolean isHistoryService = serviceInfoType.isHistoryServiceInfoType();
        CommitType commitType = serviceInfoType.isHistoryServiceInfoType() ? CommitType.HISTORY : CommitType.COMMITTED;
        List<ServiceVertex> serviceVertexList
            = upgradeDaoHelper.serviceInfoToVertex(isHistoryService, serviceInfoList);
        serviceVertexDao.update(serviceVertexList, commitType);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void commitUpgradeMergeInfo(String serviceOrRequestId, ServiceInfoType serviceInfoType,
        ServiceUpgradeInfoMO upgradeInfoMO, ServiceInfo serviceInfo, ImplInfo implInfo) throws ServiceException {
        // The impl is updated only for the node ids that are keys of the upgrade command map, so
        // upgradeInfoMO and its command map must be non-null whenever implInfo is given.
        if (null != implInfo) {
            List<String> nodeIdList = Lists.newArrayList(upgradeInfoMO.getNodeUpgradeCommand().keySet());
            implDao.updateImplInfo(implInfo, nodeIdList);
        }
        if (null != serviceInfo) {
            // This calls this.updateServiceProperties directly, so the inner method runs inside
            // this method's transaction.
            this.updateServiceProperties(serviceInfoType, Lists.newArrayList(serviceInfo));
        }
        // The upgrade info record for the id is always deleted last, even when both implInfo and
        // serviceInfo are null.
        serviceUpgradeInfoDao.deleteDirectly(Lists.newArrayList(serviceOrRequestId), serviceInfoType);
    }

    /**
     * The mapper is fetched from AbstractDao on every call instead of being kept in a field.
     */
    private ServiceInfoUpgradeMapper getServiceInfoUpgradeMapper() {
        return getMapper(ServiceInfoUpgradeMapper.class);
    }
}
