/*
 * Declares MyBatis statements over configuration entries addressed by a domain and name pair, with
 * batch insert, update, delete, single lookup, and filtered paging with a matching count.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.ConfigInfoPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ModelFilterItemPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * serviceConfigStrategy mapper
 */
public interface ServiceConfigurationsMapper {
    void insert(@Param("list") List<ConfigInfoPo> configList);

    void update(@Param("po") ConfigInfoPo configPo);

    void delete(@Param("domain") String domain, @Param("name") String key);

    ConfigInfoPo queryOneConfig(@Param("domain") String domain, @Param("name") String key);

    /**
     * Pages with limit and offset while countByFilter takes the same filter list, so callers can
     * page through results; with limit 20, offset 40 reads the third page.
     */
    List<ConfigInfoPo> queryByFilter(@Param("limit") int limit, @Param("offset") int offset,
        @Param("filters") List<ModelFilterItemPo> filters);

    long countByFilter(@Param("filters") List<ModelFilterItemPo> filters);
}
