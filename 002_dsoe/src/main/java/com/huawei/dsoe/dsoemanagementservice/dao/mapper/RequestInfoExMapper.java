/*
 * Declares MyBatis statements for request-info extension rows keyed by byte-array IDs: batch
 * insert and delete, single update, lookup by one or many IDs, and a stale-data delete.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.RequestInfoExPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * exMapper
 */
public interface RequestInfoExMapper {
    void insert(List<RequestInfoExPo> requestInfoExPos);

    void delete(List<byte[]> requestIDs);

    void update(RequestInfoExPo requestInfoExPo);

    RequestInfoExPo queryById(@Param("id") byte[] id);

    List<RequestInfoExPo> queryByIds(List<byte[]> uuids);

    void deleteStaleData(@Param("list") List<byte[]> list);
}
