package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ModelJsonPathPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * json 路径 DB 操作接口
 */
public interface ModelJsonPathMapper {

    /**
     * json 路径信息批量记录
     * 
     * @param list json 路径数据
     */
    void insert(@Param("list") List<ModelJsonPathPo> list);

    /**
     * 更新 json 索引类型信息
     * 
     * @param po json 路径数据
     */
    void updateIndexMode(@Param("po") ModelJsonPathPo po);

    /**
     * 根据 jsonPath 查询根节点 json 路径数据
     * 
     * @param jsonPath json 路径
     * @return
     */
    List<ModelJsonPathPo> queryRootJsonPath(@Param("jsonPath") String jsonPath);

    /**
     * 根据 jsonPath 和 nodeType 查询节点路径
     * 
     * @param nodeType 节点类型
     * @param jsonPath json 路径
     * @return
     */
    List<ModelJsonPathPo> queryNodeJsonPath(@Param("nodeType") String nodeType, @Param("jsonPath") String jsonPath);

    /**
     * 查询意图模型的表名称
     * @param nodeType 节点类型
     * @return
     */
    String querySpecialIndexTable(@Param("nodeType") String nodeType);

    /**
     * 查询意图模型的相关表信息
     *
     * @param tableName 表名
     * @param fieldName 字段名
     * @return
     */
    long countSpecialIndexTableField(@Param("tableName") String tableName, @Param("fieldName") String fieldName)
            throws ServiceException;

    /**
     * 查询特殊索引缓存版本
     * 
     * @return
     */
    List<Long> querySpecialIndexCacheVersion();

    /**
     * 修改特殊索引缓存版本
     */
    void updateSpecialIndexCacheVersion(@Param("version") Long cacheVersion);
}
