/*
 * Persists a prepared service upgrade and turns service info into vertex rows. saveUpgradeData
 * takes an UpgradeDataDBSaveModel and sends each of its add, update and delete collections to the
 * matching DAO: upgrade info, fulfill nodes, L1 indexes, and node and service L2 indexes. It then
 * writes the new service type versions and impl package versions through the mapper the caller
 * passes in. The two serviceInfoToVertex overloads turn ServiceInfo properties into UTF-8 JSON
 * bytes keyed by a service or request id, and skip entries that have no properties.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.common.converter.JsonObjectConverter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ImplStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplFulfillNodeDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplSpecialIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.IndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceSpecialIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceUpgradeInfoDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ServiceInfoUpgradeMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceVertex;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.SpecialIndexType;
import com.huawei.dsoe.dsoemanagementservice.dao.model.UpgradeDataDBSaveModel;
import com.huawei.dsoe.dsoemanagementservice.dao.util.JsonNodeUtil;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * ServiceUpgradeDaoHelper
 **/
@Component
@Lazy
public class ServiceUpgradeDaoHelper {
    @Resource
    @Lazy
    private ImplFulfillNodeDao fulfillNodeDao;

    @Resource
    @Lazy
    private ServiceUpgradeInfoDao serviceUpgradeInfoDao;

    @Resource
    @Lazy
    private IndexDao indexDao;

    @Resource
    @Lazy
    private ServiceSpecialIndexDao serviceSpecialIndexDao;

    @Resource
    @Lazy
    private ImplSpecialIndexDao implSpecialIndexDao;

    /**
     * 保存升级合并数据
     *
     * @param upgradeMapper mapper
     * @param serviceInfoType 服务类型
     * @param saveModel 保存数据模型
     */
    public void saveUpgradeData(ServiceInfoUpgradeMapper upgradeMapper, ServiceInfoType serviceInfoType,
        UpgradeDataDBSaveModel saveModel) throws ServiceException {
        // Upgrade info rows are inserted and updated first, both tagged with the same
        // serviceInfoType that governs the rest of this save.
        this.serviceUpgradeInfoDao.insert(saveModel.getNeedToAddServiceUpgradeInfos(), serviceInfoType);
        this.serviceUpgradeInfoDao.update(saveModel.getNeedToUpdateServiceUpgradeInfos(), serviceInfoType);

        // HISTORY_SERVICE maps to the history impl state and every other type, such as root or
        // member, maps to the current state. This one byte tags every node, L1 index and node L2
        // index inserted below, so all rows from one save share a state.
        byte implState = serviceInfoType.equals(ServiceInfoType.HISTORY_SERVICE) ? ImplStateEnum.HISTORY_IMPLSTATE.getValue() :
                ImplStateEnum.CURRENT_IMPLSTATE.getValue();

        this.fulfillNodeDao.insert(saveModel.getNeedToAddNodes(), implState);
        // Deletion is limited to the node types in the model's node type list, which is copied
        // into a new list before the call.
        this.fulfillNodeDao.deleteByNodeUniqueIds(saveModel.getNeedToDeleteNodes(),
            Lists.newArrayList(saveModel.getNodeTypeList()));
        // Service-level L2 indexes are always updated as SPECIAL_INDEX_INTENT, whatever the
        // serviceInfoType.
        this.serviceSpecialIndexDao.update(saveModel.getNeedToUpdateServiceL2Indexes(),
            SpecialIndexType.SPECIAL_INDEX_INTENT);
        // The L1 maps are keyed by IndexType, so each index type gets one insert call and one
        // delete call below; an empty map makes no calls.
        for (Map.Entry<IndexType, List<IndexMO>> entryItem : saveModel.getNeedToAddL1Indexes().entrySet()) {
            this.indexDao.insert(entryItem.getValue(), entryItem.getKey(), implState);
        }
        for (Map.Entry<IndexType, List<IndexMO>> entryItem : saveModel.getNeedToDeleteL1Indexes().entrySet()) {
            this.indexDao.deleteByIndexMos(entryItem.getValue(), entryItem.getKey());
        }
        // Node L2 maps are keyed by a string that is passed unchanged to the DAO as its second
        // argument, one call per key.
        for (Map.Entry<String, List<ImplSpecialIndexMO>> entryItem : saveModel.getNeedToAddNodeL2Indexes().entrySet()) {
            this.implSpecialIndexDao.insert(entryItem.getValue(), entryItem.getKey(), implState);
        }
        for (Map.Entry<String, List<ImplSpecialIndexMO>> entryItem : saveModel.getNeedToUpdateNodeL2Indexes()
            .entrySet()) {
            this.implSpecialIndexDao.update(entryItem.getValue(), entryItem.getKey());
        }
        // Version columns are refreshed last, after all row changes, using the mapper from the
        // caller.
        this.refreshPackageVersion(upgradeMapper, serviceInfoType, saveModel);
    }

