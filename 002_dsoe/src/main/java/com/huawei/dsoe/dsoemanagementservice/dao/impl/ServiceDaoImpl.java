/*
 * Persists service records and keeps their detail tables in step: a service's basic row goes to
 * the main service table and a fast statistics table, or only to a separate member table when the
 * service is a member atomic service, while its decomposed topology vertices, index entries and
 * resource mappings go through their own DAOs and its request record through the request DAO.
 * Every write is transactional, deletes cascade to the detail tables, and a property update
 * deletes and then re-saves the detail rows. Reads query the main table and fall back to the
 * member table when rows are missing, then refill index, request and upgrade data and reorder the
 * results to match the requested ids. The type field is passed to every mapper call and resolved
 * to a CommitType for the detail DAOs, so it must be set before any method runs.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.uuid.UUIDUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ResourceMappingDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceVertexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.ServiceInfoConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance.ServiceDecompose;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.FilterSortPageMapperV2;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.MemberServiceInfoMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.RecycleServiceMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ServiceFastStatisticsMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ServiceInfoMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.InstanceAndServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.InstanceInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ResourceMappingMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceVertex;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterParams;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceInfoPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SimpleServiceInfoPo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Transactional;

public class ServiceDaoImpl extends AbstractDao implements ServiceDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDaoImpl.class);

    /**
     * Largest batch handed to a single mapper call when inserting or deleting lists; longer lists
     * are split by DivideListGroup using this size.
     */
    private static final int DEFAULT_GROUP_SIZE = 100;

    /**
     * Commit type name passed as-is to every mapper call and turned into a CommitType by
     * getCommitType on each use; it is set through setType and also decides whether getMoByIdsImpl
     * merges upgrade info.
     */
    private String type;

    @Resource
    @Lazy
    private ServiceDaoHelper serviceDaoHelper;
    @Resource
    @Lazy
    private ServiceInfoConverter serviceInfoConverter;
    @Resource
    @Lazy
    private RequestDao requestDao;
    @Resource
    @Lazy
    private ServiceVertexDao serviceVertexDao;
    @Lazy
    @Resource
    private ServiceIndexDao serviceIndexDao;
    /**
     * The resource mapping DAO is picked by the bean name intentResourceMappingDao, not by type.
     */
    @Resource(name = "intentResourceMappingDao")
    @Lazy
    private ResourceMappingDao resourceMappingDao;

    @Resource
    @Lazy
    private ServiceFilterSortPageImpl serviceFilterSortPage;

    @Resource
    @Lazy
    private ServiceDecompose serviceDecompose;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMosToDBNoRequest(List<ServiceInfo> serviceInfoList) throws ServiceException {
        if (nonEmpty(serviceInfoList, "addMosToDBNoRequest")) {
            List<ServiceInfoPo> serviceInfoPoList = Lists.newArrayList();
            List<ServiceInfoPo> memberServiceInfoPoList = Lists.newArrayList();
            List<ServiceVertex> serviceVertexList = Lists.newArrayList();
            List<ResourceMappingMO> resourceMappingMoList = Lists.newArrayList();
            List<InstanceAndServiceInfo> instanceAndServiceInfoList = Lists.newArrayList();
            // One timestamp is taken for the whole batch, so every record inserted by this call
            // gets the same uncommit time.
            long curTimeStamp = System.currentTimeMillis();

            for (ServiceInfo curServiceInfo : serviceInfoList) {
                ServiceInfoPo curServiceInfoPo = serviceInfoConverter.moToPo(curServiceInfo);
                curServiceInfoPo.setUncommitTime(curTimeStamp);
                // Member services go only to the member table below; all others go to the main and
                // fast statistics tables through batchGroupInsert.
                if (isMemberType(curServiceInfo)) {
                    memberServiceInfoPoList.add(curServiceInfoPo);
                } else {
                    serviceInfoPoList.add(curServiceInfoPo);
                }

                // Each service is decomposed into topology vertices and resource mappings; these
                // are collected for members and non-members alike and written in one call each
                // after the loop.
                InstanceInfo instanceInfo = serviceDecompose.decompose(curServiceInfo, false);
                serviceVertexList.addAll(instanceInfo.getServiceVertexList());
                resourceMappingMoList.addAll(instanceInfo.getResourceMappingList());
                // Only non-member services are indexed, the same rule saveDetailProperties
                // follows, so member services never get index rows.
                if (!isMemberType(curServiceInfo)) {
                    instanceAndServiceInfoList.add(new InstanceAndServiceInfo(instanceInfo, curServiceInfo));
                }
            }

            // Basic rows are written before the detail rows; with the whole method in one
            // transaction, a failure in any later insert rolls these back too.
            batchGroupInsert(serviceInfoPoList, getCommitType());
            // 成员原子服务单独放入表service_info_member
            for (List<ServiceInfoPo> memberGroup : new DivideListGroup().divide(
                new ArrayList<>(memberServiceInfoPoList), DEFAULT_GROUP_SIZE)) {
                // Member rows skip the fast statistics table; only the member mapper receives
                // them, one group at a time.
                Exceptions.as(() -> getMemberServiceMapper().insert(memberGroup, type));
            }

            serviceVertexDao.insert(serviceVertexList, getCommitType());

            serviceIndexDao.addMosToDB(instanceAndServiceInfoList, getCommitType());

            resourceMappingDao.insert(resourceMappingMoList, getCommitType());
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateMosToDBNoRequest(List<ServiceInfo> serviceInfoList) throws ServiceException {
        if (nonEmpty(serviceInfoList, "updateMOsToDBNoRequest")) {
            // Update is done as delete then insert; the call is made on this object, so it runs
            // inside the transaction this method already opened and a failed insert also undoes
            // the delete.
            deleteMosNoRequest(serviceInfoList);
            addMosToDBNoRequest(serviceInfoList);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateServiceBasicInfoAndProperties(ServiceInfo serviceInfo) throws ServiceException {
        if (nonEmpty(serviceInfo, "updateServiceBasicInfoAndProperties")) {
            // 1.更新服务基本信息
            Exceptions.as(() -> getMapper().update(serviceInfoConverter.moToPo(serviceInfo), type));

            // 2.更新业务实Instance属性
            if (serviceInfo.getProperties() != null) {
                // When properties are null the topology, index and mapping rows are left as they
                // are.
                updateDetailProperties(serviceInfo);
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteMosNoRequest(List<ServiceInfo> serviceInfoList) throws ServiceException {
        if (nonEmpty(serviceInfoList, "deleteMosNoRequest")) {
            List<byte[]> byteServiceIds = Lists.newArrayList();
            List<byte[]> memberByteServiceIds = Lists.newArrayList();
            for (ServiceInfo curServiceInfo : serviceInfoList) {
                // Every id, member or not, is added to this list, so main table, fast statistics
                // and all cascade deletes receive member ids as well; member ids are also
                // collected separately for the member table.
                byteServiceIds.add(MOPOConverter.toByte(curServiceInfo.getId()));
                if (isMemberType(curServiceInfo)) {
                    memberByteServiceIds.add(MOPOConverter.toByte(curServiceInfo.getId()));
                }
            }

            // Basic rows are deleted in groups of at most DEFAULT_GROUP_SIZE ids, each group
            // removed from both the main and the fast statistics table.
            List<List<byte[]>> groupList = new DivideListGroup().divide(new ArrayList<>(byteServiceIds),
                DEFAULT_GROUP_SIZE);

            for (List<byte[]> group : groupList) {
                Exceptions.as(() -> getMapper().delete(group, type));

                Exceptions.as(() -> getServiceFastStatisticsMapper().delete(group, type));
            }

            // 删除到service_info_member
            for (List<byte[]> memberGroup : new DivideListGroup().divide(new ArrayList<>(memberByteServiceIds),
                DEFAULT_GROUP_SIZE)) {
                Exceptions.as(() -> getMemberServiceMapper().delete(memberGroup, type));
            }

            // 级联删除topology
            serviceVertexDao.delete(byteServiceIds, getCommitType());
            // 级联删除索引表
            serviceIndexDao.delete(byteServiceIds, getCommitType());

            // The cascade deletes below use the full id list in one call each rather than the
            // groups.
            resourceMappingDao.delete(byteServiceIds, getCommitType());
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMo(ServiceInfo serviceInfo) throws ServiceException {
        if (nonEmpty(serviceInfo, "addMo")) {
            // The false flag makes addServiceInfoAndDealRequest insert a new request record;
            // addMoAndUpdateRequest passes true to update an existing one.
            addServiceInfoAndDealRequest(serviceInfo, false);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMoAndUpdateRequest(ServiceInfo serviceInfo) throws ServiceException {
        if (nonEmpty(serviceInfo, "addMoAndUpdateRequest")) {
            addServiceInfoAndDealRequest(serviceInfo, true);
        }
    }

    private void addServiceInfoAndDealRequest(ServiceInfo serviceInfo, boolean isUpdateRequest)
        throws ServiceException {
        // The service and its detail rows are saved before the request, and the request info must
        // be non-null because it is read right after.
        addServiceInfoNoRequest(serviceInfo);

        // The request record is stamped with the service's intent provision state so both tables
        // hold the same value.
        serviceInfo.getRequestInfo().setIntentProvisonState(serviceInfo.getIntentProvisonState());

        if (isUpdateRequest) {
            requestDao.updateMo(serviceInfo.getRequestInfo());
        } else {
            requestDao.addMo(serviceInfo.getRequestInfo());
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMoNoRequest(ServiceInfo serviceInfo) throws ServiceException {
        if (nonEmpty(serviceInfo, "addMo")) {
            addServiceInfoNoRequest(serviceInfo);
        }
    }

    private void addServiceInfoNoRequest(ServiceInfo serviceInfo) throws ServiceException {
        // Single-record version of addMosToDBNoRequest: each record gets its own current timestamp
        // as uncommit time.
        ServiceInfoPo serviceInfoPo = serviceInfoConverter.moToPo(serviceInfo);
        serviceInfoPo.setUncommitTime(System.currentTimeMillis());
        // Member services are written only to the member table; others go to both the main and the
        // fast statistics table.
        if (isMemberType(serviceInfo)) {
            // 成员原子服务单独放入表service_info_member
            Exceptions.as(() -> getMemberServiceMapper().insert(Collections.singletonList(serviceInfoPo), type));
        } else {
            Exceptions.as(() -> getMapper().insert(Collections.singletonList(serviceInfoPo), type));
            Exceptions.as(
                () -> getServiceFastStatisticsMapper().insert(Collections.singletonList(serviceInfoPo), type));
        }

        // processImplState runs after the basic row exists and before the detail rows are saved.
        serviceDaoHelper.processImplState(serviceInfo, type);
        // 4.保存业务实例到数据库
        saveDetailProperties(serviceInfo, true);
    }

    private void saveDetailProperties(ServiceInfo serviceInfo, boolean isServiceCreateScene) throws ServiceException {
        // The category is added to the properties first, so the decomposition below works on the
        // amended properties.
        serviceDaoHelper.addCategoryToProperties(serviceInfo);
        InstanceInfo instanceInfo = serviceDecompose.decompose(serviceInfo, false);

        serviceVertexDao.insert(instanceInfo.getServiceVertexList(), getCommitType());

        // 成员原子服务不做过索引
        if (!isMemberType(serviceInfo)) {
            // 根据参数isServiceCreateScene控制索引存储的值
            serviceIndexDao.addMo(instanceInfo, serviceInfo, getCommitType(), isServiceCreateScene);
        }

        resourceMappingDao.insert(instanceInfo.getResourceMappingList(), getCommitType());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean delMo(ServiceInfo serviceInfo) throws ServiceException {
        if (nonEmpty(serviceInfo, "delMo")) {
            // Returns false only when the guard rejects a null service; otherwise the result of
            // delMos, which is true.
            return delMos(Collections.singletonList(serviceInfo));
        }
        return false;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean delMos(List<ServiceInfo> serviceInfos) throws ServiceException {
        // The guard only decides whether anything is deleted; the method returns true even for a
        // null or empty list.
        if (nonEmptyList(serviceInfos, "delMos")) {
            List<byte[]> uuidList = Lists.newArrayListWithCapacity(serviceInfos.size());
            List<byte[]> memUuidList = Lists.newArrayListWithCapacity(serviceInfos.size());
            for (ServiceInfo serviceInfo : serviceInfos) {
                // 判断是否是子成员服务
                if (isMemberType(serviceInfo)) {
                    memUuidList.add(MOPOConverter.toByte(serviceInfo.getId()));
                } else {
                    uuidList.add(MOPOConverter.toByte(serviceInfo.getId()));
                }
            }
            deleteServiceDetailAndServiceBasic(serviceInfos, uuidList, memUuidList);
        }
        return true;
    }

    /**
     * Shared by delMos and delMosWithRequest: detail rows of each service are deleted one service
     * at a time, then basic rows in one call per table.
     */
    private void deleteServiceDetailAndServiceBasic(List<ServiceInfo> serviceInfos, List<byte[]> uuidList,
        List<byte[]> memUuidList) throws ServiceException {
        for (ServiceInfo serviceInfo : serviceInfos) {
            byte[] byteServiceId = MOPOConverter.toByte(serviceInfo.getId());

            // 级联删除拓扑关系表
            serviceVertexDao.delete(Collections.singletonList(byteServiceId), getCommitType());
            CommitType commitType = getCommitType();
            // 级联删除索引表
            if (!isMemberType(serviceInfo)) {
                // Member services are never indexed, so their index delete is skipped; topology
                // and mapping rows are deleted for every service.
                serviceIndexDao.delete(byteServiceId, commitType);
            }
            resourceMappingDao.delete(byteServiceId, commitType);
        }

        // An empty list skips the mapper call, e.g. a batch made only of member services touches
        // only the member table.
        if (CollectionUtils.isNotEmpty(uuidList)) {
            // 删除到service_info表
            Exceptions.as(() -> getMapper().delete(uuidList, type));

            Exceptions.as(() -> getServiceFastStatisticsMapper().delete(uuidList, type));
        }

        if (CollectionUtils.isNotEmpty(memUuidList)) {
            // 删除到service_info_member
            Exceptions.as(() -> getMemberServiceMapper().delete(memUuidList, type));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean delMoAndRequest(ServiceInfo serviceInfo) throws ServiceException {
        if (nonEmpty(serviceInfo, "delMoAndRequest")) {
            return delMosWithRequest(Collections.singletonList(serviceInfo));
        }
        return false;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean delMosWithRequest(List<ServiceInfo> serviceInfos) throws ServiceException {
        if (nonEmptyList(serviceInfos, "delMosWithRequest")) {
            List<byte[]> uuidList = Lists.newArrayListWithCapacity(serviceInfos.size());
            List<byte[]> memUuidList = Lists.newArrayListWithCapacity(serviceInfos.size());
            for (ServiceInfo serviceInfo : serviceInfos) {
                // 判断是否是子成员服务
                if (isMemberType(serviceInfo)) {
                    memUuidList.add(MOPOConverter.toByte(serviceInfo.getId()));
                } else {
                    uuidList.add(MOPOConverter.toByte(serviceInfo.getId()));
                }
                // 删除服务需要删除请求表
                requestDao.delMo(serviceInfo.getRequestInfo());
            }
            deleteServiceDetailAndServiceBasic(serviceInfos, uuidList, memUuidList);
        }

        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateMo(ServiceInfo serviceInfo) throws ServiceException {
        if (nonEmpty(serviceInfo, "updateMo")) {
            // Wraps the single service in a list so it takes the same path as updateMos, including
            // the request table update.
            return updateMos(Collections.singletonList(serviceInfo));
        }

        return false;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateMoNoRequest(ServiceInfo serviceInfo) throws ServiceException {
        if (nonEmpty(serviceInfo, "updateMoNoRequest")) {
            // Same table choice as updateMos, but the request table is never written here.
            ServiceInfoPo serviceInfoPo = serviceInfoConverter.moToPo(serviceInfo);
            if (isMemberType(serviceInfo)) {
                Exceptions.as(() -> getMemberServiceMapper().update(serviceInfoPo, type));
            } else {
                Exceptions.as(() -> getMapper().update(serviceInfoPo, type));
                Exceptions.as(() -> getServiceFastStatisticsMapper().update(serviceInfoPo, type));
            }

            // processImplState is called on every update, whether or not the properties changed.
            serviceDaoHelper.processImplState(serviceInfo, type);
            // Null properties mean only the basic row and impl state are updated; non-null
            // properties replace all topology, index and mapping rows.
            if (serviceInfo.getProperties() != null) {
                updateDetailProperties(serviceInfo);
            }
            return true;
        }

        return false;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateMos(List<ServiceInfo> serviceInfos) throws ServiceException {
        if (nonEmptyList(serviceInfos, "updateMos")) {
            for (ServiceInfo serviceInfo : serviceInfos) {
                // 判断是否为成员子服务，是则更新到service_info_member表
                if (isMemberType(serviceInfo)) {
                    Exceptions.as(() -> getMemberServiceMapper().update(serviceInfoConverter.moToPo(serviceInfo),
                        type));
                } else {
                    // 1.更新服务基本信息
                    ServiceInfoPo serviceInfoPo = serviceInfoConverter.moToPo(serviceInfo);
                    Exceptions.as(() -> getMapper().update(serviceInfoConverter.moToPo(serviceInfo), type));

                    Exceptions.as(() -> getServiceFastStatisticsMapper().update(serviceInfoPo, type));
                }

                serviceDaoHelper.processImplState(serviceInfo, type);
                // 2.更新业务实Instance属性
                if (serviceInfo.getProperties() != null) {
                    updateDetailProperties(serviceInfo);
                }

                // 3.更新请求表
                if (serviceInfo.getRequestInfo() != null) {
                    serviceInfo.getRequestInfo().setIntentProvisonState(serviceInfo.getIntentProvisonState());
                    requestDao.updateMo(serviceInfo.getRequestInfo());
                }
            }
        }
        return true;
    }

    /**
     * Detail rows are replaced wholesale: vertex, index and mapping rows for the id are deleted,
     * then rebuilt from the current properties; the index delete also runs for members, which have
     * no index rows.
     */
    private void updateDetailProperties(ServiceInfo serviceInfo) throws ServiceException {
        // 删除历史数据
        byte[] byteServiceId = MOPOConverter.toByte(serviceInfo.getId());
        serviceVertexDao.delete(Collections.singletonList(byteServiceId), getCommitType());
        serviceIndexDao.delete(byteServiceId, getCommitType());
        resourceMappingDao.delete(byteServiceId, getCommitType());

        // 添加新数据
        saveDetailProperties(serviceInfo, false);
    }

    @Override
    public long countOverdueRecycleService(long deadline) throws ServiceException {
        // Counts only the main table for services whose recycle deadline condition matches the
        // given deadline; the member table is not queried.
        return Exceptions.of(() -> getMapper().selectCountOverdueRecycleService(deadline));
    }

    @Override
    public List<ServiceInfo> getOverdueRecycleService(long deadline) throws ServiceException {
        List<ServiceInfoPo> servicePoList = Exceptions.of(() -> getMapper().selectOverdueRecycleService(deadline));
        // No rows gives a new empty list rather than a converted one.
        if (CollectionUtils.isEmpty(servicePoList)) {
            return Lists.newArrayList();
        }
        return serviceInfoConverter.poToMo(servicePoList);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteService(String serviceID) throws ServiceException {
        // Looks the id up in the main table, falling back to the member table; an unknown id
        // leaves the method without deleting anything.
        List<ServiceInfo> serviceInfoList = getServiceInfoByIds(Lists.newArrayList(serviceID));
        if (CollectionUtils.isNotEmpty(serviceInfoList)) {
            ServiceInfo serviceInfo = serviceInfoList.get(0);
            // 删除被依赖的
            serviceDaoHelper.delImpl(serviceInfo);
            delMoAndRequest(serviceInfo);
        }
    }

    @Override
    public List<ServiceInfo> getServiceInfoByIds(List<String> uuidList) throws ServiceException {
        if (nonEmptyList(uuidList, "getMoByIds")) {
            List<byte[]> byteIdList = Lists.newArrayListWithCapacity(uuidList.size());
            for (String uuid : uuidList) {
                byteIdList.add(MOPOConverter.toByte(uuid));
            }
            // Unlike getMoByIdsImpl, this returns raw converted rows with no index, request or
            // upgrade refill and no reordering.
            List<ServiceInfo> serviceInfoList = serviceInfoConverter.poToMo(getMapper().queryByIds(byteIdList, type));

            // 对于原子成员服务单独到service_info_member表查询
            if (serviceInfoList.size() != byteIdList.size()) {
                List<ServiceInfo> memberServiceInfoList = serviceInfoConverter.poToMo(getMemberServiceMapper()
                    .queryByIds(byteIdList, type));
                serviceInfoList.addAll(memberServiceInfoList);
            }

            return serviceInfoList;
        }
        return Lists.newArrayListWithCapacity(0);
    }

    @Override
    public ServiceInfo getMoById(String uuid) throws ServiceException {
        // The id format is checked before any query; a well-formed id with no row gives null and a
        // warning, not an exception.
        UUIDUtils.checkUuid(uuid);
        List<String> uuidList = Lists.newArrayList(uuid);
        // Both flags true: request info is refilled including its extra data.
        List<ServiceInfo> serviceInfoList = getMoByIdsImpl(uuidList, true, true);
        if (CollectionUtils.isNotEmpty(serviceInfoList)) {
            return serviceInfoList.get(0);
        }
        LOGGER.warn("getMoByIdImpl return null:{}", uuid);
        return null;
    }

    @Override
    public ServiceInfo getMoByIdWithoutReqEx(String uuid) throws ServiceException {
        UUIDUtils.checkUuid(uuid);
        List<String> uuidList = Lists.newArrayList(uuid);
        List<ServiceInfo> serviceInfoList = getMoByIdsImpl(uuidList, true, false);
        if (CollectionUtils.isNotEmpty(serviceInfoList)) {
            return serviceInfoList.get(0);
        }
        LOGGER.warn("getMoByIdWithoutReqEx return null:{}", uuid);
        return null;
    }

    @Override
    public List<ServiceInfo> getMoByIds(List<String> uuidList) throws ServiceException {
        // Flags (true, true) refill request info with extra data; the two variants below pass
        // (true, false) and (false, false).
        return getMoByIdsImpl(uuidList, true, true);
    }

    @Override
    public List<ServiceInfo> getMoByIdsWithoutReqEx(List<String> uuidList) throws ServiceException {
        return getMoByIdsImpl(uuidList, true, false);
    }

    @Override
    public List<ServiceInfo> getMoByIdsWithoutReq(List<String> uuidList) throws ServiceException {
        return getMoByIdsImpl(uuidList, false, false);
    }

    private List<ServiceInfo> getMoByIdsImpl(List<String> uuidList, boolean includeReq, boolean includeReqEx)
        throws ServiceException {
        if (nonEmptyList(uuidList, "getMoByIdsImpl")) {
            List<byte[]> byteIdList = Lists.newArrayListWithCapacity(uuidList.size());
            for (String uuid : uuidList) {
                byteIdList.add(MOPOConverter.toByte(uuid));
            }
            List<ServiceInfo> serviceInfoList = serviceInfoConverter.poToMo(getMapper().queryByIds(byteIdList, type));

            // 对于原子成员服务单独到service_info_member表查询
            if (serviceInfoList.size() != byteIdList.size()) {
                List<ServiceInfo> memberServiceInfoList = serviceInfoConverter.poToMo(getMemberServiceMapper()
                    .queryByIds(byteIdList, type));
                serviceInfoList.addAll(memberServiceInfoList);
            }

            // An empty result returns here, skipping every refill step.
            if (CollectionUtils.isEmpty(serviceInfoList)) {
                return serviceInfoList;
            }

            // The map keyed by service id lets the helper find each service when refilling
            // topology instance data from the index, using the requested id list.
            Map<String, ServiceInfo> serviceInfoMap = Maps.newHashMap();
            serviceInfoList.forEach(serviceInfo -> serviceInfoMap.put(serviceInfo.getId(), serviceInfo));
            // 从ServiceIndex表中重新填充拓扑实例信息
            serviceDaoHelper.queryThenResetExInfo(serviceInfoMap, uuidList, getCommitType());

            if (includeReq) {
                // 从Request表中重新填充生命周期状态
                serviceDaoHelper.queryThenResetRequestInfo(serviceInfoList, includeReqEx);
            }

            // 升级信息
            if (CommitType.COMMITTED.getName().equals(type)) {
                serviceDaoHelper.mergeUpgradeInfo(serviceInfoList, false);
            }

            // The combined main and member rows are returned in the order of the requested ids.
            return sortServiceByUuidList(serviceInfoList, uuidList);
        }

        return Lists.newArrayListWithCapacity(0);
    }

    private List<ServiceInfo> sortServiceByUuidList(List<ServiceInfo> serviceInfoList, List<String> uuidList) {
        // Builds the result by walking uuidList: each id is lowercased with Locale.ROOT and looked
        // up in a map keyed by service id, so an input "ABC…" matches a row whose id is "abc…" in
        // any default locale.
        List<ServiceInfo> sortServiceInfos = Lists.newArrayListWithCapacity(serviceInfoList.size());
        Map<String, ServiceInfo> serviceInfoMap = Maps.newHashMap();
        serviceInfoList.forEach(serviceInfo1 -> serviceInfoMap.put(serviceInfo1.getId(), serviceInfo1));
        for (String uuid : uuidList) {
            ServiceInfo serviceInfo = serviceInfoMap.get(StringUtils.lowerCase(uuid, Locale.ROOT));
            // Ids with no matching row are dropped, and an id listed twice yields the same service
            // twice.
            if (Objects.nonNull(serviceInfo)) {
                sortServiceInfos.add(serviceInfo);
            }
        }
        return sortServiceInfos;
    }

    @Override
    public boolean isExisted(String uuid) throws ServiceException {
        // Existence means the main table returns a name for the id; only when it doesn't is the
        // member table asked.
        byte[] uuidToBytes = UUIDUtil.uuidToByteArray(uuid);
        boolean exist = Exceptions.of(() -> getMapper().queryNameById(uuidToBytes, type)) != null;

        if (!exist) {
            exist = Exceptions.of(() -> getMemberServiceMapper().queryNameById(uuidToBytes, type)) != null;
        }

        return exist;
    }

    @Override
    public BatchQueryResult<ServiceInfo> getByFilterSortPageV2(FilterParams filterParams, Boolean needCount)
        throws ServiceException {
        return serviceFilterSortPage.getByFilterSortPageV2(filterParams,
            getMapper(FilterSortPageMapperV2.class),
            getCommitType(),
            needCount);
    }

    @Override
    public BatchQueryResult<ServiceInfo> getByFilterRecycleService(FilterParams filterParams) throws ServiceException {
        return serviceFilterSortPage.getByFilterRecycleService(filterParams, getRecycleServiceMapper());
    }

    @Override
    public boolean isExistedAndNotInRecycle(final String uuid) throws ServiceException {
        byte[] uuidByte = UUIDUtil.uuidToByteArray(uuid);
        // The main table is checked first; a row found there decides the answer alone, even if its
        // state is TERMINATED.
        SimpleServiceInfoPo serviceInfo = Exceptions.of(() -> getMapper().querySimpleServiceByID(uuidByte, type));
        if (serviceInfo != null) {
            // A service counts as existing and outside the recycle bin only when its provision
            // state is not TERMINATED.
            return serviceInfo.getProvisonState() != ProvisionStateEnum.TERMINATED.getValue();
        }

        ServiceInfoPo member = Exceptions.of(() -> getMemberServiceMapper().queryById(uuidByte, type));
        // Null means no member row either, so the result is false.
        return member != null && member.getProvisonState() != ProvisionStateEnum.TERMINATED.getValue();
    }

    @Override
    public long countNeedToSyncServices(String syncType) {
        return getMapper().countNeedToSyncServices(syncType);
    }

    @Override
    public List<String> queryNeedToSyncServiceIds(int limit, long offset, String syncType) throws ServiceException {
        // The byte ids come back in the mapper's order for this limit and offset page and are
        // turned into strings one by one, keeping that order.
        List<byte[]> byteServiceIds = getMapper().queryNeedToSyncServiceIds(limit, offset, syncType);
        List<String> serviceIds = Lists.newArrayList();
        for (byte[] byteServiceId : byteServiceIds) {
            serviceIds.add(MOPOConverter.toStr(byteServiceId));
        }
        return serviceIds;
    }

    private void batchGroupInsert(List<ServiceInfoPo> serviceInfoPoList, CommitType commitType)
        throws ServiceException {
        // An empty list makes no mapper calls; otherwise every group goes to the main table and
        // then to the fast statistics table.
        if (nonEmptyList(serviceInfoPoList, "insert")) {
            List<List<ServiceInfoPo>> groupList = new DivideListGroup().divide(new ArrayList<>(serviceInfoPoList),
                DEFAULT_GROUP_SIZE);
            for (List<ServiceInfoPo> group : groupList) {
                Exceptions.as(() -> getMapper().insert(group, commitType.getName()));

                Exceptions.as(() -> getServiceFastStatisticsMapper().insert(group, commitType.getName()));
            }
        }
    }

    private CommitType getCommitType() throws ServiceException {
        // Resolved on every call, so a later setType changes the commit type used by the detail
        // DAOs.
        return CommitType.fromName(type);
    }

    private ServiceInfoMapper getMapper() {
        return getMapper(ServiceInfoMapper.class);
    }

    private MemberServiceInfoMapper getMemberServiceMapper() {
        return getMapper(MemberServiceInfoMapper.class);
    }

    private RecycleServiceMapper getRecycleServiceMapper() {
        return getMapper(RecycleServiceMapper.class);
    }

    private ServiceFastStatisticsMapper getServiceFastStatisticsMapper() {
        return getMapper(ServiceFastStatisticsMapper.class);
    }

    private boolean isMemberType(ServiceInfo info) {
        // A service is a member when it has a root service id different from its own id; e.g. id a
        // with root b is a member, while id a with root a, or with no root, is not.
        return info.getRootServiceId() != null && !info.getId().equals(info.getRootServiceId());
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
