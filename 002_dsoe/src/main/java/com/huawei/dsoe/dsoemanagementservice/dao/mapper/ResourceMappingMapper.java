/*
 * Declares MyBatis statements over resource mapping rows; insert, delete, query and the permission
 * count each pass a type and commitType string to the mapped SQL along with the rows or root ID.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.UserInfoParam;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ResourceMappingPo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * resourceMapping mapper
 */
public interface ResourceMappingMapper {
    void insert(@Param("list") List<ResourceMappingPo> list, @Param("type") String type,
        @Param("commitType") String commitType);

    void delete(@Param("list") List<byte[]> list, @Param("type") String type, @Param("commitType") String commitType);

    List<ResourceMappingPo> query(@Param("rootId") byte[] rootId, @Param("type") String type,
        @Param("commitType") String commitType);

    /**
     * The result is a boxed Long, so unboxing it directly throws NullPointerException if the
     * statement yields no value.
     */
    Long countMatchedControlledPermission(@Param("rootId") byte[] rootId,
        @Param("userInfoParam") UserInfoParam userInfoParam, @Param("type") String type,
        @Param("commitType") String commitType);

    /**
     * Rows come back as maps keyed by column name rather than as a PO type.
     */
    List<Map<String, Object>> querySrvBriefByIntent(@Param("resourceID") String resourceID,
        @Param("resourceType") String resourceType);

    List<Map<String, Object>> querySrvBriefByImpl(@Param("resourceID") String resourceID,
        @Param("resourceType") String resourceType);

    void deleteByRootServiceID(List<byte[]> rootId, String type, String commitType);
}
