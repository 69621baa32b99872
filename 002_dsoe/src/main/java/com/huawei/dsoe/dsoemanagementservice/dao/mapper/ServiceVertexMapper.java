package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceVertexPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 服务结构信息在mapper
 */
public interface ServiceVertexMapper {
    /**
     * 批量插入服务结构信息
     *
     * @param records: 顶点信息列表
     * @param lockValue 分布式锁值
     */
    void insert(@Param("list") List<ServiceVertexPo> records, @Param("type") String lockValue);

    /**
     * 批量删除服务结构信息
     *
     * @param ids: 用户实例ID
     * @param lockValue: 分布式锁值
     */
    void delete(@Param("list") List<byte[]> ids, @Param("type") String lockValue);

    /**
     * 更新顶点信息
     *
     * @param vertexPo: 顶点信息
     * @param lockValue: 分布式锁值
     */
    void singleUpdate(@Param("po") ServiceVertexPo vertexPo, @Param("type") String lockValue);

    /**
     * 批量更新顶点信息
     *
     * @param list: 顶点列表
     * @param lockValue: 分布式锁值
     */
    void update(@Param("list") List<ServiceVertexPo> list, @Param("type") String lockValue);

    /**
     * 查询RootID下的顶点列表
     *
     * @param rootId:根顶点ID列表
     * @param lockValue: 分布式锁值
     * @return 顶点列表
     */
    List<ServiceVertexPo> queryAllByRootIds(@Param("list") List<byte[]> rootId,
        @Param("type") String lockValue);
}
