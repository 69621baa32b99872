package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplNode;

import java.util.List;
import java.util.Map;

/**
 * 数据表操作,增删改查
 *
 */
public interface ImplFulfillNodeDao {
    /**
     * 组装jsonpath形式的impl fulfill nodes数据并添加到数据库
     *
     * @param nodes 计算节点物料信息
     * @param value 压缩的value值
     * @throws ServiceException 服务层异常
     */
    void insert(List<ImplNode> nodes, byte value) throws ServiceException;

    /**
     * 删除数据
     *
     * @param implIds 实例id
     * @throws ServiceException 服务层异常
     */
    void delete(List<byte[]> implIds) throws ServiceException;

    /**
     * 根据node id更新 impl fulfill nodes数据表数据
     *
     * @param nodes 需要更新的node数据
     * @throws ServiceException 服务层异常
     */
    void update(List<ImplNode> nodes) throws ServiceException;

    /**
     * 单个属性的更新
     *
     * @param node 组装好的单个node
     * @throws ServiceException 服务层异常
     */
    void singleUpdate(ImplNode node) throws ServiceException;

    /**
     * 根据节点uniqueid的列表和implid列表进行node记录的删除
     *
     * @param removeUniqueIds 需要删除的列表
     * @param implIds         实例ID列表
     * @throws ServiceException 服务层异常
     */
    void deleteByNodeUniqueIds(List<String> removeUniqueIds, List<String> implIds) throws ServiceException;

    /**
     * 通过impl id查询实例数据状态
     *
     * @param implId 实例id
     * @return 查询到的实例数据状态
     * @throws ServiceException 服务层异常
     */
    Integer queryImplStateByImplId(byte[] implId) throws ServiceException;

    /**
     * 通过implId查询实例数据
     * 下发接口优化查询节点层级索引表处理  使用dsoe.implfulfillnodeinfo该表并且只用nodeid和txt字段，以便回退使用
     *
     * @param implIds     实例id
     * @param parentNodes 父节点id集合
     * @return 查询到的实例数据
     * @throws ServiceException 服务层异常
     */
    Map<String, List<ImplNode>> queryByImplIds(List<byte[]> implIds, List<String> parentNodes) throws ServiceException;

    /**
     * 查询服务实例定义书出参数据
     *
     * @param serviceId 服务id
     * @param implId    实例id
     * @return 查询到的服务实例定义书出参数据
     * @throws ServiceException 服务层异常
     */
    List<ImplNode> queryByServiceIdAndIncImplId(byte[] serviceId, Long implId) throws ServiceException;


    /**
     * 将implids在所有table表中的数据都置history 标记
     *
     * @param implIds
     * @throws ServiceException
     */
    void updateToHistory(List<byte[]> implIds) throws ServiceException;

    /**
     * 将implids在所有table表中的数据都置current 标记
     *
     * @param implIds
     * @throws ServiceException
     */
    void updateToCurrent(List<byte[]> implIds) throws ServiceException;

    /**
     * 将implids在所有table表中的数据都置noIndexHistory 标记
     *
     * @param implIds
     * @throws ServiceException
     */
    void updateToNoIndexHistory(List<byte[]> implIds) throws ServiceException;


    /**
     * 查询满足自动清理条件的数据
     *
     * @return
     * @throws ServiceException
     */
    List<byte[]> queryImplIdsToDeleteIndex() throws ServiceException;


    /**
     * 在所有表根据serviceId和implId 查询超过留存周期的数据
     *
     * @param serviceId
     * @param implId
     * @return
     * @throws ServiceException
     */
    List<byte[]> queryResidualImpl(byte[] serviceId, byte[] implId) throws ServiceException;

}
