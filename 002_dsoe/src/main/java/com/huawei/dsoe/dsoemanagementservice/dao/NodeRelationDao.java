package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ResNodeCheckPo;
import com.huawei.dsoe.dsoemanagementservice.model.NodeRelationExtMO;

import java.util.List;
import java.util.Map;

/**
 * 实例添加的映射关系
 *
 */
public interface NodeRelationDao {
    /**
     * 批量添加映射关系
     *
     * @param data 数据对象列表
     * @throws ServiceException 服务层异常
     */
    void addNodeRelationsToDB(List<NodeRelationExtMO> data) throws ServiceException;

    /**
     * 单个添加映射关系
     *
     * @param implId      实例id
     * @param uniqueId    节点id
     * @param rootService 流水号
     * @param attributes  入网id和对象id的映射关系
     * @throws ServiceException 服务层异常
     */
    void addNodeRelations(String implId, String uniqueId, String rootService, Map<String, String> attributes) throws ServiceException;

    /**
     * 批量查询映射关系
     *
     * @param rootServiceIds rootserviceid列表
     * @return 映射关系
     * @throws ServiceException 服务层异常
     */
    Map<String, Map<String, String>> queryNodeRelations(List<String> rootServiceIds) throws ServiceException;

    /**
     * 单个删除映射关系
     *
     * @param rootServiceId 流水号
     * @throws ServiceException 服务层异常
     */
    void delete(byte[] rootServiceId) throws ServiceException;

    /**
     * 批量删除映射关系
     *
     * @param rootServiceId 流水号列表
     * @throws ServiceException 服务层异常
     */
    void delete(List<byte[]> rootServiceId) throws ServiceException;

    /**
     * 添加/修改分域前校验
     * 返回占用该资源的服务实例信息
     *
     * @param nodeUniqueIds 节点资源id列表
     * @return response result
     * @throws ServiceException 服务层异常
     */
    ResNodeCheckPo checkResNodeConflict(List<String> nodeUniqueIds, String parentServiceId) throws ServiceException;

}
