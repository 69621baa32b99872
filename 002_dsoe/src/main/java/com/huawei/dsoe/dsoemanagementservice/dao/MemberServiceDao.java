package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.SubServiceImplFilterParams;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SimpleFilterParamsPo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.util.List;

/**
 * @Description 服务层成员子订单数据接口
 */
public interface MemberServiceDao {
    /**
     * 批量添加记录，不走request拦截器
     * 注意：此方法仅限历史订单使用，非历史订单批量添加请使用insertOrUpdateMos
     *
     * @param memberServiceList
     * @throws ServiceException
     */
    void addMosToDBNoRequest(List<ServiceInfo> memberServiceList) throws ServiceException;

    /**
     * 批量更新，不走request拦截器
     * 注意：此方法仅限历史订单使用，非历史订单批量更新请使用insertOrUpdateMos
     *
     * @param memberServiceList
     * @throws ServiceException
     */
    void updateMosToDBNoRequest(List<ServiceInfo> memberServiceList) throws ServiceException;

    /**
     * 批量删除，不走request拦截器
     * 注意：此方法仅限历史订单使用，非历史订单批量删除请使用batchUpdateData
     *
     * @param memberServiceList
     * @throws ServiceException
     */
    void deleteMosNoRequest(List<ServiceInfo> memberServiceList) throws ServiceException;

    /**
     * 免request根据ids批量查询
     *
     * @param ids
     * @return
     * @throws ServiceException
     */
    List<ServiceInfo> queryByIds(List<String> ids) throws ServiceException;

    /**
     * 应对特殊情况，免request根据id进行查询
     *
     * @param id
     * @return
     * @throws ServiceException
     */
    ServiceInfo queryById(String id) throws ServiceException;

    /**
     * 手动生成子订单MO/VO,创建子订单
     *
     * @param serviceInfo 子订单信息
     * @throws ServiceException
     */
    void addMoNoRequest(ServiceInfo serviceInfo) throws ServiceException;

    /**
     * 批量生成子订单MO/VO,创建子订单
     *
     * @param serviceInfos
     * @throws ServiceException
     */
    void addMosNoRequest(List<ServiceInfo> serviceInfos) throws ServiceException;

    /**
     * 查询父订单下某一层子订单信息
     *
     * @param parentServiceId
     * @return
     * @throws ServiceException
     */
    List<ServiceInfo> queryCurrentByRootServiceId(String parentServiceId) throws ServiceException;

    /**
     * 分批查询父订单所有历史子订单信息和对应实例信息
     *
     * @param parentServiceId
     * @param simpleFilterPo
     * @return
     * @throws ServiceException
     */
    BatchQueryResult<ServiceInfo> queryBatchByRootServiceId(String parentServiceId, SimpleFilterParamsPo simpleFilterPo) throws ServiceException;

    /**
     * 分批查询父订单所有历史子订单的serviceid信息
     * @param parentServiceId
     * @param simpleFilterPo
     * @return
     * @throws ServiceException
     */
    BatchQueryResult<String> batchQueryDeletedSvrIdsByRootSvrId(String parentServiceId, SimpleFilterParamsPo simpleFilterPo) throws ServiceException;

    /**
     * key、value查询对应成员实例
     *
     * @param serviceId
     * @param key
     * @param value
     * @return
     * @throws ServiceException
     */
    String queryMemberByKey(String serviceId, String key, Object value) throws ServiceException;

    /**
     * 生成MO/VO子订单并更新request表里面的instances
     * @param serviceInfo
     * @throws ServiceException
     */
    void addMoAndUpdateRequest(ServiceInfo serviceInfo) throws ServiceException;

    /**
     * 更新基于ID拿到的数据库信息
     *
     * @param serviceInfoUpdated 待更新的服务实例元数据
     * @return true 表示成功，false表示失败 Operation of the boolean value
     * @throws ServiceException 抛出的异常
     */
    boolean updateMo(ServiceInfo serviceInfoUpdated) throws ServiceException;

