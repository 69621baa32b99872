/*
 * Batch readers that turn lists of ids or InfoReadTaskDataItem objects into single DAO calls for
 * service infos, root service infos, impl infos and stored upgrade infos. They return the results
 * as lists or as maps keyed by id. Root service reads check RootServiceInfoCache first, so only
 * ids found neither in the caller's map nor in the cache reach the database.
 */
package com.huawei.dsoe.versionupgrade.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceUpgradeDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceUpgradeInfoDao;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mode.ImplInfoQueryMode;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.plugincbb.upgrade.DataUpgradeParam;
import com.huawei.dsoe.plugincbb.upgrade.ImplInfoUpgradeParam;
import com.huawei.dsoe.plugincbb.upgrade.NodeInfoUpgradeParam;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;
import com.huawei.dsoe.versionupgrade.cache.RootServiceInfoCache;
import com.huawei.dsoe.versionupgrade.model.InfoReadTaskDataItem;
import com.huawei.dsoe.versionupgrade.spring.SpringUtilManager;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class ServiceInfoReadTaskHelper {
    private final ImplDao implDao = SpringUtilManager.getImplDao();

    private final ServiceUpgradeDao serviceUpgradeDao = SpringUtilManager.getServiceUpgradeDao();
    private final ServiceUpgradeInfoDao serviceUpgradeInfoDao = SpringContextUtil.getBean(ServiceUpgradeInfoDao.class);

    public void batchQueryRootServiceInfo(Map<String, ServiceInfo> rootServiceInfoMap,
        List<String> rootServiceIdList) throws ServiceException {
        // Ids to fetch are gathered in a set, so a root id listed twice is queried once.
        Set<String> needToQueryServiceIds = Sets.newHashSet();
        for (String rootServiceId : rootServiceIdList) {
            // Each id is resolved in order: the caller's map, then the shared cache, then the
            // database batch below. Example: for ids A, B and C, where A is already in the map and
            // B is cached, only C is queried.
            if (rootServiceInfoMap.containsKey(rootServiceId)) {
                continue;
            }
            ServiceInfo rootServiceInfo = RootServiceInfoCache.getInstance().getServiceInfo(rootServiceId);
            if (null != rootServiceInfo) {
                rootServiceInfoMap.put(rootServiceId, rootServiceInfo);
                continue;
            }
            needToQueryServiceIds.add(rootServiceId);
        }
        // When every id is already found, no DAO call is made. Ids the DAO does not return stay
        // absent from the map.
        if (CollectionUtils.isNotEmpty(needToQueryServiceIds)) {
            List<ServiceInfo> rootServiceInfoList = serviceUpgradeDao
                .batchQueryServiceInfoWithoutReq(ServiceInfoType.ROOT_SERVICE, Lists.newArrayList(needToQueryServiceIds));
            rootServiceInfoList.stream().forEach(curServiceInfo -> {
                rootServiceInfoMap.put(curServiceInfo.getId(), curServiceInfo);
                // Every fetched root is also cached, so later batches in the same process find it
                // without a query.
                RootServiceInfoCache.getInstance().putServiceInfo(curServiceInfo);
            });
        }
    }

    public List<ServiceInfo> batchQueryServiceInfo(ServiceInfoType serviceInfoType,
        List<InfoReadTaskDataItem> taskDataItemList) throws ServiceException {
        // The ids keep the order of the task items and all go to the DAO in one call with the
        // given type.
        List<String> serviceOrRequestIdList =
            Lists.newArrayList(CollectionUtils.collect(taskDataItemList, InfoReadTaskDataItem::getServiceOrRequestId));

        return serviceUpgradeDao
            .batchQueryServiceInfoWithoutReq(serviceInfoType, serviceOrRequestIdList);
    }

    public Map<String, ImplInfo> batchQueryImplInfo(List<ServiceInfo> serviceInfoList,
        DataUpgradeParam dataUpgradeParam, boolean isRecycleBinService) throws ServiceException {
        Map<String, ImplInfo> implInfoMap = Maps.newHashMap();
        // When the upgrade param needs no impl info, an empty, modifiable map is returned and no
        // query is made.
        if (!dataUpgradeParam.isNeedToQueryImplInfo()) {
            return implInfoMap;
        }
        List<String> nodeTypeList = parseNodeTypeList(dataUpgradeParam);
        // Extend info is always read. Draft impls are read only for recycle-bin services.
        ImplInfoQueryMode queryMode =
            new ImplInfoQueryMode().setWithExtendInfo(true).setWithDraft(isRecycleBinService);

        ImplInfoUpgradeParam implInfoUpgradeParam = dataUpgradeParam.getImplInfoUpgradeParam();
        // parseNodeTypeList returns an empty list both when the param is missing and when all
        // nodes change. So the node-type filter is applied only when a param exists and names
        // specific nodes.
        if (implInfoUpgradeParam != null && !implInfoUpgradeParam.isAllNodesChange()) {
            queryMode.setNodeTypeList(nodeTypeList);
        }

        // Each ServiceInfo is cast to ServiceInformation to get its impl id. An element of another
        // type throws ClassCastException.
        List<String> implIdList = Lists.newArrayList(CollectionUtils
            .collect(serviceInfoList, serviceInfo -> ((ServiceInformation) serviceInfo).getImplID()));
        List<ImplInfo> implInfoList = implDao.getMoByIds(implIdList, queryMode);
        // The map is keyed by impl id. Collectors.toMap throws IllegalStateException if two
        // returned impls share an id.
        return implInfoList.stream().collect(Collectors.toMap(ImplInfo::getId, implInfo -> implInfo));
    }

    public Map<String, ServiceUpgradeInfoMO> batchQueryServiceUpgradeInfo(ServiceInfoType serviceInfoType,
        List<ServiceInfo> serviceInfoList) throws ServiceException {
        List<String> serviceOrReqIdList = Lists.newArrayListWithCapacity(serviceInfoList.size());
        // For history types, the query ids are the request ids from each service's request info.
        // For all other types, they are the service ids.
        boolean isHistoryService = serviceInfoType.isHistoryServiceInfoType();
        serviceInfoList
            .forEach(
                curServiceInfo -> serviceOrReqIdList
                    .add(isHistoryService ? curServiceInfo.getRequestInfo().getId() : curServiceInfo.getId()));

        List<ServiceUpgradeInfoMO> serviceUpgradeInfoList =
            serviceUpgradeInfoDao.query(serviceOrReqIdList, serviceInfoType);
        // The map is keyed by each MO's own id, and a duplicate id makes toMap throw.
        return serviceUpgradeInfoList.stream()
            .collect(Collectors.toMap(ServiceUpgradeInfoMO::getId, infoMO -> infoMO));
    }

    public List<String> parseNodeTypeList(DataUpgradeParam upgradeParam) {
        ImplInfoUpgradeParam implInfoUpgradeParam = upgradeParam.getImplInfoUpgradeParam();
        // Returns a new empty list when there is no impl param or when all nodes change. Otherwise
        // it returns one node type per NodeInfoUpgradeParam, in list order, with duplicates kept.
        if (null == implInfoUpgradeParam) {
            return Lists.newArrayList();
        }
        boolean allNodesChange = implInfoUpgradeParam.isAllNodesChange();
        if (allNodesChange) {
            return Lists.newArrayList();
        }
        List<NodeInfoUpgradeParam> nodeInfoUpgradeParams = implInfoUpgradeParam.getNodeInfoUpgradeParams();
        return Lists.newArrayList(CollectionUtils.collect(nodeInfoUpgradeParams,
            nodeInfoUpgradeParam -> nodeInfoUpgradeParam.getNodeType()));
    }

}