    /**
     * Sets serviceTypeVersion on the listed services of this info type. A null or empty list
     * returns without a mapper call. Ids are converted to bytes with MOPOConverter because the
     * mapper takes byte arrays, and the call runs through Exceptions.as.
     */
    private void updateServiceTypeVersion(ServiceInfoUpgradeMapper upgradeMapper, ServiceInfoType serviceInfoType,
        List<String> serviceIdList, String serviceTypeVersion) throws ServiceException {
        if (CollectionUtils.isEmpty(serviceIdList)) {
            return;
        }
        List<byte[]> byteServiceIdList = Lists.newArrayList();
        for (String serviceId : serviceIdList) {
            byteServiceIdList.add(MOPOConverter.toByte(serviceId));
        }
        Exceptions.as(() -> upgradeMapper.updateServiceTypeVersion(serviceInfoType.getName(), byteServiceIdList,
            serviceTypeVersion));
    }

    /**
     * Works the same way as updateServiceTypeVersion but for impl package versions: an empty list
     * is skipped, ids become bytes, and there is one mapper call.
     */
    private void updateImplPackageVersion(ServiceInfoUpgradeMapper upgradeMapper, List<String> implIdList,
        String packageVersion) throws ServiceException {
        if (CollectionUtils.isEmpty(implIdList)) {
            return;
        }
        List<byte[]> byteImplIdList = Lists.newArrayList();
        for (String implId : implIdList) {
            byteImplIdList.add(MOPOConverter.toByte(implId));
        }
        Exceptions.as(() -> upgradeMapper.updateImplPackageVersion(byteImplIdList, packageVersion));
    }

    /**
     * Both maps are keyed by version, and each value is the list of ids to move to that version.
     * For example, {"2.0": [s1, s2]} gives one update that sets 2.0 on s1 and s2. A null or empty
     * map, or an entry with an empty list, makes no call.
     */
    private void refreshPackageVersion(ServiceInfoUpgradeMapper upgradeMapper, ServiceInfoType serviceInfoType,
        UpgradeDataDBSaveModel saveModel) throws ServiceException {
        if (MapUtils.isNotEmpty(saveModel.getServiceVersionMap())) {
            for (Map.Entry<String, List<String>> versionEntry : saveModel.getServiceVersionMap().entrySet()) {
                updateServiceTypeVersion(upgradeMapper, serviceInfoType, versionEntry.getValue(),
                    versionEntry.getKey());
            }
        }
        if (MapUtils.isNotEmpty(saveModel.getImplPackageVersionMap())) {
            for (Map.Entry<String, List<String>> versionEntry : saveModel.getImplPackageVersionMap().entrySet()) {
                updateImplPackageVersion(upgradeMapper, versionEntry.getValue(), versionEntry.getKey());
            }
        }
    }

    /**
     * 服务属性批量转换
     *
     * @param isHistoryService 是否历史
     * @param serviceInfoList 转换列表
     * @return List
     */
    public List<ServiceVertex> serviceInfoToVertex(boolean isHistoryService, Collection<ServiceInfo> serviceInfoList)
        throws ServiceException {
        // The result list is sized to the input and keeps its order, but entries whose conversion
        // returns null are dropped, so the output can be shorter than the input.
        final List<ServiceVertex> vertexList = Lists.newArrayListWithExpectedSize(serviceInfoList.size());
        for (ServiceInfo mo : serviceInfoList) {
            // 转换
            ServiceVertex po = this.serviceInfoToVertex(isHistoryService, mo);
            if (Objects.nonNull(po)) {
                vertexList.add(po);
            }
        }
        return vertexList;
    }

    /**
     * 服务属性转换
     *
     * @param isHistoryService 是否历史
     * @param serviceInfo 转换对象
     * @return ServiceVertex
     */
    public ServiceVertex serviceInfoToVertex(boolean isHistoryService, ServiceInfo serviceInfo)
        throws ServiceException {
        // A null serviceInfo, or properties that JsonNodeUtil reports as a null node, gives no
        // vertex.
        if ((null == serviceInfo) || JsonNodeUtil.isNodeNull(serviceInfo.getProperties())) {
            return null;
        }
        final ServiceVertex serviceVertex = new ServiceVertex();
        // History vertices are keyed by the id of their request info, and all other vertices by
        // the service id. The same ServiceInfo therefore maps to different roots depending on
        // isHistoryService.
        serviceVertex.setRootId(isHistoryService ? serviceInfo.getRequestInfo().getId() : serviceInfo.getId());
        String serviceProp = JsonObjectConverter.jsonNodeToStr(serviceInfo.getProperties());
        // A null or empty serialized string is stored as null properties rather than as an empty
        // byte array.
        serviceVertex.setProperties(
            StringUtils.isNotEmpty(serviceProp) ? serviceProp.getBytes(StandardCharsets.UTF_8) : null);
        return serviceVertex;
    }
}