    /**
     * 更新服务实例（不更新request表）
     *
     * @param serviceInfoUpdated ServiceInfo
     * @throws ServiceException Service layer exceptions
     */
    void updateMoNoRequest(ServiceInfo serviceInfoUpdated) throws ServiceException;

    /**
     * 查询Inst是否存在
     *
     * @param id id
     * @return true 表示成功，false表示失败 Operation of the boolean value
     * @throws ServiceException 服务层异常
     */
    boolean isExisted(String id) throws ServiceException;

    /**
     * deletes the children by ID
     *
     * @param serviceInfo
     * @return
     * @throws ServiceException
     */
    boolean delMo(ServiceInfo serviceInfo) throws ServiceException;

    /**
     * 批量删除
     *
     * @param memberServiceVos 实例数据列表
     * @return true 表示成功，false表示失败 Operation of the boolean value
     * @throws ServiceException 服务层异常
     */
    boolean delMos(List<ServiceInfo> memberServiceVos) throws ServiceException;

    /**
     * Batch form of updateMo. The boolean follows the interface convention: true means success and
     * false means failure. Unlike updateMoNoRequest and updateMosToDBNoRequest, its name does not
     * mark it as bypassing the request interceptor. The notes above restrict the NoRequest batch
     * methods to history orders.
     */
    boolean updateMos(List<ServiceInfo> serviceInfos) throws ServiceException;

    /**
     * 查询指定ID的服务实例
     *
     * @param id Service instance ID
     * @return ServiceInfo
     * @throws ServiceException Exception thrown
     */
    ServiceInfo getMoById(String id) throws ServiceException;

    /**
     * 查询指定ID集合的服务实例
     *
     * @param ids The ids collection of the data you want to query
     * @return The list of service instances found
     * @throws ServiceException Exception thrown
     */
    List<ServiceInfo> getMoByIds(List<String> ids) throws ServiceException;

    /**
     * 根据首页传来的rootServiceId去查询总订单下的子订单,mo/vo已经处理好了
     *
     * @param rootServiceId
     * @param subServiceInst
     * @param pageSize
     * @param offset
     * @return
     */
    List<String> queryByRootIdAndType(String rootServiceId, String subServiceInst, int pageSize, long offset) throws ServiceException;

    /**
     * 免鉴权获取成员服务
     *
     * @param ids 实例id列表
     * @return 成员服务列表
     * @throws ServiceException 服务层异常
     */
    List<ServiceInfo> getMemberServiceByIdsImplWithoutReq(List<String> ids) throws ServiceException;

    /**
     * 根据id列表获取成员服务
     *
     * @param ids 实例id列表
     * @param egnr 是否需要查询Request
     * @return 成员服务列表
     * @throws ServiceException 服务层异常
     */
    List<ServiceInfo> getMemberServiceByIdsImpl(List<String> ids, boolean egnr) throws ServiceException;

    /**
     * 根据id获取成员服务
     *
     * @param id   实例id
     * @param egnr 是否需要查询Request
     * @return 成员服务
     * @throws ServiceException 服务层异常
     */
    ServiceInfo getMemberServiceById(String id, boolean egnr) throws ServiceException;

    /**
     * 根据条件查询服务列表
     *
     * @param filter 查询参数
     *               type serviceTypeList 服务类型
     *               type implIds 实例id
     *               type childServiceInsts 子服务实例列表
     *               type rootServiceId 根服务实例id
     *               type nodeUniqueIds 节点id列表
     *               type pageInfo 分页信息
     * @return batchQueryResult 查询结果
     * @throws ServiceException 服务层异常
     */
    BatchQueryResult<ServiceInfo> queryMemberServiceListByNode(SubServiceImplFilterParams filter) throws ServiceException;

    /**
     * 根据服务id查询所有子服务
     * @param serviceId 服务id
     * @return 子服务列表
     * @throws ServiceException 服务层异常
     */
    List<ServiceInfo> queryAllChildServicesByParentId(String serviceId) throws ServiceException;
}
