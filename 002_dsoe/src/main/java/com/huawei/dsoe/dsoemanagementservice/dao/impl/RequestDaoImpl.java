/*
 * Stores request records in two tables keyed by the same request id in byte form: a main table
 * reached through RequestInfoMapper and an extension table reached through RequestInfoExMapper.
 * Writes turn RequestInfo models into rows with the two converters and touch both mappers.
 * Single-item add, delete and update wrap the item in a one-element list and reuse the list
 * version. Reads load the main row first and then merge the matching extension row into that same
 * model object, so the main row decides whether a result exists. Every mapper call goes through
 * Exceptions.as or Exceptions.of.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.common.uuid.UUIDUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.RequestInfoConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.RequestInfoExConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.RequestInfoExMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.RequestInfoMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.po.RequestInfoExPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.RequestInfoPo;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfoEx;
import com.huawei.dsoe.dsoemanagementservice.model.SimpleRequestInfo;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Transactional;

public class RequestDaoImpl extends AbstractDao implements RequestDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(RequestDaoImpl.class);

    /**
     * Group size passed to DivideListGroup when a batch of rows is split into separate mapper
     * insert calls.
     */
    private  static  final  int DEFAULT_GROUP_SIZE = 100;

    @Resource
    @Lazy
    private RequestInfoConverter requestCvt;

    /**
     * Converts models to extension-table rows and copies extension-row fields into an existing
     * RequestInfo.
     */
    @Resource
    @Lazy
    private RequestInfoExConverter requestExCvt;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMo(RequestInfo requestInfo) throws ServiceException {
        if (!nonEmpty(requestInfo, "addMo")) {
            return;
        }
        // The one-element list sends a single request through the same grouping and two-table
        // insert path as a batch.
        addMos(ImmutableList.of(requestInfo));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMos(List<RequestInfo> requestInfos) throws ServiceException {
        if (!nonEmptyList(requestInfos, "addMos")) {
            return;
        }
        // Main rows are inserted before extension rows. The whole method rolls back on any
        // Exception, so a failure in a later group also undoes the groups already inserted.
        List<RequestInfoPo> requestInfoPoList = requestCvt.moToPo(requestInfos);
        List<List<RequestInfoPo>> requestInfoGroupList = new DivideListGroup().divide(requestInfoPoList, DEFAULT_GROUP_SIZE);
        for (List<RequestInfoPo> requestInfoGroup : requestInfoGroupList) {
            Exceptions.as(() -> getMapper().insert(requestInfoGroup));
        }
        // Extension rows are built from the same input models, so each request gets a row in both
        // tables.
        List<RequestInfoExPo> requestInfoExPoList = requestExCvt.moToPo(requestInfos);
        List<List<RequestInfoExPo>> requestInfoExGroupList = new DivideListGroup().divide(requestInfoExPoList, DEFAULT_GROUP_SIZE);
        for (List<RequestInfoExPo> requestInfoExGroup : requestInfoExGroupList) {
            Exceptions.as(() -> getExMapper().insert(requestInfoExGroup));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean delMo(RequestInfo requestInfo) throws ServiceException {
        if (!nonEmpty(requestInfo, "delMo")) {
            return false;
        }
        // When nonEmpty rejects the single request the result is false, whereas delMos reports
        // true for an empty list.
        return delMos(ImmutableList.of(requestInfo));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean delMos(List<RequestInfo> requestInfos) throws ServiceException {
        if (!nonEmptyList(requestInfos, "delMos")) {
            return true;
        }
        // Ids are converted with UUIDUtil.uuidToByteArray here, while the read methods use
        // MOPOConverter.toByte.
        List<byte[]> uuidList = Lists.newArrayListWithCapacity(requestInfos.size());
        for (RequestInfo requestInfo : requestInfos) {
            uuidList.add(UUIDUtil.uuidToByteArray(requestInfo.getId()));
        }
        // Extension rows are deleted before main rows, by the same id list. The method returns
        // true whenever neither call throws, whatever the number of rows removed.
        Exceptions.as(() -> getExMapper().delete(uuidList));
        Exceptions.as(() -> getMapper().delete(uuidList));
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateMo(RequestInfo requestInfo) throws ServiceException {
        if (!nonEmpty(requestInfo, "updateMo")) {
            return false;
        }
        return updateMos(ImmutableList.of(requestInfo));
    }

    @Override
    public boolean updateExMo(RequestInfoEx requestInfo) throws ServiceException {
        if (!nonEmpty(requestInfo, "updateMo")) {
            return false;
        }
        // Returns false without writing when both rspBody and draftingBody are null, so an update
        // always carries at least one of them.
        if (!Objects.nonNull(requestInfo.getRspBody())
            && !Objects.nonNull(requestInfo.getDraftingBody())) {
            return false;
        }
        Exceptions.as(() -> getExMapper().update(requestExCvt.moToPo(requestInfo)));
        return true;
    }

    @Override
    public RequestInfoEx getExMoById(String uuid) throws ServiceException {
        // Queries by a one-element id list and keeps only the first row. It returns null when no
        // extension row exists, even if a main row does.
        List<RequestInfoExPo> requestInfoExPoList = Exceptions.of(() -> getExMapper().queryByIds(
                Lists.newArrayList(MOPOConverter.toByte(uuid))));
        if (CollectionUtils.isNotEmpty(requestInfoExPoList)) {
            return requestCvt.poToMo(requestInfoExPoList.get(0));
        }
        return null;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateMos(List<RequestInfo> requestInfos) throws ServiceException {
        if (!nonEmptyList(requestInfos, "updateMos")) {
            return true;
        }
        for (RequestInfo requestInfo : requestInfos) {
            // The main row is always updated. The extension row is updated only when reqBody or
            // customizedParam is set, so a request with neither leaves its extension row
            // untouched.
            Exceptions.as(() -> getMapper().update(requestCvt.moToPo(requestInfo)));
            if (null == requestInfo.getReqBody() && null == requestInfo.getCustomizedParam()) {
                continue;
            }
            Exceptions.as(() -> getExMapper().update(requestExCvt.moToPo(requestInfo)));
        }
        return true;
    }

    @Override
    public RequestInfo getMoById(String uuid) throws ServiceException {
        // The id is validated and the main row loaded first. A missing main row returns null
        // before the extension table is queried.
        RequestInfo requestInfo = getMoWithoutExById(uuid);
        if(null == requestInfo) {
            return null;
        }
        byte[] byteUuid = MOPOConverter.toByte(uuid);
        RequestInfoExPo requestInfoExPo = Exceptions.of(() -> getExMapper().queryById(byteUuid));
        if (null != requestInfoExPo) {
            // Copies the extension fields into the RequestInfo already built from the main row
            // instead of creating a new object.
            requestExCvt.poToMo(requestInfoExPo, requestInfo);
        }
        return requestInfo;
    }

    @Override
    public List<RequestInfo> getMoByParentID(String parentID) throws ServiceException {
        UUIDUtils.checkUuid(parentID);
        byte[] byteUuid = MOPOConverter.toByte(parentID);

        // Returns only main-table data, so extension fields stay unset on these results.
        List<RequestInfoPo> requestInfoPos = Exceptions.of(() -> getMapper().queryByParentId(byteUuid));
        return requestCvt.poToMo(requestInfoPos);
    }

    @Override
    public List<RequestInfo> getMoByIds(List<String> uuidList) throws ServiceException {
        if (!nonEmptyList(uuidList, "getMoByIds")) {
            return Lists.newArrayListWithCapacity(0);
        }
        List<byte[]> byteIdList = Lists.newArrayListWithCapacity(uuidList.size());
        for (String uuid : uuidList) {
            byteIdList.add(MOPOConverter.toByte(uuid));
        }
        // Maps each request id string to its model so that queryExInfoThenResetRequest can merge
        // extension rows into the objects already in the result list. The order of the result is
        // the order the main-table query returns.
        HashMap<String, RequestInfo> requestInfoMap = Maps.newHashMapWithExpectedSize(byteIdList.size());
        List<RequestInfo> requestInfoList = queryRequestThenIndex(byteIdList, requestInfoMap);
        queryExInfoThenResetRequest(byteIdList, requestInfoMap);
        return requestInfoList;
    }

    @Override
    public RequestInfo getMoWithoutExById(String uuid) throws ServiceException {
        UUIDUtils.checkUuid(uuid);
        byte[] byteUuid = MOPOConverter.toByte(uuid);
        return requestCvt.poToMo(Exceptions.of(() -> getMapper().queryById(byteUuid)));
    }

    @Override
    public SimpleRequestInfo getSimpleMoById(String uuid) throws ServiceException {
        UUIDUtils.checkUuid(uuid);
        byte[] byteUuid = MOPOConverter.toByte(uuid);
        return requestCvt.poToSimpleMo(Exceptions.of(()->getMapper().queryById(byteUuid)));
    }

    @Override
    public List<RequestInfo> getMoWithoutExByIds(List<String> uuidList) throws ServiceException {
        // Same conversion as getMoByIds but without the extension query and without checkUuid
        // validation.
        if (!nonEmptyList(uuidList, "getMoByIds")) {
            return Lists.newArrayListWithCapacity(0);
        }
        List<byte[]> byteIdList = Lists.newArrayListWithCapacity(uuidList.size());
        for (String uuid : uuidList) {
            byteIdList.add(MOPOConverter.toByte(uuid));
        }
        return requestCvt.poToMo(Exceptions.of(()->getMapper().queryByIds(byteIdList)));
    }
  
    @Override
    public List<RequestInfo> queryTimeoutRequest() throws ServiceException {
        // The current time in milliseconds is passed to the mapper, and the mapper query decides
        // which requests count as timed out.
        long currTimeStamp = System.currentTimeMillis();
        return requestCvt.poToMo(Exceptions.of(() -> getMapper().queryTimeoutRequest(currTimeStamp)));
    }

    /**
     * Fills requestInfoMap keyed by getId(). Those keys must equal the strings MOPOConverter.toStr
     * makes from extension-row ids, or the later lookup misses.
     */
    private List<RequestInfo> queryRequestThenIndex(List<byte[]> byteIdList, Map<String, RequestInfo> requestInfoMap) throws ServiceException {
        List<RequestInfo> requestInfoList = requestCvt.poToMo(Exceptions.of(() -> getMapper().queryByIds(byteIdList)));
        for (RequestInfo requestInfo : requestInfoList) {
            requestInfoMap.put(requestInfo.getId(), requestInfo);
        }
        return requestInfoList;
    }

    // Every extension row must belong to one of the already loaded requests.
    private void queryExInfoThenResetRequest(List<byte[]> byteIdList, Map<String, RequestInfo> requestInfoMap) throws ServiceException {
        List<RequestInfoExPo> requestInfoExPoList = Exceptions.of(()-> getExMapper().queryByIds(byteIdList));
        for (RequestInfoExPo requestInfoExPo : requestInfoExPoList) {
            String uuid = MOPOConverter.toStr(requestInfoExPo.getId());
            RequestInfo requestInfo = requestInfoMap.get(uuid);
            // A miss throws BadReqException with REQUEST_NOT_EXIST and aborts the whole getMoByIds
            // call, even for requests that were loaded.
            if (Objects.isNull(requestInfo)) {
                throw new BadReqException(ExceptionErrorCode.REQUEST_NOT_EXIST);
            }
            requestExCvt.poToMo(requestInfoExPo, requestInfo);
        }
    }

    @Override
    public boolean isExisted(String uuid) throws ServiceException {
        // A request exists when queryServiceIDByID finds at least one row for it.
        return Objects.nonNull(queryServiceIDByID(uuid));
    }

    @Override
    public void deleteStaleData(List<byte[]> list) throws ServiceException {
        // Main rows are removed before extension rows here, which is the reverse of the order in
        // delMos.
        Exceptions.as(() -> getMapper().deleteStaleData(list));
        Exceptions.as(() -> getExMapper().deleteStaleData(list));
    }

    @Override
    public String queryServiceIDByID(String requestID) throws ServiceException {
        // The mapper returns boxed Byte arrays. Only the first is unboxed and turned into a UUID
        // string, and null is returned when nothing matches.
        List<Byte[]> serviceIDList = Exceptions.of(() -> getMapper().queryServiceIDByID(UUIDUtil.uuidToByteArray(requestID)));
        if(CollectionUtils.isEmpty(serviceIDList)){
          return null;
        }
        return UUIDUtil.byteArrayToUuid(convertByte(serviceIDList.get(0)));
    }

    @Override
    public List<RequestInfo> queryIdsByServiceID(String serviceID) throws ServiceException {
        // The list holds the ids of the requests under this service. It returns null rather than
        // an empty list when there are none.
        List<Byte[]> serviceIDList = Exceptions.of(() -> getMapper().queryIdsByServiceID(MOPOConverter.toByte(serviceID)));
        if(CollectionUtils.isEmpty(serviceIDList)){
            return null;
        }
        List<RequestInfo> requestIds = Lists.newArrayListWithCapacity(serviceIDList.size());
        for (Byte[] id: serviceIDList) {
            // Each result carries only its id; no other field is loaded.
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.setId(UUIDUtil.byteArrayToUuid(convertByte(id)));
            requestIds.add(requestInfo);
        }
        return requestIds;
    }

    @Override
    public long countByServiceId(String serviceID) throws ServiceException {
        return Exceptions.of(() -> getMapper().countByServiceId(MOPOConverter.toByte(serviceID)));
    }

    @Override
    public List<RequestInfo> queryUnfinishedRequest() throws ServiceException {
        return requestCvt.poToMo(Exceptions.of(() -> getMapper().queryUnfinishedRequest()));
    }

    /**
     * A null or empty input gives a zero-length array. Otherwise each Byte is unboxed in order,
     * and unboxing a null element throws NullPointerException.
     */
    private byte[] convertByte(Byte[] data){
        if(ArrayUtils.isEmpty(data)){
            return new byte[0];
        }

        final byte[] result = new byte[data.length];
        for(int index = 0; index < data.length; index++)
        {
            result[index] = data[index];
        }
        return result;
    }

    /**
     * The mapper is looked up from AbstractDao by interface class on every call.
     */
    private RequestInfoMapper getMapper(){
        return getMapper(RequestInfoMapper.class);
    }

    private RequestInfoExMapper getExMapper(){
        return getMapper(RequestInfoExMapper.class);
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }
}
