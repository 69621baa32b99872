/*
 * Declares MyBatis statements that insert, update, delete and query ServiceInfoPo rows, keyed by
 * byte-array ids and request ids.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceInfoPo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface HistoryServiceInfoMapper {
    void insert(List<ServiceInfoPo> serviceInfoPos);

    void deleteByRequestId(List<byte[]> requestId);

    void update(ServiceInfoPo serviceInfoPo);

    List<ServiceInfoPo> queryByIds(List<byte[]> id);

    List<ServiceInfoPo> queryByRequestIds(@Param("list") List<byte[]> requestIds);

    List<ServiceInfoPo> queryLatestMO(@Param("id") byte[] id);

    /**
     * Both the id and the requestId are bound by name and must be supplied together.
     */
    List<ServiceInfoPo> queryByServiceAndRequestId(@Param("id") byte[] id, @Param("requestId") byte[] requestId);

    List<ServiceInfoPo> queryOverdueById(@Param("id") byte[] id);

    /**
     * Takes its filter values as a plain map, whose keys the mapped statement reads by name.
     */
    long count(Map<String, Object> param);

    /**
     * fieldName is passed as a plain string beside the values list, which is bound under the name
     * values.
     */
    List<ServiceInfoPo> queryByConditions(@Param("fieldName") String fieldName, @Param("values") List<String> values);

    void deleteStaleData(@Param("list") List<byte[]> staleIds);

    /**
     * 查询出特定数量的requestIds和implIds
     *
     * @param curRequestId 当前批次最新的requestId
     * @return
     */
    List<ServiceInfoPo> queryRequestIdsAndImplIds(@Param("count") Long curRequestId);
}
