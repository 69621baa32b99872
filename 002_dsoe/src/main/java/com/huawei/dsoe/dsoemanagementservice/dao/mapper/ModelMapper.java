package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.ModelPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * A model is keyed by serviceType, serviceTypeVersion and nodeType. query expects at most one
 * row. Despite its name, selectOne returns the total record count.
 */
public interface ModelMapper {
    /**
     * 批量插入记录
     *
     * @param modelPos
     */
    void insert(List<ModelPo> modelPos);

    /**
     * 根据主键删除
     *
     * @param serviceType
     * @param serviceTypeVersion
     * @param nodeType
     */

    void delete(@Param("serviceType") String serviceType, @Param("serviceTypeVersion") String serviceTypeVersion, @Param("nodeType") String nodeType);

    /**
     * 根据主键查询一记录
     *
     * @param serviceType
     * @param serviceTypeVersion
     * @param nodeType
     * @return
     */
    ModelPo query(@Param("serviceType") String serviceType, @Param("serviceTypeVersion") String serviceTypeVersion, @Param("nodeType") String nodeType);

    /**
     * 根据节点类型查询对应的所有版本
     *
     * @param nodeType
     * @return
     */
    List<String> queryNodeTypes(@Param("nodeType") String nodeType);

    /**
     * 返回数据库记录总数
     *
     * @return
     */
    long selectOne();
}
