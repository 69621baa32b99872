package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.UnFinishTransitionServicePO;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceInfoPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SimpleServiceInfoPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 服务信息在mapper
 */
public interface ServiceInfoMapper {
    /**
     * 批量插入服务结构信息
     *
     * @param records: 服务信息列表
     * @param lockValue 分布式锁的值
     */
    void insert(@Param("list") List<ServiceInfoPo> records, @Param("type") String lockValue);

    /**
     * 批量删除服务结构信息
     *
     * @param ids: 用户实例ID
     * @param lockValue: 更新时请指定当前版本
     */
    void delete(@Param("list") List<byte[]> ids, @Param("type") String lockValue);

    /**
     * 更新服务流程信息
     *
     * @param serviceInfoPo: 服务信息
     * @param lockValue: 锁值 更新时请指定当前版本
     */
    void update(@Param("po") ServiceInfoPo serviceInfoPo, @Param("type") String lockValue);

    /**
     * 更新服务流程信息, 暂定仅供portal切换用, 无流程完成以及服务扭转等
     *
     * @param serviceInfoPo: 服务信息
     * @param version: 锁值 更新时请指定当前版本
     */
    void updateNoRequestNoState(
        @Param("po") ServiceInfoPo serviceInfoPo, @Param("type") String version);

    /**
     * 根据ID列表批量查找服务信息
     *
     * @param ids: 用户实例ID列表
     * @param lockValue: 更新时请指定当前版本
     * @return List<ServiceInfoPo> 返回服务信息表结构对应的返回体列表
     */
    List<ServiceInfoPo> queryByIds(@Param("list") List<byte[]> ids, @Param("type") String lockValue);

    /**
     * 查询过期服务
     *
     * @param deadlineTimestamp: 截至时间
     * @param version: 锁值 更新时请指定当前版本
     * @return List<ServiceInfoPo> 过期服务列表
     */
    List<ServiceInfoPo> selectOverdueService(@Param("deadline") long deadlineTimestamp,
        @Param("type") String version);

    /**
     * 查询完成以及失败的过期服务数量
     *
     * @param deadlineTimestamp: 截至时间
     * @return 过期服务数量
     */
    long selectCountOverdueRecycleService(@Param("deadline") long deadlineTimestamp);

    /**
     * 查询完成以及失败的过期服务
     *
     * @param deadlineTimestamp: 截至时间
     * @return List<ServiceInfoPo> 过期服务列表
     */
    List<ServiceInfoPo> selectOverdueRecycleService(@Param("deadline") long deadlineTimestamp);

    /**
     * 根据请求id在线查询简单服务信息
     *
     * @param requestID: 请求ID
     * @return List<SimpleServiceInfoPo> 返回简单服务信息表结构对应的返回体列表
     */
    List<SimpleServiceInfoPo> selectSimpleServiceByRequestID(
        @Param("requestID") byte[] requestID);

    /**
     * 根据ID查询服务名称
     *
     * @param serviceID: 用户实例ID
     * @param lockValue: 更新时请指定当前版本
     * @return 服务名称
     */
    String queryNameById(@Param("uuid") byte[] serviceID, @Param("type") String lockValue);

    /**
     * 根据ID查找简单服务信息
     *
     * @param serviceID: 用户实例ID
     * @param lockValue: 更新时请指定当前版本
     * @return SimpleServiceInfoPo 返回简单服务信息
     */
    SimpleServiceInfoPo querySimpleServiceByID(
        @Param("serviceID") byte[] serviceID, @Param("type") String lockValue);

    /**
     * 根据ID列表批量查找服务信息
     *
     * @param list: 用户实例ID列表
     * @param lockValue: 更新时请指定当前版本
     * @return List<SimpleServiceInfoPo> 返回服务信息列表
     */
    List<SimpleServiceInfoPo> querySimpleServiceByIDs(
        @Param("list") List<byte[]> list, @Param("type") String lockValue);

    /**
     * 查找服务信息中指定名称的数量
     *
     * @param serviceName: 要命名的名称
     * @param lockValue 分布式锁值
     * @return 查找该名称的服务实例数量
     * @throws ServiceException 失败异常信息
     */
    int countNameNum(@Param("serviceName") String serviceName, @Param("type") String lockValue)
        throws ServiceException;


    /**
     * 根据ID列表批量名称
     *
     * @param ids: 用户实例ID列表
     * @param fastStatisticsLockValue 类型
     * @return List<String> 返回服务名称列表
     */
    List<String> queryServiceNamesByIds(
        @Param("list") List<byte[]> ids, @Param("type") String fastStatisticsLockValue);

    /**
     * 更新过度状态的服务重做修复
     *
     * @param unFinishTransitionServicePO: 过度状态服务参数表
     */
    void updateUnFinishTransitionData(UnFinishTransitionServicePO unFinishTransitionServicePO);

    /**
     * countNeedToSyncServices
     *
     * @param dataDomainVersion dataDomainVersion
     * @return 需要同步服务数量
     */
    long countNeedToSyncServices(@Param("syncType") String dataDomainVersion);

    /**
     * queryNeedToSyncServiceIds
     *
     * @param maxRecordNumPerBatch 每批最大更新记录数
     * @param lastQueryRecordId latestQueryRecordId
     * @param dataDomainVersion 云数据域版本
     * @return List<byte[]>
     */
    List<byte[]> queryNeedToSyncServiceIds(@Param("limit") int maxRecordNumPerBatch,
        @Param("offset") long lastQueryRecordId, @Param("syncType") String dataDomainVersion);
}
