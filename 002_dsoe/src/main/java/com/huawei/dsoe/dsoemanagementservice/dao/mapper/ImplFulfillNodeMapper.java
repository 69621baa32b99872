package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.ImplNodePo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Declares MyBatis statements for ImplNodePo rows. They cover batch insert, batch and single
 * update, deletion by byte-array ids or node unique ids, lookups by implIds, and the bulk calls
 * updateToHistory, updateToCurrent and updateToNoIndexHistory.
 */
public interface ImplFulfillNodeMapper {
    /**
     * One implState byte is passed for the whole list rather than one per node.
     */
    void insert(@Param("list") List<ImplNodePo> implNodePos, @Param("implState") byte implState);

    /**
     * 删除节点实例
     *
     * @param ids id
     */
    void delete(@Param("list") List<byte[]> ids);

    void update(@Param("list") List<ImplNodePo> implNodePos);

    /**
     * Unlike update, binds a single node under the name po instead of a list.
     */
    void singleUpdate(@Param("po") ImplNodePo implNodePo);

    List<ImplNodePo> queryByImplIds(@Param("list") List<byte[]> implIds);

    /**
     * 通过impl uuid和节点类型和deletedStatus查询节点信息, 包括属性特性，特性值，意图和入参出参
     *
     * @param implIds      方案ID
     * @param nodeTypeList 节点类型列表
     * @return 节点信息po
     */
    List<ImplNodePo> queryByImplIdsAndNodeTypeList(@Param("list") List<byte[]> implIds,
                                                   @Param("nodeTypeList") List<String> nodeTypeList);

    void updateToHistory(@Param("list") List<byte[]> implIds);

    void updateToCurrent(@Param("list") List<byte[]> implIds);

    void updateToNoIndexHistory(@Param("list") List<byte[]> implIds);

    /**
     * Takes no argument and returns a list of byte arrays.
     */
    List<byte[]> queryImplIdsToDeleteIndex();

    /**
     * Needs both a serviceId and an implId, each bound by name.
     */
    List<byte[]> queryResidualImpl(@Param("serviceId") byte[] serviceId, @Param("implId") byte[] implId);

    void deleteByNodeUniqueIds(@Param("list") List<String> nodeUniqueIds);

    /**
     * 根据方案Id 查询方案状态
     *
     * @param implId 方案Id
     * @return 方案状态
     */
    Integer queryImplStateByImplId(@Param("implId") byte[] implId);

    /**
     * incImplId is a boxed Long and is bound together with a byte-array serviceId.
     */
    List<ImplNodePo> queryByServiceIdAndIncImplId(@Param("serviceId") byte[] serviceId,
                                                  @Param("incImplId") Long incImplId);
}
