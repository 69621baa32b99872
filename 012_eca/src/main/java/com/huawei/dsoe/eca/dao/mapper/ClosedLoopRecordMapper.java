/*
 * MyBatis mapper for closed-loop records. Record ids are passed as byte arrays, while the event
 * ids that link records to events stay strings. It covers batch insert, single update, deletes,
 * and filtered queries and counts.
 */
package com.huawei.dsoe.eca.dao.mapper;

import com.huawei.dsoe.eca.dao.filter.FilterParams;
import com.huawei.dsoe.eca.dao.model.ClosedLoopRecordPo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface ClosedLoopRecordMapper {
    void insert(@Param("list") List<ClosedLoopRecordPo> recordPos);

    void update(@Param("po") ClosedLoopRecordPo recordPo);

    void delete(@Param("list") List<byte[]> recordIDs);

    void deleteByEventIDs(@Param("list") List<String> eventIDs);

    List<ClosedLoopRecordPo> queryByIDs(@Param("list") List<byte[]> recordIDs);

    List<ClosedLoopRecordPo> queryByEventIDs(@Param("list") List<String> eventIDs);

    List<ClosedLoopRecordPo> queryByFilter(FilterParams filterParams);

    long countByFilter(FilterParams filterParams);

    /**
     * The state and the row limit are bound as "state" and "num".
     */
    List<String> getLimitIDsByState(@Param("state") String state, @Param("num") long num);

    /**
     * Each statistics row comes back as a map from column name to value.
     */
    List<Map<String, Object>> eventStatistics(FilterParams filterParams);
}
