package com.huawei.dsoe.eca.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.eca.dao.filter.FilterParams;
import com.huawei.dsoe.eca.dao.model.ClosedLoopEventPo;
import com.huawei.dsoe.eca.model.BatchQueryResult;

import java.util.List;
import java.util.Map;

/**
 * 关联事件数据库接口
 *
 */
public interface ClosedLoopEventDao {
    /**
     * 根据事件id查询事件
     *
     * @param eventID 事件id
     * @return 事件信息
     * @throws ServiceException 数据库查询异常
     */
    ClosedLoopEventPo queryEventByID(String eventID) throws ServiceException;

    /**
     * 更新事件
     *
     * @param events 关联事件列表
     * @throws ServiceException 数据库查询异常
     */
    void updateEvent(List<ClosedLoopEventPo> events) throws ServiceException;

    /**
     * 分页按过滤条件查询事件
     *
     * @param filter 过滤条件
     * @return 符合条件事件列表
     * @throws ServiceException 数据库查询异常
     */
    BatchQueryResult<ClosedLoopEventPo> queryEventByFilter(FilterParams filter) throws ServiceException;

    /**
     * 根据事件id删除事件信息
     *
     * @param eventIDList 事件id列表
     * @throws ServiceException 数据库查询异常
     */
    void deleteByIDs(List<String> eventIDList) throws ServiceException;

    /**
     * 根据过滤条件查询到的事件数量
     *
     * @param filter 过滤条件
     * @return 事件数量
     * @throws ServiceException 数据库查询异常
     */
    long countEvent(FilterParams filter) throws ServiceException;

    /**
     * 根据native_id查询事件
     *
     * @param nativeID native_id
     * @param alarmFlag 告警标志位
     * @return 查询结果
     * @throws ServiceException 数据库查询异常
     */
    List<ClosedLoopEventPo> queryEventByNativeID(String nativeID, boolean alarmFlag) throws ServiceException;

    /**
     * 根据native_id查询事件
     * 
     * @param nativeId native_id
     * @return 事件信息
     * @throws ServiceException 数据库查询异常
     */
    ClosedLoopEventPo queryByNativeId(String nativeId) throws ServiceException;

    /**
     * 按分组字段统计事件数量
     *
     * @param filter 统计查询条件
     * @return 分组统计信息
     * @throws ServiceException 数据库查询异常
     */
    List<Map<String, Object>> groupByEventStatistics(FilterParams filter) throws ServiceException;
}
