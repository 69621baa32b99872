package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceInfoPo;
import com.huawei.dsoe.dsoemanagementservice.model.BriefServiceHistory;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.util.List;
import java.util.Map;

/**
 * serviceimplementationinstance 数据表 Operation, Add, Delete, Modify, and query
 *
 */
public interface HistoryServiceDao {
    /**
     * 批量添加历史订单接口，免鉴权
     * @param recycleRoboxServices
     * @throws ServiceException
     */
    void addMosToDBNoRequest(List<ServiceInfo> recycleRoboxServices) throws ServiceException;

    /**
     * 历史订单更新接口，免鉴权
     * @param serviceInfoList
     * @throws ServiceException
     */
    void updateMosToDBNoRequest(List<ServiceInfo> serviceInfoList) throws ServiceException;

    /**
     * 批量删除MO，免鉴权
     * @param serviceInfoList
     * @throws ServiceException
     */
    void deleteMosNoRequest(List<ServiceInfo> serviceInfoList) throws ServiceException;

    /**
     * Add a record piece of data
     *
     * @param serviceInfo Data for a service instance
     * @throws ServiceException Exception thrown
     */
    void addMo(ServiceInfo serviceInfo) throws ServiceException;

    /**
     * Batch added
     *
     * @param serviceInfos Serviceinstancedata list
     * @throws ServiceException Exception thrown
     */
    void addMos(List<ServiceInfo> serviceInfos) throws ServiceException;

    /**
     * Delete the specified record piece of data
     *
     * @param serviceInfo Service instance information
     * @return true表示成功，false表示失败
     * @throws ServiceException Exception thrown
     */
    boolean delMo(ServiceInfo serviceInfo) throws ServiceException;

    /**
     * Delete records in batches
     *
     * @param serviceInfos Service instance information
     * @return true 表示成功，false表示失败 Operation of the boolean value
     * @throws ServiceException Exception thrown
     */
    boolean delMos(List<ServiceInfo> serviceInfos) throws ServiceException;

    /**
     * Delete services based on service ids
     *
     * @param serviceInfo Service instance information
     * @return
     * @throws ServiceException Exception thrown
     */
    boolean delMoNoRequest(ServiceInfo serviceInfo) throws ServiceException;

    /**
     * List form of delMoNoRequest. As the NoRequest names in this interface indicate, it deletes
     * without the request check the ordinary delMos goes through. The boolean follows the
     * convention of delMos: true means success and false means failure. Pick this or delMos
     * according to whether the request check must apply.
     */
    boolean delMosNoRequest(List<ServiceInfo> serviceInfos) throws ServiceException;

    /**
     * 根据RequestId批量删除
     * @param requestIds
     * @return
     * @throws ServiceException
     */
    boolean delMosByRequestIdNoRequest(List<byte[]> requestIds) throws ServiceException;

    /**
     * 更新基于ID拿到的数据库信息，免Request校验
     *
     * @param serviceInfoUpdated Pending update service instance metadata
     * @return The true denotes success, and false indicates failure
     * @throws ServiceException Exception thrown
     */
    boolean updateMo(ServiceInfo serviceInfoUpdated) throws ServiceException;

    /**
     * Batch updates
     *
     * @param serviceInfos List of service instances to be updated
     * @return true 表示成功，false表示失败 Operation of the boolean value
     * @throws ServiceException Exception thrown
     */
    boolean updateMos(List<ServiceInfo> serviceInfos) throws ServiceException;

    /**
     * 查询指定服务ID的服务实例
     *
     * @param serviceId The ID of the root order
     * @return A list of service orders that match the preset ID collection
     * @throws ServiceException Exception thrown
     */
    List<ServiceInfo> getMoByServiceId(String serviceId) throws ServiceException;

    /**
     * 查询指定ID的服务实例
     *
     * @param id Service instance ID
     * @return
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
     * 根据requestId查询MO数据
     * @param requestIds
     * @return
     * @throws ServiceException
     */
    List<ServiceInfo> getMoByRequestIds(List<String> requestIds, boolean needCount) throws ServiceException;

    /**
     * Reports whether a history record with the given id exists. It has the same signature as
     * FilterDAO.isExisted, but this interface does not extend FilterDAO, so the two are separate
     * contracts.
     */
    boolean isExisted(String id) throws ServiceException;

    /**
     * 根据流水号获得最新的MO
     * @param rootServiceId
     * @return
     * @throws ServiceException
     */
    ServiceInfo getLatestMoById(String rootServiceId) throws ServiceException;

    /**
     * 根据serviceID和requestId查询指定服务实例
     *
     * @param serviceId
     * @param requestId
     * @return
     * @throws ServiceException
     */
    ServiceInfo getMoByServiceAndRequestId(String serviceId, String requestId) throws ServiceException;


    /**
     * 历史订单需要订单ID和客户流水号，但是实例记录里的订单对象没有。需要从requesttable查询
     * @param serviceInfoId
     * @return
     */
    List<ServiceInfoPo> getRequestIdsAndImplIds(Long serviceInfoId) throws ServiceException;

    /**
     * 根据条件查询历史订单个数
     *
     * @param filters
     * @return
     * @throws ServiceException
     */
    long count(Map<String, Object> filters) throws ServiceException;

    /**
     * 根据条件返回简单历史订单列表
     *
     * @param pageInfo
     * @return
     * @throws ServiceException
     */
    List<BriefServiceHistory> getBriefServiceHistories(HttpContext pageInfo, String nm) throws ServiceException;

    /**
     * 根据serviceID和requestID查询历史订单信息
     *
     * @param serviceId 订单ID
     * @param requestId 客户流水号
     * @return 历史订单的简单信息
     * @throws ServiceException Exception thrown
     */
    ServiceInfo getServicePropertiesByServiceIDAndRequestID(String serviceId, String requestId) throws ServiceException;


}
