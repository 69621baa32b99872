/*
 * Declares MyBatis statements that store NodeRelationPo rows and look them up by resKeys. Others
 * delete rows by implIds or rootServiceIds, or check resKeys for conflicts against curID.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.NodeRelationPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ResNodeCheckPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface NodeRelationMapper {
    void addNodeRelations(@Param("list") List<NodeRelationPo> nodeRelationPos);

    List<NodeRelationPo> queryByResKeys(@Param("list") List<String> resKeys);

    /**
     * 删除该实例中上报节点的绑定关系
     * @param implIds 实例数组
     */
    void deleteByImplId(List<byte[]> implIds);

    /**
     * Like deleteByImplId, takes an unannotated list, so the statement uses MyBatis's default
     * collection name.
     */
    void deleteByRootServiceID(List<byte[]> rootServiceIds);

    /**
     * 判断resKeys里面的节点是否已经占用
     * @param resKeys
     * @param curID
     */
    List<ResNodeCheckPo> checkResNodeConflict(@Param("list") List<String> resKeys, @Param("curID") String curID);

}
