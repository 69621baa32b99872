package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.UnFinishTransitionServicePO;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceInfoPo;
import com.huawei.dsoe.dsoemanagementservice.model.MonthStatistics;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 快速统计信息在mapper
 */
public interface ServiceFastStatisticsMapper {
    /**
     * 批量插入服务结构信息
     *
     * @param records: 服务信息列表
     * @param lockValue 分布式锁的值
     */
    void insert(@Param("list") List<ServiceInfoPo> records, @Param("type") String lockValue);

    /**
     * 更新服务流程信息
     *
     * @param serviceInfoPo: 服务信息
     * @param lockValue: 锁值 更新时请指定当前版本
     */
    void update(@Param("po") ServiceInfoPo serviceInfoPo, @Param("type") String lockValue);

    /**
     * 更新过度状态的服务重做修复
     *
     * @param unFinishTransitionServicePO: 过度状态服务参数表
     */
    void updateUnFinishTransitionData(UnFinishTransitionServicePO unFinishTransitionServicePO);

    /**
     * 批量删除服务结构信息
     *
     * @param ids: 用户实例ID
     * @param lockValue: 更新时请指定当前版本
     */
    void delete(@Param("list") List<byte[]> ids, @Param("type") String lockValue);

    /**
     * 按照月份统计数量
     *
     * @param startTime 开始时间（毫秒）
     * @param endTime 结束时间（毫秒）
     * @param timeZoneID 时区 示例 + 08 00
     * @param orderType 类型
     * @return List<MonthStatistics> 每月的统计数量信息
     */
    List<MonthStatistics> queryQuantityByMonth(@Param("startTime") long startTime, @Param("endTime") long endTime,
        @Param("timeZoneID") String timeZoneID, @Param("type") String orderType);
}
