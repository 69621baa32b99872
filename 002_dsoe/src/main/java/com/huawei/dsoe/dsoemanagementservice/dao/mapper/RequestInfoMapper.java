/*
 * Declares MyBatis statements over request_info rows keyed by byte-array IDs: batch writes,
 * lookups by ID, parent, service and timeout, and updates for requests left mid-transition.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.UnFinishTransitionRequestPO;
import com.huawei.dsoe.dsoemanagementservice.dao.po.RequestInfoPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * request_info表操作SQL Mapper
 */
public interface RequestInfoMapper {

    void insert(List<RequestInfoPo> requestInfoPos);

    void delete(List<byte[]> uuids);

    void update(RequestInfoPo requestInfoPo);

    RequestInfoPo queryById(@Param("id") byte[] id);

    List<RequestInfoPo> queryByIds(List<byte[]> ids);

    List<RequestInfoPo> queryByParentId(@Param("id") byte[] id);

    List<RequestInfoPo> queryTimeoutRequest(@Param("curTimeStamp") long curTimeStamp);

    void deleteStaleData(@Param("list") List<byte[]> list);

    /**
     * Returns lists of boxed Byte[] values, unlike the byte[] IDs this interface takes, so a
     * result must be converted before it can be passed back as an ID argument.
     */
    List<Byte[]> queryServiceIDByID(@Param("requestID") byte[] requestID);

    List<Byte[]> queryIdsByServiceID(@Param("serviceID") byte[] serviceID);

    long countByServiceId(@Param("serviceID") byte[] serviceID);

    void updateUnFinishTransitionData(UnFinishTransitionRequestPO po);

    List<RequestInfoPo> queryUnfinishedRequest();
}
