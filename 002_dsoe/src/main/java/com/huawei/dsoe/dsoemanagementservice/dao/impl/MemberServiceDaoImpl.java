/*
 * Stores and reads member service records through MemberServiceInfoMapper, and keeps each
 * service's derived vertices and resource mappings in ServiceVertexDao and ResourceMappingDao.
 * Writes convert a ServiceInfo to a ServiceInfoPo, stamp an uncommit time and insert or update the
 * row. They then decompose the service with ServiceDecompose and store the resulting vertices and
 * mappings. Deletes remove vertices and mappings before the rows. The configurable type field
 * picks the commit type for most mapper and detail-DAO calls, while the root- and parent-based
 * queries always read the committed variant. IDs are strings in the model and byte arrays at the
 * mapper, converted by MOPOConverter.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.common.uuid.UUIDUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.MemberServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ResourceMappingDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceVertexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.SubServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.ServiceInfoConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance.ServiceDecompose;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.MemberServiceInfoMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.InstanceInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ResourceMappingMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceVertex;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.SubServiceImplFilterParams;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceInfoPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SimpleFilterParamsPo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.util.LocalDateTime;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Transactional;

/**
 * 成员服务 dao 实现
 */
public class MemberServiceDaoImpl extends AbstractDao implements MemberServiceDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(MemberServiceDaoImpl.class);

    /**
     * Batch size passed to DivideListGroup.divide, so bulk inserts and deletes reach the mapper in
     * bounded groups rather than as one large statement.
     */
    private static final int DEFAULT_GROUP_SIZE = 100;

    /**
     * Commit type name for this DAO instance; it is passed to the mapper as-is and resolved
     * through CommitType.fromName for the vertex and mapping DAOs, so it must be a name CommitType
     * recognises before any write runs.
     */
    private String type;

    @Resource
    @Lazy
    private ServiceInfoConverter serviceInfoConverter;
    @Resource
    @Lazy
    private ServiceVertexDao serviceVertexDao;
    @Resource
    @Lazy
    private ServiceDaoHelper serviceDaoHelper;
    @Resource
    @Lazy
    private RequestDao requestDao;
    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;
    @Resource(name = "intentResourceMappingDao")
    @Lazy
    private ResourceMappingDao resourceMappingDao;
    @Resource
    @Lazy
    private SubServiceDao subServiceDao;
    @Resource
    @Lazy
    private ServiceDecompose serviceDecompose;
    
    @Override
    public List<ServiceInfo> queryByIds(List<String> uuidList) throws ServiceException {
        // An empty or null list skips the database and yields an empty list; otherwise every id is
        // converted to bytes so one mapper query covers the whole list.
        if (nonEmptyList(uuidList, "queryByIds")) {
            List<byte[]> byteIdList = Lists.newArrayListWithCapacity(uuidList.size());
            for (String uuid : uuidList) {
                byteIdList.add(MOPOConverter.toByte(uuid));
            }
            List<ServiceInfoPo> serviceInfoPos =
                    Exceptions.of(() -> this.getMapper().queryByIds(byteIdList, this.type));
            return this.serviceInfoConverter.poToMo(serviceInfoPos);
        } else {
            return Lists.newArrayListWithCapacity(0);
        }
    }

    @Override
    public ServiceInfo queryById(String id) throws ServiceException {
        // Reads the row under the configured type; a missing row is logged and reported as null
        // rather than as an error.
        ServiceInfoPo serviceInfoPo = Exceptions.of(() -> this.getMapper().queryById(MOPOConverter.toByte(id),
                this.type));
        if (serviceInfoPo != null) {
            return this.serviceInfoConverter.poToMo(serviceInfoPo);
        } else {
            LOGGER.warn("Member service {} is not exist.", id);
            return null;
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMosToDBNoRequest(List<ServiceInfo> serviceInfoList) throws ServiceException {
        // One timestamp is taken before the loop, so every row in this batch gets the same
        // uncommit time.
        if (nonEmpty(serviceInfoList, "addMosToDBWithoutRequest")) {
            List<ServiceInfoPo> serviceInfoPoList = Lists.newArrayList();
            List<ServiceVertex> serviceVertexList = Lists.newArrayList();
            List<ResourceMappingMO> resourceMappingMoList = Lists.newArrayList();
            long curTimeStamp = System.currentTimeMillis();
            for (ServiceInfo curServiceInfo : serviceInfoList) {
                ServiceInfoPo curServiceInfoPo = this.serviceInfoConverter.moToPo(curServiceInfo);
                curServiceInfoPo.setUncommitTime(curTimeStamp);
                serviceInfoPoList.add(curServiceInfoPo);
                // Decomposition without the extra flag gives the vertices and resource mappings
                // for this service; they are collected across all services so each detail DAO gets
                // a single bulk insert.
                InstanceInfo instanceInfo = serviceDecompose.decompose(curServiceInfo, false);
                serviceVertexList.addAll(instanceInfo.getServiceVertexList());
                resourceMappingMoList.addAll(instanceInfo.getResourceMappingList());
            }
            // Rows are inserted in groups of DEFAULT_GROUP_SIZE before the details; with the
            // method's transaction, a failure in any of the three inserts rolls back all of them.
            batchGroupInsert(serviceInfoPoList, getCommitType());
            this.serviceVertexDao.insert(serviceVertexList, getCommitType());
            this.resourceMappingDao.insert(resourceMappingMoList, getCommitType());
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateMosToDBNoRequest(List<ServiceInfo> serviceInfos) throws ServiceException {
        if (nonEmpty(serviceInfos, "updateMosToDBNoRequest")) {
            // Update is done as delete-then-insert of the row and all its details; both steps
            // share this method's transaction, so a failed insert also undoes the delete.
            deleteMosNoRequest(serviceInfos);
            addMosToDBNoRequest(serviceInfos);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteMosNoRequest(List<ServiceInfo> serviceInfos) throws ServiceException {
        if (nonEmpty(serviceInfos, "deleteMosNoRequest")) {
            List<byte[]> byteServiceIdList = Lists.newArrayListWithCapacity(serviceInfos.size());
            for (ServiceInfo serviceInfo : serviceInfos) {
                byteServiceIdList.add(MOPOConverter.toByte(serviceInfo.getId()));
            }
            // Details are removed before the service rows, using the same byte id list for
            // vertices and resource mappings.
            this.serviceVertexDao.delete(byteServiceIdList, getCommitType());
            this.resourceMappingDao.delete(byteServiceIdList, getCommitType());
            // The copy keeps the caller's list unchanged by the divider; with 100 per group, 250
            // ids give groups of at most 100, and each group is deleted by its own mapper call.
            List<List<byte[]>> groupList = new DivideListGroup()
                    .divide(new ArrayList<>(byteServiceIdList), DEFAULT_GROUP_SIZE);
            for (List<byte[]> group : groupList) {
                Exceptions.as(() -> this.getMapper().delete(group, this.type));
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMoNoRequest(ServiceInfo serviceInfo) throws ServiceException {
        if (nonEmpty(serviceInfo, "addMoNoRequest")) {
            // Wraps the single service in a one-element list so the single and bulk add paths
            // share the same per-service steps.
            addMosNoRequest(Collections.singletonList(serviceInfo));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMosNoRequest(List<ServiceInfo> serviceInfos) throws ServiceException {
        if (nonEmptyList(serviceInfos, "addMosNoRequest")) {
            for (ServiceInfo serviceInfo : serviceInfos) {
                ServiceInfoPo serviceInfoPo = this.serviceInfoConverter.moToPo(serviceInfo);
                // Unlike addMosToDBNoRequest, each service is inserted on its own with its own
                // current time, then its implementation state and detail properties are processed
                // before the next service.
                serviceInfoPo.setUncommitTime(System.currentTimeMillis());
                Exceptions.as(() -> this.getMapper().insert(Collections.singletonList(serviceInfoPo), this.type));
                this.serviceDaoHelper.processImplState(serviceInfo, this.type);
                saveDetailProperties(serviceInfo);
            }
        }
    }

    /**
     * Adds category data to the service's properties first, because decomposition reads the
     * service and must see those properties; the resulting vertices and mappings are written under
     * this DAO's commit type.
     */
    @Transactional(rollbackFor = Exception.class)
    public void saveDetailProperties(ServiceInfo serviceInfo) throws ServiceException {
        this.serviceDaoHelper.addCategoryToProperties(serviceInfo);
        InstanceInfo instanceInfo = serviceDecompose.decompose(serviceInfo, false);
        this.serviceVertexDao.insert(instanceInfo.getServiceVertexList(), getCommitType());
        this.resourceMappingDao.insert(instanceInfo.getResourceMappingList(), getCommitType());
    }

    @Override
    public List<ServiceInfo> queryCurrentByRootServiceId(String rootServiceID) throws ServiceException {
        // Always reads the committed variant, whatever type this DAO is configured with; a null
        // mapper result becomes an empty list.
        List<ServiceInfoPo> serviceInfoPo =
                Exceptions.of(() -> this.getMapper().queryByRootServiceID(MOPOConverter.toByte(rootServiceID),
                        CommitType.COMMITTED.getName()));
        if (serviceInfoPo != null) {
            return this.serviceInfoConverter.poToMo(serviceInfoPo);
        } else {
            return Lists.newArrayListWithCapacity(0);
        }
    }

    @Override
    public BatchQueryResult<ServiceInfo> queryBatchByRootServiceId(String rootServiceID,
            SimpleFilterParamsPo filter) throws ServiceException {
        // Gets the filtered page of ids plus the total count, then loads full services for those
        // ids through ServiceDao.
        BatchQueryResult<String> batchQueryResult = batchQueryDeletedSvrIdsByRootSvrId(rootServiceID,
                filter);
        List<String> serviceIdList = batchQueryResult.getData();
        List<ServiceInfo> dbServiceInfoList = this.serviceDao.getMoByIdsWithoutReqEx(serviceIdList);

        // Each loaded service has its date-time fields adjusted using the HttpContext held for the
        // current thread.
        for (ServiceInfo serviceInfo : dbServiceInfoList) {
            HttpContext globalHttpContext = HttpContextThreadLocalUtil.getGlobalHttpContext();
            LocalDateTime.localDateTimeServiceInfo(globalHttpContext, serviceInfo);
        }
        // The total comes from the separate count query, so it can exceed the number of services
        // returned for this page.
        return new BatchQueryResult<>(dbServiceInfoList, batchQueryResult.getTotalNum());
    }

    @Override
    public BatchQueryResult<String> batchQueryDeletedSvrIdsByRootSvrId(String rootServiceID,
            SimpleFilterParamsPo filter) throws ServiceException {
        byte[] rootBytes = MOPOConverter.toByte(rootServiceID);
        // Two queries run: one returns the filtered page of committed rows for the root, the other
        // counts all committed rows for the root without the filter.
        List<ServiceInfoPo> serviceInfoPoList = Exceptions.of(() -> getMapper().queryTotalServices(rootBytes,
                filter, CommitType.COMMITTED.getName()));
        Long totalNum = Exceptions.of(
                () -> getMapper().queryTotalServicesCount(rootBytes, CommitType.COMMITTED.getName()));

        List<String> serviceIdList = Lists.newArrayList();
        if (serviceInfoPoList != null) {
            for (ServiceInfoPo serviceInfoPo : serviceInfoPoList) {
                serviceIdList.add(MOPOConverter.toStr(serviceInfoPo.getId()));
            }
        }
        // A null count becomes 0; for example, a page of 3 ids with a count of 40 returns those 3
        // ids and a total of 40.
        return new BatchQueryResult<>(serviceIdList, totalNum == null ? 0L : totalNum);
    }

    @Override
    public String queryMemberByKey(String parentId,String nickname, Object key) throws ServiceException {
        // The mapper returns boxed byte arrays; only the first match is used and converted into a
        // UUID string, and no match gives null.
        List<Byte[]> memberID = getMapper().queryMemberByKey(MOPOConverter.toByte(parentId),nickname, key,
            CommitType.COMMITTED.getName());
        if (CollectionUtils.isEmpty(memberID)) {
            return null;
        }
        return UUIDUtil.byteArrayToUuid(convertByte(memberID.get(0)));
    }

    /**
     * 添加服务到主库中并更新请求表
     *
     * @param serviceInfo
     *            要添加的服务
     * @throws ServiceException
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void addMoAndUpdateRequest(ServiceInfo serviceInfo) throws ServiceException {
        // Inserts the row under the configured type, processes implementation state and stores the
        // decomposed details, then writes the request record, all in one transaction.
        if (nonEmpty(serviceInfo, "addMoAndUpdateRequest")) {
            ServiceInfoPo serviceInfoPo = this.serviceInfoConverter.moToPo(serviceInfo);
            serviceInfoPo.setUncommitTime(System.currentTimeMillis());
            Exceptions.as(() -> this.getMapper().insert(Collections.singletonList(serviceInfoPo), this.type));

            this.serviceDaoHelper.processImplState(serviceInfo, this.type);
            saveDetailProperties(serviceInfo);
            // Copies the service's intent provision state onto its request before saving it; the
            // request info is used without a null check, so callers must supply one.
            serviceInfo.getRequestInfo().setIntentProvisonState(serviceInfo.getIntentProvisonState());
            this.requestDao.updateMo(serviceInfo.getRequestInfo());
        }
    }

    /**
     * All member service SQL goes through this mapper, looked up through AbstractDao on each call.
     */
    private MemberServiceInfoMapper getMapper() {
        return this.getMapper(MemberServiceInfoMapper.class);
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    @Override
    public boolean delMo(ServiceInfo serviceInfo) throws ServiceException {
        // A null or empty service gives false without touching the database; otherwise the call
        // goes through delMos as a one-element list.
        if (nonEmpty(serviceInfo, "delMo")) {
            return delMos(Collections.singletonList(serviceInfo));
        }
        return false;
    }

    @Override
    public boolean delMos(List<ServiceInfo> serviceInfos) throws ServiceException {
        // Byte ids are built for the detail deletes and again for the row delete; details go
        // first, then all rows are removed in one mapper call under the configured type.
        if (nonEmptyList(serviceInfos, "delMos")) {
            List<byte[]> uuidList = Lists.newArrayListWithCapacity(serviceInfos.size());
            for (ServiceInfo serviceInfo : serviceInfos) {
                uuidList.add(MOPOConverter.toByte(serviceInfo.getId()));
            }
            List<byte[]> byteServiceIdList = Lists.newArrayList();
            for (ServiceInfo serviceInfo : serviceInfos) {
                byteServiceIdList.add(MOPOConverter.toByte(serviceInfo.getId()));
            }
            this.serviceVertexDao.delete(byteServiceIdList, getCommitType());
            this.resourceMappingDao.delete(byteServiceIdList, getCommitType());
            Exceptions.as(() -> this.getMapper().delete(uuidList, this.type));
        }
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateMo(ServiceInfo serviceInfo) throws ServiceException {
        if (nonEmpty(serviceInfo, "updateMo")) {
            // A single service goes through updateMos, so its request record is also updated when
            // present.
            return updateMos(Collections.singletonList(serviceInfo));
        }
        return false;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateMoNoRequest(ServiceInfo serviceInfo) throws ServiceException {
        if (nonEmpty(serviceInfo, "updateMoNoRequest")) {
            // Updates the row and rebuilds its details but never touches the request record.
            updateServiceInfoAndDetails(serviceInfo);
        }
    }

    @Override
    public boolean updateMos(List<ServiceInfo> serviceInfos) throws ServiceException {
        if (nonEmptyList(serviceInfos, "updateMos")) {
            // Each service is updated in turn; when it carries request info, the request's intent
            // provision state is set from the service and the request is saved.
            for (ServiceInfo serviceInfo : serviceInfos) {
                updateServiceInfoAndDetails(serviceInfo);
                if (serviceInfo.getRequestInfo() != null) {
                    serviceInfo.getRequestInfo()
                            .setIntentProvisonState(serviceInfo.getIntentProvisonState());
                    this.requestDao.updateMo(serviceInfo.getRequestInfo());
                }
            }
        }
        return true;
    }

    private void updateServiceInfoAndDetails(final ServiceInfo serviceInfo)
            throws ServiceException {
        // The row is updated first and implementation state is processed, whether or not
        // properties are present.
        Exceptions.as(() -> this.getMapper().update(this.serviceInfoConverter.moToPo(serviceInfo), this.type));
        this.serviceDaoHelper.processImplState(serviceInfo, this.type);
        // With null properties the existing vertices and resource mappings are kept; otherwise
        // they are deleted and rebuilt from the new properties, delete first so details are not
        // duplicated.
        if (serviceInfo.getProperties() != null) {
            byte[] byteServiceId = MOPOConverter.toByte(serviceInfo.getId());
            this.serviceVertexDao.delete(Collections.singletonList(byteServiceId), getCommitType());
            this.resourceMappingDao.delete(byteServiceId, getCommitType());
            saveDetailProperties(serviceInfo);
        }
    }

    @Override
    public ServiceInfo getMoById(String id) throws ServiceException {
        // Same as getMemberServiceById with extended request info included.
        return getMemberServiceById(id, true);
    }

    @Override
    public ServiceInfo getMemberServiceById(String uuid, boolean includeEx)
            throws ServiceException {
        // The id is checked as a UUID before querying; a valid id with no row gives null and a
        // warning.
        UUIDUtils.checkUuid(uuid);
        List<ServiceInfo> serviceInfoList = getMemberServiceByIdsImpl(Lists.newArrayList(uuid), includeEx);
        if (CollectionUtils.isNotEmpty(serviceInfoList)) {
            return serviceInfoList.get(0);
        }
        LOGGER.warn("getMoByIdImpl return null:{}", uuid);
        return null;
    }

    @Override
    public List<ServiceInfo> getMemberServiceByIdsImpl(List<String> uuidList, boolean includeEx)
            throws ServiceException {
        // Request info is always attached on this path; includeEx only controls its extended part.
        return getMemberServiceByIdsImplImpl(uuidList, true, includeEx);
    }

    @Override
    public List<ServiceInfo> getMemberServiceByIdsImplWithoutReq(List<String> uuidList)
            throws ServiceException {
        return getMemberServiceByIdsImplImpl(uuidList, false, false);
    }

    /**
     * Shared by the two public bulk reads: one attaches request info, the other skips it.
     */
    private List<ServiceInfo> getMemberServiceByIdsImplImpl(List<String> uuidList, boolean includeReq,
            boolean includeReqEx) throws ServiceException {
        if (nonEmptyList(uuidList, "getMemberServiceByIdsImpl")) {
            List<byte[]> byteIdList = Lists.newArrayListWithCapacity(uuidList.size());
            for (String uuid : uuidList) {
                byteIdList.add(MOPOConverter.toByte(uuid));
            }
            List<ServiceInfo> serviceInfoList = this.serviceInfoConverter
                    .poToMo(this.getMapper().queryByIds(byteIdList, this.type));
            // Services are keyed by id so extended info can be matched back, while the requested
            // id list is passed as well.
            Map<String, ServiceInfo> serviceInfoMap = Maps.newHashMap();
            serviceInfoList.forEach(serviceInfo -> serviceInfoMap.put(serviceInfo.getId(), serviceInfo));
            this.serviceDaoHelper.queryThenResetExInfo(serviceInfoMap, uuidList, getCommitType());
            if (includeReq) {
                this.serviceDaoHelper.queryThenResetRequestInfo(serviceInfoList, includeReqEx);
            }
            // Upgrade info is merged only when this DAO is configured for the committed type.
            if (CommitType.COMMITTED.getName().equals(this.type)) {
                this.serviceDaoHelper.mergeUpgradeInfo(serviceInfoList, false);
            }
            return serviceInfoList;
        }
        return Lists.newArrayListWithCapacity(0);
    }

    @Override
    public List<ServiceInfo> getMoByIds(List<String> uuidList) throws ServiceException {
        // Like queryByIds but always reads committed rows, whatever type is configured, and
        // attaches no extra info.
        if (nonEmptyList(uuidList, "getMoByIds")) {
            List<byte[]> byteIdList = Lists.newArrayListWithCapacity(uuidList.size());
            for (String uuid : uuidList) {
                byteIdList.add(MOPOConverter.toByte(uuid));
            }
            List<ServiceInfoPo> serviceInfoPos = Exceptions
                    .of(() -> this.getMapper().queryByIds(byteIdList, CommitType.COMMITTED.getName()));
            return this.serviceInfoConverter.poToMo(serviceInfoPos);
        } else {
            return Lists.newArrayListWithCapacity(0);
        }
    }

    @Override
    public List<String> queryByRootIdAndType(String rootServiceID, String nodeType, int limit, long offset)
            throws ServiceException {
        byte[] rootServiceIDByte = MOPOConverter.toByte(rootServiceID);
        // Limit and offset go straight to the mapper for paging; the returned byte ids are turned
        // into strings in mapper order.
        List<byte[]> byteServiceIds = getMapper().queryByRootIdAndType(rootServiceIDByte, nodeType,
                limit, offset);
        List<String> serviceIds = Lists.newArrayList();
        for (byte[] byteServiceId : byteServiceIds) {
            serviceIds.add(MOPOConverter.toStr(byteServiceId));
        }
        return serviceIds;
    }

    @Override
    public boolean isExisted(String uuid) throws ServiceException {
        // A service counts as existing when a name is found for its id under the configured type;
        // this path converts the id with UUIDUtil rather than MOPOConverter.
        return Exceptions.of(() -> getMapper().queryNameById(UUIDUtil.uuidToByteArray(uuid),
                type)) != null;
    }

    @Override
    public BatchQueryResult<ServiceInfo> queryMemberServiceListByNode(SubServiceImplFilterParams filterParams)
            throws ServiceException {
        // 查询ID列表
        BatchQueryResult<String> serviceIds = subServiceDao.filterQueryMemberServiceIds(filterParams);
        // The total comes from SubServiceDao's filtered id query, and the page of services is
        // loaded as committed rows from those ids.
        BatchQueryResult<ServiceInfo> serviceInfoResult = new BatchQueryResult<>();
        serviceInfoResult.setTotalNum(serviceIds.getTotalNum());

        serviceInfoResult.setData(getMoByIds(serviceIds.getData()));

        return serviceInfoResult;       
    }

    @Override
    public List<ServiceInfo> queryAllChildServicesByParentId(String parentId) throws ServiceException {
        // Reads committed child rows of the parent; a null mapper result becomes an empty list.
        List<ServiceInfoPo> serviceInfoPo =
                Exceptions.of(() -> this.getMapper().queryAllChildServicesByParentId(MOPOConverter.toByte(parentId),
                        CommitType.COMMITTED.getName()));
        if (serviceInfoPo != null) {
            return this.serviceInfoConverter.poToMo(serviceInfoPo);
        } else {
            return Lists.newArrayListWithCapacity(0);
        }
    }

    private void batchGroupInsert(List<ServiceInfoPo> serviceInfoPoList, CommitType commitType)
            throws ServiceException {
        // Inserts groups of up to DEFAULT_GROUP_SIZE rows, each group in its own mapper call,
        // under the given commit type's name.
        if (nonEmptyList(serviceInfoPoList, "batchGroupInsert")) {
            List<List<ServiceInfoPo>> groupList = new DivideListGroup()
                    .divide(new ArrayList<>(serviceInfoPoList), DEFAULT_GROUP_SIZE);
            for (List<ServiceInfoPo> group : groupList) {
                Exceptions.as(() -> this.getMapper().insert(group, commitType.getName()));
            }
        }
    }

    private CommitType getCommitType() throws ServiceException {
        return CommitType.fromName(this.type);
    }

    private byte[] convertByte(Byte[] data) {
        // Null or zero-length input gives an empty array; otherwise each Byte is unboxed, so {1,
        // 2} becomes a primitive byte array {1, 2}.
        if (ArrayUtils.isEmpty(data)) {
            return new byte[0];
        }
        return ArrayUtils.toPrimitive(data);
    }

    public String getType() {
        return type;
    }

    /**
     * Sets the commit type name used by every later read and write that depends on the configured
     * type.
     */
    public void setType(String type) {
        this.type = type;
    }
}
