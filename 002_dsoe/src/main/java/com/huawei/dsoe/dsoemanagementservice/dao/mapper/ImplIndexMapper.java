package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Extends IndexMapper with three statements that each take an indexType string, alongside a list
 * of byte-array implIds or string node unique ids.
 */
public interface ImplIndexMapper extends IndexMapper {
    void updateToHistory(@Param("list") List<byte[]> implIds, @Param("indexType") String indexType);

    void updateToCurrent(@Param("list") List<byte[]> implIds, @Param("indexType") String indexType);

    void deleteByNodeUniqueIds(@Param("list") List<String> nodeUniqueIds, @Param("indexType") String indexType);
}
