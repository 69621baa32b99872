package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ImplSpecialIndexPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ImplSpecialIndexUpdatePo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SpecialIndexFieldPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Manages special index tables named by tableName. Order matters: createBaseTable adds the fixed
 * columns first. create or addField adds the index columns next. createIndex or createUpperIndex
 * can only follow once the column exists. The DDL calls take no existence flag, so check with
 * countSpecialTable or countSpecialField first. insert applies one implState to the whole batch.
 * updateAllIndexFromIntent binds its serviceId argument as rootServiceID, not as serviceId.
 */
public interface ImplSpecialIndexMapper {

    /**
     * 创建特殊索引表的多个索引字段
     *
     * @param specialIndexFieldPos 待添加特殊索引字段对象
     * @param tableName            特殊索引表名
     * @throws ServiceException
     */
    void create(@Param("list") List<SpecialIndexFieldPo> specialIndexFieldPos, @Param("tableName") String tableName)
        throws ServiceException;

    /**
     * 创建特殊索引表的基础字段（表的uuid, rootServiceId, record_version, 设计态uuid，service_id）
     *
     * @param tableName 特殊索引表名
     * @throws ServiceException
     */
    void createBaseTable(@Param("tableName") String tableName) throws ServiceException;

    /**
     * 获取指定特殊索引表数量
     *
     * @param tableName 特殊索引表名
     * @return 返回特殊索引表数量
     * @throws ServiceException
     */
    long countSpecialTable(@Param("tableName") String tableName) throws ServiceException;

    /**
     * 获取指定特殊索引表的指定索引字段数量
     *
     * @param tableName 特殊索引表名
     * @param fieldName 特殊索引字段名
     * @return 返回特殊索引字段数量
     * @throws ServiceException
     */
    long countSpecialField(@Param("tableName") String tableName, @Param("fieldName") String fieldName)
        throws ServiceException;

    /**
     * 新增一个特殊索引字段
     *
     * @param specialIndexFieldPo 待添加特殊索引字段对象
     * @param tableName           特殊索引表名
     * @throws ServiceException
     */
    void addField(@Param("po") SpecialIndexFieldPo specialIndexFieldPo, @Param("tableName") String tableName)
        throws ServiceException;

    /**
     * 给特殊索引表的一个特殊索引字段加Index
     *
     * @param fieldName 待加索引字段名
     * @param tableName 特殊索引表名
     * @throws ServiceException
     */
    void createIndex(@Param("fieldName") String fieldName, @Param("tableName") String tableName)
        throws ServiceException;

    /**
     * 给特殊索引表的一个特殊索引字段加大写索引
     *
     * @param fieldName 待加索引字段名
     * @param tableName 特殊索引表名
     * @throws ServiceException
     */
    void createUpperIndex(@Param("fieldName") String fieldName, @Param("tableName") String tableName)
        throws ServiceException;

    /**
     * 批量插入多个实例节点的特殊索引
     *
     * @param implSpecialIndexPos 待插入索引对象List
     * @param tableName           特殊索引表名
     * @throws ServiceException
     */
    void insert(@Param("poList") List<ImplSpecialIndexPo> implSpecialIndexPos, @Param("tableName") String tableName,
        @Param("implState") byte implState) throws ServiceException;

    /**
     * 批量更新多个实例节点的特殊索引（仅用于记录版本号、更新时间、更新者的更新）
     *
     * @param implSpecialIndexUpdatePos 待更新索引对象List
     * @param tableName                 特殊索引表名
     * @throws ServiceException
     */
    void update(@Param("poList") List<ImplSpecialIndexUpdatePo> implSpecialIndexUpdatePos,
        @Param("tableName") String tableName) throws ServiceException;

    /**
     * 单个更新某节点的特殊索引（用于回合和重传更新）
     *
     * @param implSpecialIndexUpdatePo 待更新索引对象
     * @param tableName                特殊索引表名
     * @throws ServiceException
     */
    void singleUpdate(@Param("po") ImplSpecialIndexUpdatePo implSpecialIndexUpdatePo,
        @Param("tableName") String tableName) throws ServiceException;

    /**
     * 批量删除（记录版本号变更为负数）
     *
     * @param implSpecialIndexIds 节点UUID List
     * @param tableName
     * @throws ServiceException
     */
    void delete(@Param("list") List<byte[]> implSpecialIndexIds, @Param("tableName") String tableName)
        throws ServiceException;

    /**
     * 通过设计态ID，批量删除节点
     *
     * @param nodeUniqueIds 设计态节点ID
     * @param tableName     特殊索引表名
     */
    void deleteByNodeUniqueIds(@Param("list") List<String> nodeUniqueIds, @Param("tableName") String tableName);

    /**
     * Takes a list of root ids, whereas DesignedNodeIndexMapper deletes one root per call.
     */
    void deleteByRootServiceID(@Param("list") List<byte[]> rootServiceIds, @Param("tableName") String tableName);

    /**
     * These three state moves act on one special table per call. For a given set of impl ids,
     * repeat the call for each table.
     */
    void updateToHistory(@Param("list") List<byte[]> implIds, @Param("tableName") String tableName);

    void updateToCurrent(@Param("list") List<byte[]> implIds, @Param("tableName") String tableName);

    void updateToNoIndexHistory(@Param("list") List<byte[]> implIds, @Param("tableName") String tableName);

    /**
     * 方案意图转索引。 作用：
     * 1. 重建特殊索引考虑意图模型有意图变更，需要把意图转特殊索引。
     * 2、升级迁移方案转索引
     *
     * @param multiLineIntentIds
     * @param specialIndexName
     */
    void updateIndexFromIntent(@Param("fieldNameList") List<String> multiLineIntentIds,
        @Param("tableName") String specialIndexName, @Param("serviceId") byte[] serviceId,
        @Param("rootServiceID") byte[] rootServiceId) throws ServiceException;

    /**
     * 和 updateIndexFromIntent（）方法用途一样，但按特殊索引表对应子表数据批量全部更新
     * @param multiLineIntentIds 意图字段名列表
     * @param specialIndexName 特殊索引子表名
     * @param serviceId 服务id
     * @throws ServiceException 异常
     */
    void updateAllIndexFromIntent(@Param("fieldNameList") List<String> multiLineIntentIds,
        @Param("tableName") String specialIndexName, @Param("rootServiceID") byte[] serviceId)
        throws ServiceException;
}
