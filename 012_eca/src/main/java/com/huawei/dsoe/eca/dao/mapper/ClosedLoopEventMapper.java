/*
 * MyBatis mapper for closed-loop events, keyed by string ids. It batch-inserts and updates events,
 * offers two delete variants, and looks events up by id list or by a single native id.
 */
package com.huawei.dsoe.eca.dao.mapper;

import com.huawei.dsoe.eca.dao.filter.FilterParams;
import com.huawei.dsoe.eca.dao.model.ClosedLoopEventPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ClosedLoopEventMapper {
    void insert(@Param("list") List<ClosedLoopEventPo> eventPos);

    void update(@Param("list") List<ClosedLoopEventPo> eventPos);

    void delete(@Param("list") List<String> eventIDs);

    void deleteForce(@Param("list") List<String> eventIDs);

    List<ClosedLoopEventPo> queryByIDs(@Param("list") List<String> eventIDs);

    ClosedLoopEventPo queryByNativeId(@Param("id") String id);

    List<String> checkIDs(@Param("list") List<String> eventIDs);

    List<ClosedLoopEventPo> queryByFilter(FilterParams filterParams);

    /**
     * Takes the same FilterParams as queryByFilter, so one filter object yields both a result list
     * and its total count.
     */
    long countByFilter(FilterParams filterParams);

    List<String> queryOlderEvent(@Param("num") long overLimitNum);
}
