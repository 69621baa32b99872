/*
 * Stores and reads history records of services: each ServiceInfo becomes a row through
 * HistoryServiceInfoMapper, its properties are split by ServiceDecompose into ServiceVertex
 * entries saved under CommitType.HISTORY, and the linked impl and request records are kept in step
 * through ImplDao and RequestDao. Writes come in two families: the plain ones (addMos, delMos,
 * updateMos) also touch requests and impl state, while the NoRequest variants leave request
 * records alone. Reads load rows, convert them back to ServiceInfo and pass them through
 * collectHistoryServiceInfo, which attaches full request info, rebuilds properties from the
 * history vertices and merges upgrade info.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.HistoryServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ResourceMappingDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceVertexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.ServiceInfoConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.helper.HistoryDaoHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance.ServiceDecompose;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.HistoryServiceInfoMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.InstanceInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceVertex;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceInfoPo;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.BriefServiceHistory;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Transactional;

public class HistoryServiceDaoImpl extends AbstractDao
    implements HistoryServiceDao {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(HistoryServiceDaoImpl.class);
    
    /**
     * Group size handed to DivideListGroup when batch inserts or deletes are split into several
     * mapper calls.
     */
    private static final int DEFAULT_GROUP_SIZE = 100;
    
    /**
     * Collaborators are injected lazily, so Spring supplies proxies that resolve the real beans on
     * first use.
     */
    @Resource
    @Lazy
    private ServiceInfoConverter serviceCvt;
    @Resource
    @Lazy
    private RequestDao requestDao;
    /**
     * Resolved by the bean name intentResourceMappingDao, not by type.
     */
    @Resource(name = "intentResourceMappingDao")
    @Lazy
    private ResourceMappingDao resourceMappingDao;
    @Autowired
    @Lazy
    private ServiceVertexDao serviceVertexDao;
    @Autowired
    @Lazy
    private ImplDao implDao;
    @Autowired
    @Lazy
    private HistoryDaoHelper historyDaoHelper;
    @Autowired
    @Lazy
    private ServiceDaoHelper serviceDaoHelper;
    @Resource
    @Lazy
    private ServiceDecompose serviceDecompose;
    
    /**
     * rollbackFor = Exception.class makes checked ServiceException roll back too, so rows and
     * vertices are written together or not at all.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMosToDBNoRequest(List<ServiceInfo> serviceInfos)
        throws ServiceException {
        // Each service is converted to a row and decomposed into vertices in one pass; rows are
        // then inserted in groups, and all collected vertices go in with a single history insert.
        // No request or impl records are touched.
        if (nonEmptyList(serviceInfos, "addMosToDBNoRequest")) {
            List<ServiceInfoPo> serviceInfoPoList = Lists.newArrayList();
            List<ServiceVertex> serviceVertexList = Lists.newArrayList();
            ServiceInfo curServiceInfo;
            for (ServiceInfo serviceInfo : serviceInfos) {
                curServiceInfo = serviceInfo;
                serviceInfoPoList.add(serviceCvt.moToPo(curServiceInfo));
                InstanceInfo instanceInfo = serviceDecompose.decompose(curServiceInfo, true);
                serviceVertexList.addAll(instanceInfo.getServiceVertexList());
            }
            batchGroupInsert(serviceInfoPoList);
            serviceVertexDao.insert(serviceVertexList, CommitType.HISTORY);
        }
    }
    
    /**
     * Replaces records by deleting them by request id and adding them again; both steps share one
     * transaction, so a failed insert also undoes the delete.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateMosToDBNoRequest(List<ServiceInfo> serviceInfos)
            throws ServiceException {
        if (nonEmptyList(serviceInfos, "updateMosToDBNoRequest")) {
            deleteMosNoRequest(serviceInfos);
            addMosToDBNoRequest(serviceInfos);
        }
    }
    
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteMosNoRequest(List<ServiceInfo> serviceInfos)
            throws ServiceException {
        // Each entry must carry request info, since its id is the key used for deletion.
        if (nonEmptyList(serviceInfos, "deleteMosNoRequest")) {
            List<byte[]> byteRequestIdList = Lists.newArrayList();
            ServiceInfo curServiceInfo;
            for (ServiceInfo serviceInfo : serviceInfos) {
                curServiceInfo = serviceInfo;
                byteRequestIdList.add(MOPOConverter.toByte(curServiceInfo.getRequestInfo().getId()));
            }
            delMosByRequestIdNoRequest(byteRequestIdList);
        }
    }
    
    /**
     * Returns false for an empty list, true once every group is processed. For each group the
     * history rows are deleted first and then the history vertices whose root is one of those
     * request ids.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean delMosByRequestIdNoRequest(List<byte[]> requestIdList)
            throws ServiceException {
        if (CollectionUtils.isEmpty(requestIdList)) {
            return false;
        }
        List<List<byte[]>> groupList = new DivideListGroup().divide(new ArrayList<>(requestIdList), DEFAULT_GROUP_SIZE);
        for (List<byte[]> group : groupList) {
            Exceptions.as(() -> getMapper().deleteByRequestId(group));
            serviceVertexDao.delete(group, CommitType.HISTORY);
        }
        return true;
    }
    
    /**
     * Logs the service and delegates to addMos with a one-element list, so the overdue cleanup in
     * addMos runs here too.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMo(ServiceInfo serviceInfo)
        throws ServiceException {
        if (nonEmpty(serviceInfo, "addMo")) {
            LOGGER.warn("add history service {}", LogHelper.log(serviceInfo));
            addMos(Collections.singletonList(serviceInfo));
        }
    }
    
    /**
     * Rows are inserted one at a time, then each service's history vertices are replaced, its impl
     * is marked as history, and finally older overdue history records of the same service ids are
     * purged. Every entry needs request info, because updateDetailProperties keys vertices by
     * request id.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMos(List<ServiceInfo> serviceInfos)
        throws ServiceException {
        if (nonEmptyList(serviceInfos, "addMos")) {
            List<ServiceInfoPo> serviceInfoPoList = serviceCvt.moToPo(serviceInfos);
            for (ServiceInfoPo serviceInfoPo : serviceInfoPoList) {
                Exceptions.as(() -> getMapper().insert(Collections.singletonList(serviceInfoPo)));
            }
            for (ServiceInfo serviceInfo : serviceInfos) {
                updateDetailProperties(serviceInfo);
            }
            List<byte[]> implIds = Lists.newArrayListWithCapacity(serviceInfos.size());
            for (ServiceInfo serviceInfo : serviceInfos) {
                implIds.add(MOPOConverter.toByte(serviceInfo.getImplID()));
            }
            implDao.updateToHistory(implIds);
            delOverdueMos(serviceInfos);
        }
    }
    
    /**
     * Decomposes the service with the same flag used on insert and stores the resulting vertices
     * as history; callers delete old vertices first so none are duplicated.
     */
    private void saveDetailProperties(ServiceInfo serviceInfo)
            throws ServiceException {
        InstanceInfo instanceInfo = serviceDecompose.decompose(serviceInfo, true);
        serviceVertexDao.insert(instanceInfo.getServiceVertexList(), CommitType.HISTORY);
    }
    
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean delMos(List<ServiceInfo> serviceInfos)
            throws ServiceException {
        return delMosImpl(serviceInfos);
    }
    
    /**
     * Returns true even when the list is empty. Entries without request info still have their impl
     * deleted, but their request, vertices and row are not addressed through a request id. Order:
     * requests, then vertices per service, then history rows by request id, then impls.
     */
    private boolean delMosImpl(List<ServiceInfo> serviceInfos)
        throws ServiceException {
        if (nonEmptyList(serviceInfos, "delMosImpl")) {
            List<RequestInfo> requestList = Lists.newArrayListWithCapacity(serviceInfos.size());
            List<byte[]> requestUuidList = Lists.newArrayListWithCapacity(serviceInfos.size());
            List<byte[]> implIds = Lists.newArrayListWithCapacity(serviceInfos.size());
            for(ServiceInfo serviceInfo : serviceInfos) {
                if (serviceInfo.getRequestInfo() != null) {
                    requestList.add(serviceInfo.getRequestInfo());
                    requestUuidList.add(MOPOConverter.toByte(serviceInfo.getRequestInfo().getId()));
                }
                implIds.add(MOPOConverter.toByte(serviceInfo.getImplID()));
            }
            requestDao.delMos(requestList);
            ServiceInfo curServiceInfo;
            for (ServiceInfo serviceInfo : serviceInfos) {
                curServiceInfo = serviceInfo;
                delDetailProperties(curServiceInfo);
            }
            Exceptions.as(() -> getMapper().deleteByRequestId(requestUuidList));
            implDao.delMoByIds(implIds);
        }
        return true;
    }
    
    /**
     * Loads history rows for the service id without enrichment, deletes their impls and their
     * committed resource mappings keyed by impl id, then runs the full delMos deletion on the same
     * list. Returns true also when nothing is found.
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean delMosImplResourceMapping(String serviceID)
        throws ServiceException {
        List<ServiceInfo> historyServiceInfos = getServiceInfoByIds(Lists.newArrayList(serviceID));
        if (CollectionUtils.isNotEmpty(historyServiceInfos)) {
            delImpls(historyServiceInfos);
            for (ServiceInfo serviceInfo : historyServiceInfos) {
                resourceMappingDao.delete(MOPOConverter.toByte(serviceInfo.getImplID()), CommitType.COMMITTED);
            }
            delMos(historyServiceInfos);
        }
        
        return true;
    }
    
    /**
     * Collects impl ids into one list so the impls are removed with a single ImplDao call.
     */
    private void delImpls(List<ServiceInfo> serviceInfoList)
        throws ServiceException {
        List<byte[]> implIdList = Lists.newArrayListWithCapacity(serviceInfoList.size());
        for (ServiceInfo serviceInfo : serviceInfoList) {
            implIdList.add(MOPOConverter.toByte(serviceInfo.getImplID()));
        }
        implDao.delMoByIds(implIdList);
    }
    
    /**
     * Service ids are made distinct with a HashSet, so two entries of the same service trigger one
     * overdue query. The overdue rows of all ids are gathered and deleted together through
     * delMosImpl, which also removes their requests and impls.
     */
    private void delOverdueMos(List<ServiceInfo> serviceInfos)
            throws ServiceException {
        List<ServiceInfo> serviceHisInfoList = Lists.newArrayListWithCapacity(serviceInfos.size());
        // The raw HashSet and the raw Collection cast below come from CollectionUtils.collect and
        // Exceptions.of returning untyped results here.
        List<String> serviceIdList = Lists.newArrayList(
                new HashSet(CollectionUtils.collect(serviceInfos, serviceInfo -> serviceInfo.getId())));
        for (String serviceId : serviceIdList) {
            serviceHisInfoList.addAll((Collection) Exceptions.of(
                    () -> serviceCvt.poToMo(getMapper().queryOverdueById(MOPOConverter.toByte(serviceId)))));
        }
        delMosImpl(serviceHisInfoList);
    }
    
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean delMo(ServiceInfo serviceInfo)
        throws ServiceException {
        // Returns false without deleting when the single service is rejected by the nonEmpty
        // guard.
        if (nonEmpty(serviceInfo, "delMo")) {
            return delMos(Collections.singletonList(serviceInfo));
        }
        return false;
    }
    
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean delMoNoRequest(ServiceInfo serviceInfo)
        throws ServiceException {
        if (nonEmpty(serviceInfo, "delMo")) {
            return delMosNoRequest(Collections.singletonList(serviceInfo));
        }
        return false;
    }
    
    /**
     * Unlike delMos, request records stay in place and the impls are switched back to current
     * through updateToCurrent instead of being deleted. Returns true also when the list is empty;
     * every entry must carry request info.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean delMosNoRequest(List<ServiceInfo> serviceInfos)
            throws ServiceException {
        if (nonEmptyList(serviceInfos, "delMosNoRequest")) {
            // delete history service
            List<byte[]> serviceInfoUuidList = Lists.newArrayListWithCapacity(serviceInfos.size());
            for (ServiceInfo serviceInfo : serviceInfos) {
                serviceInfoUuidList.add(MOPOConverter.toByte(serviceInfo.getRequestInfo().getId()));
            }
            ServiceInfo curServiceInfo;
            for (ServiceInfo serviceInfo : serviceInfos) {
                curServiceInfo = serviceInfo;
                delDetailProperties(curServiceInfo);
            }
            Exceptions.as(() -> getMapper().deleteByRequestId(serviceInfoUuidList));
            List<byte[]> implIds = Lists.newArrayListWithCapacity(serviceInfos.size());
            for (ServiceInfo serviceInfo : serviceInfos) {
                implIds.add(MOPOConverter.toByte(serviceInfo.getImplID()));
            }
            implDao.updateToCurrent(implIds);
        }
        return true;
    }
    
    /**
     * Services without request info are skipped, since history vertices are rooted on the request
     * id.
     */
    private void delDetailProperties(ServiceInfo serviceInfo)
            throws ServiceException {
        if(serviceInfo.getRequestInfo() != null) {
            byte[] byteRequestId = MOPOConverter.toByte(serviceInfo.getRequestInfo().getId());
            serviceVertexDao.delete(Collections.singletonList(byteRequestId), CommitType.HISTORY);
        }
    }
    
    /**
     * Vertices are rebuilt only for services whose properties are set, so an update with null
     * properties keeps the stored vertices; the row itself is always updated. Returns true in
     * every case, including an empty list.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateMos(List<ServiceInfo> serviceInfos)
        throws ServiceException {
        if (nonEmptyList(serviceInfos, "updateMos")) {
            for (ServiceInfo serviceInfo : serviceInfos) {
                if (serviceInfo.getProperties() != null) {
                    updateDetailProperties(serviceInfo);
                }
                Exceptions.as(() -> getMapper().update(serviceCvt.moToPo(serviceInfo)));
            }
        }
        return true;
    }
    
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateMo(ServiceInfo serviceInfo)
        throws ServiceException {
        if (nonEmpty(serviceInfo, "updateMo")) {
            return updateMos(Collections.singletonList(serviceInfo));
        }
        return false;
    }
    
    /**
     * Delete-then-save replaces the whole history vertex set for the request id; skipping the
     * delete would leave old and new vertices side by side.
     */
    private void updateDetailProperties(ServiceInfo serviceInfo)
            throws ServiceException {
        byte[] byteRequestId = MOPOConverter.toByte(serviceInfo.getRequestInfo().getId());
        // delete history vertex
        serviceVertexDao.delete(Collections.singletonList(byteRequestId), CommitType.HISTORY);
        // save history vertex
        saveDetailProperties(serviceInfo);
    }
    
    /**
     * Rejects a malformed id through UUIDUtils.checkUuid before querying; the result may hold
     * several history rows of the same service.
     */
    @Override
    public List<ServiceInfo> getMoByServiceId(String uuid)
        throws ServiceException {
        UUIDUtils.checkUuid(uuid);
        return getMoByIds(Lists.newArrayList(uuid));
    }
    
    /**
     * queryLatestMO may return several rows; only the first is kept and enriched, and null is
     * returned when none exist.
     */
    @Override
    public ServiceInfo getLatestMoById(String serviceId)
        throws ServiceException {
        UUIDUtils.checkUuid(serviceId);
        byte[] uuidByte = MOPOConverter.toByte(serviceId);
        List<ServiceInfo> serviceInfoList = Exceptions.of(() -> serviceCvt.poToMo(getMapper().queryLatestMO(uuidByte)));
        if (CollectionUtils.isEmpty(serviceInfoList)) {
            return null;
        }
        ServiceInfo lastestServiceInfo = serviceInfoList.get(0);
        collectHistoryServiceInfo(Lists.newArrayList(lastestServiceInfo), true);
        return lastestServiceInfo;
    }
    
    /**
     * Takes the first enriched row from getMoByIds and logs a warning when there is none.
     */
    @Override
    public ServiceInfo getMoById(String uuid)
        throws ServiceException {
        UUIDUtils.checkUuid(uuid);
        List<ServiceInfo> serviceInfoList = getMoByIds(Lists.newArrayList(uuid));
        if (CollectionUtils.isNotEmpty(serviceInfoList)) {
            return serviceInfoList.get(0);
        }
        LOGGER.warn("getMoById return null:{}", uuid);
        return null;
    }
    
    /**
     * includeReq decides whether each result's request info is replaced by the full record from
     * RequestDao; properties and upgrade info are attached either way. An empty id list gives an
     * immutable empty list.
     */
    @Override
    public List<ServiceInfo> getMoByRequestIds(List<String> uuidList, boolean includeReq)
        throws ServiceException {
        if (nonEmptyList(uuidList, "getMoByRequestIds")) {
            List<byte[]> byteIdList = Lists.newArrayListWithCapacity(uuidList.size());
            for (String uuid : uuidList) {
                byteIdList.add(MOPOConverter.toByte(uuid));
            }
            List<ServiceInfo> serviceInfoList = Exceptions.of(() -> serviceCvt.poToMo(getMapper().queryByRequestIds(byteIdList)));
            collectHistoryServiceInfo(serviceInfoList, includeReq);
            return serviceInfoList;
        }
        return Collections.emptyList();
    }
    
    @Override
    public List<ServiceInfo> getMoByIds(List<String> uuidList)
        throws ServiceException {
        if (nonEmptyList(uuidList, "getMoByIds")) {
            List<byte[]> byteIdList = Lists.newArrayListWithCapacity(uuidList.size());
            for (String uuid : uuidList) {
                byteIdList.add(MOPOConverter.toByte(uuid));
            }
            List<ServiceInfo> serviceInfoList = Exceptions.of(() -> serviceCvt.poToMo(getMapper().queryByIds(byteIdList)));
            collectHistoryServiceInfo(serviceInfoList, true);
            return serviceInfoList;
        }
        return Collections.emptyList();
    }
    
    /**
     * Entries are indexed by request id in a multimap, because several history rows may share one
     * request. Entries without request info are not indexed, so they get no request, properties or
     * upgrade merge, although they stay in the caller's list.
     */
    private void collectHistoryServiceInfo(List<ServiceInfo> serviceInfoList, boolean includeReq) throws ServiceException {
        Set<String> requestUuidSet = new HashSet<>(serviceInfoList.size());
        Multimap<String, ServiceInfo> serviceInfoMap = ArrayListMultimap.create();
        collectRequestUuidSetThenIndexServiceInfo(serviceInfoList, requestUuidSet, serviceInfoMap);

        if (includeReq) {
            queryThenResetRequestInfo(requestUuidSet, serviceInfoMap);
        }

        queryThenResetExInfo(serviceInfoMap);

        // Upgrade info is merged only for the indexed entries, passed as a fresh list copied from
        // the multimap values.
        serviceDaoHelper.mergeUpgradeInfo(Lists.newArrayList(serviceInfoMap.values()), true);
    }

    /**
     * Same query as getMoByIds but without enrichment, used where the rows are only needed for
     * deletion.
     */
    private List<ServiceInfo> getServiceInfoByIds(List<String> uuidList)
            throws ServiceException {
        if (!nonEmptyList(uuidList, "getMoByIds")) {
            return Collections.emptyList();
        }
        List<byte[]> byteIdList = Lists.newArrayListWithCapacity(uuidList.size());
        for (String uuid : uuidList) {
            byteIdList.add(MOPOConverter.toByte(uuid));
        }
        return Exceptions.of(() -> serviceCvt.poToMo(getMapper().queryByIds(byteIdList)));
    }
    
    /**
     * Both ids are validated before conversion; returns null when no row matches, otherwise the
     * first match enriched with its request info.
     */
    @Override
    public ServiceInfo getMoByServiceAndRequestId(String serviceId, String requestId)
        throws ServiceException {
        UUIDUtils.checkUuid(serviceId);
        UUIDUtils.checkUuid(requestId);
        byte[] uuidByte = MOPOConverter.toByte(serviceId);
        byte[] requestByte = MOPOConverter.toByte(requestId);
        List<ServiceInfo> serviceInfoList = Exceptions.of(() -> serviceCvt.poToMo(getMapper().queryByServiceAndRequestId(

                uuidByte, requestByte)));
        if (CollectionUtils.isEmpty(serviceInfoList)) {
            return null;
        }
        ServiceInfo hisServiceInfo = serviceInfoList.get(0);
        collectHistoryServiceInfo(Lists.newArrayList(hisServiceInfo), true);

        return hisServiceInfo;
    }
    
    /**
     * count is forwarded to queryRequestIdsAndImplIds as is; a null or empty mapper result becomes
     * an immutable empty list.
     */
    @Override
    public List<ServiceInfoPo> getRequestIdsAndImplIds(Long count)
            throws ServiceException {
        List<ServiceInfoPo> requestIdsAndImplIds = Exceptions.of(() -> getMapper().queryRequestIdsAndImplIds(count));
        return CollectionUtils.isEmpty(requestIdsAndImplIds) ? Collections.emptyList() : requestIdsAndImplIds;
    }

    @Override
    public long count(Map<String, Object> conditions)
        throws ServiceException {
        // conditions are passed unchanged to the mapper's count query.
        return Exceptions.of(() -> getMapper().count(conditions));
    }

    @Override
    public List<BriefServiceHistory> getBriefServiceHistories(HttpContext context, String serviceID)
        throws ServiceException {
        // Delegates to HistoryDaoHelper, handing over this DAO's mapper so the helper queries the
        // history table.
        return historyDaoHelper.getBriefServiceHistories(getMapper(), context, serviceID);
    }
    
    @Override
    public ServiceInfo getServicePropertiesByServiceIDAndRequestID(String serviceID, String requestID) throws ServiceException {
        List<ServiceInfo> serviceInfoList = Exceptions.of(() -> serviceCvt.poToMo(
                getMapper().queryByServiceAndRequestId(MOPOConverter.toByte(serviceID), MOPOConverter.toByte(requestID))));
        if (CollectionUtils.isEmpty(serviceInfoList)) {
            LOGGER.error("Service history is not exist, Request ID {}.", requestID);
            throw new BadReqException(ExceptionErrorCode.HISTORY_SERVICE_NOT_EXIST, 404, new String[0]);
        }
        ServiceInfo serviceInfo = serviceInfoList.get(0);
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setId(requestID);
        serviceInfo.setRequestInfo(requestInfo);
        collectHistoryServiceInfo(Lists.newArrayList(serviceInfo), false);
        return serviceInfo;
    }
    
      /**
       * Fills both outputs in one pass: the set holds distinct request ids for the batch request
       * lookup, and the multimap keeps every ServiceInfo per request id. Services with null
       * request info are left out of both.
       */
      private void collectRequestUuidSetThenIndexServiceInfo(List<ServiceInfo> serviceInfoList,
              Set<String> requestUuidSet, Multimap<String, ServiceInfo> serviceInfoMap) {
          for (ServiceInfo serviceInfo : serviceInfoList) {
            if (serviceInfo.getRequestInfo() != null) {
                requestUuidSet.add(serviceInfo.getRequestInfo().getId());
                serviceInfoMap.put(serviceInfo.getRequestInfo().getId(), serviceInfo);
              }
          }
      }

      /**
       * Loads all requests in one call; each returned record is set on every ServiceInfo sharing
       * its id, so rows of the same request end up holding the same RequestInfo object. Ids with
       * no stored request keep their old request info.
       */
      private void queryThenResetRequestInfo(Set<String> requestUuidSet,
              Multimap<String, ServiceInfo> serviceInfoMap)
              throws ServiceException {
          List<RequestInfo> requestInfoList = requestDao.getMoByIds(new ArrayList<>(requestUuidSet));
          for (RequestInfo requestInfo : requestInfoList) {
              serviceInfoMap.get(requestInfo.getId()).forEach(serviceInfo -> serviceInfo.setRequestInfo(requestInfo));
          }
      }

      /**
       * Keeps one ServiceInfo per request id in a plain map, the last one seen, then asks for all
       * history vertices rooted at those ids. Each vertex's root id picks the ServiceInfo whose
       * properties are rebuilt from that vertex.
       */
      private void queryThenResetExInfo(Multimap<String, ServiceInfo> serviceInfoMap)
              throws ServiceException {
          Map<String, ServiceInfo> requestIdAndVertexMap = Maps.newHashMap();
          List<String> requestIdList = Lists.newArrayList();
          serviceInfoMap.values().stream().forEach(curServiceInfo -> {
              if(null != curServiceInfo.getRequestInfo()) {
                  String requestId = curServiceInfo.getRequestInfo().getId();
                  requestIdList.add(requestId);
                  requestIdAndVertexMap.put(requestId, curServiceInfo);
              }
          });
          List<ServiceVertex> vertexList = serviceVertexDao.queryAllByRootIds(requestIdList, CommitType.HISTORY);
          for (ServiceVertex curVertex : vertexList) {
              String requestId = curVertex.getRootId();
              ServiceInfo curServiceInfo = requestIdAndVertexMap.get(requestId);
              curServiceInfo.setProperties(serviceDecompose.composeProperties(curServiceInfo, curVertex));
          }
      }
      
      /**
       * Rows are split by DivideListGroup with DEFAULT_GROUP_SIZE and each group goes to the
       * mapper as one insert, which keeps a single statement from growing with the list.
       */
      private void batchGroupInsert(List<ServiceInfoPo> serviceInfoPoList)
              throws ServiceException {
          if (nonEmptyList(serviceInfoPoList, "insert")) {
              List<List<ServiceInfoPo>> groupList = new DivideListGroup()
                      .divide(new ArrayList<>(serviceInfoPoList), DEFAULT_GROUP_SIZE);
              for (List<ServiceInfoPo> group : groupList) {
                  Exceptions.as(() -> getMapper().insert(group));
              }
          }
      }
      
    /**
     * Runs the full, enriched getMoById lookup, so a malformed id is rejected by checkUuid instead
     * of returning false.
     */
    @Override
    public boolean isExisted(String uuid)
        throws ServiceException {
        return getMoById(uuid) != null;
    }
    
    /**
     * Every query and write in this DAO goes through the HistoryServiceInfoMapper supplied by
     * AbstractDao.
     */
    private HistoryServiceInfoMapper getMapper() {
        return getMapper(HistoryServiceInfoMapper.class);
    }
    
    @Override
    protected Logger getLogger() {
        return LOGGER;
    }
}
