package com.huawei.dsoe.eca.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.eca.dao.filter.FilterParams;
import com.huawei.dsoe.eca.model.BatchQueryResult;
import com.huawei.dsoe.eca.model.ClosedLoopRecordInfo;

import java.util.List;

/**
 * 记录数据库接口
 *
 */
public interface ClosedLoopRecordDao {
    /**
     * 入库
     *
     * @param records 请求信息
     * @throws ServiceException 数据库异常
     */
    void insert(List<ClosedLoopRecordInfo> records) throws ServiceException;

    /**
     * 更新单个记录
     *
     * @param record 更新对象
     * @throws ServiceException 数据库异常
     */
    void update(ClosedLoopRecordInfo record) throws ServiceException;

    /**
     * 批量删除记录
     *
     * @param recordIDList 记录id列表
     * @throws ServiceException 数据库异常
     */
    void delete(List<String> recordIDList) throws ServiceException;

    /**
     * 根据记录id列表批量查询
     *
     * @param ids 记录id列表
     * @return 请求信息列表
     * @throws ServiceException 数据库异常
     */
    List<ClosedLoopRecordInfo> queryByIDs(List<String> ids) throws ServiceException;

    /**
     * 根据记录id查询
     *
     * @param id 记录id
     * @return 请求信息
     * @throws ServiceException 数据库异常
     */
    ClosedLoopRecordInfo queryByID(String id) throws ServiceException;

    /**
     * 根据事件id查询
     *
     * @param eventID 事件id，用于记录和事件间的关联
     * @return 请求信息
     * @throws ServiceException 数据库异常
     */
    ClosedLoopRecordInfo queryByEventID(String eventID) throws ServiceException;

    /**
     * 通过条件查询
     *
     * @param filter 过滤条件
     * @return 请求信息列表
     * @throws ServiceException 数据库异常
     */
    BatchQueryResult<ClosedLoopRecordInfo> queryByFilter(FilterParams filter) throws ServiceException;

    /**
     * 统计满足查询条件的总数量
     *
     * @param filter 过滤条件
     * @return 请求信息数量
     * @throws ServiceException 数据库异常
     */
    long countByFilter(FilterParams filter) throws ServiceException;

    /**
     * 查询指定状态的id
     *
     * @param closedLoopState 请求状态
     * @param limit 限定个数
     * @return 请求id列表
     * @throws ServiceException 数据库异常
     */
    List<String> getLimitIDsByState(String closedLoopState, long limit) throws ServiceException;
}
