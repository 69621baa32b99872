package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.ImplNodePo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SubServiceImplFilterQueryPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Design-time instance nodes. Unlike DesignedNodeIndexMapper, insert and deleteByRootServiceID
 * here take no indexType. selectSubServiceDesignedImplsCount takes the same filter as
 * selectSubServiceDesignedImpls, so pass one filter to both and the page matches its total.
 */
public interface DesignedNodeMapper {

    /**
     * 批量新增索引数据
     * @param implNodePos 待新增的索引对象List
     */
    void insert(@Param("list") List<ImplNodePo> implNodePos);

    /**
     * 通过根业务ID，删除设计态索引表对应数据
     * @param rootServiceId 根业务ID
     */
    void deleteByRootServiceID(@Param("rootServiceID") byte[] rootServiceId);

    /**
     * 根据服务ID查询实例节点po列表
     * @param serviceId 服务ID
     * @return ImplNodePo对象列表
     */
    List<ImplNodePo> selectByServiceId(@Param("serviceId") byte[] serviceId);

    /**
     * 通过子服务ID查询完整交付方案
     * @param filterPo 子服务交付方案筛选对象
     * @return 子服务交付方案分页对象
     */
    List<ImplNodePo> selectSubServiceDesignedImpls(@Param("filterPo") SubServiceImplFilterQueryPo filterPo);

    /**
     * 查询子服务交付方案数量
     * @param filterPo 子服务交付方案筛选对象
     * @return 设计态交付方案的节点数量
     */
    Long selectSubServiceDesignedImplsCount(@Param("filterPo") SubServiceImplFilterQueryPo filterPo);
}
