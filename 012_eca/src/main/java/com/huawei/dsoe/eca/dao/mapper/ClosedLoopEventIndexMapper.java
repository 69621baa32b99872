/*
 * MyBatis mapper for event index rows: it checks by JSON path whether an event field exists, and
 * batch-inserts, updates or deletes rows, with each list bound as "list".
 */
package com.huawei.dsoe.eca.dao.mapper;

import com.huawei.dsoe.eca.dao.model.ClosedLoopEventIndexPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ClosedLoopEventIndexMapper {
    String queryEventFieldExist(@Param("jsonPath") String jsonPath);
    void insert(@Param("list")List<ClosedLoopEventIndexPo> eventIndexPos);
    void update(@Param("list")List<ClosedLoopEventIndexPo> eventIndexPos);
    void deleteByEventIDs(@Param("list")List<String> eventIDs);
}
