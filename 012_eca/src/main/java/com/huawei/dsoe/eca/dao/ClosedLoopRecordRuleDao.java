package com.huawei.dsoe.eca.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.eca.model.ClosedLoopRecordRuleInfo;

import java.util.List;

/**
 * 记录绑定规则信息数据库接口
 *
 */
public interface ClosedLoopRecordRuleDao {
    /**
     * 插入规则信息
     *
     * @param ruleInfoList 规则信息列表
     * @throws ServiceException 数据库异常
     */
    void insert(List<ClosedLoopRecordRuleInfo> ruleInfoList) throws ServiceException;

    /**
     * 更新规则信息
     *
     * @param ruleInfoList 规则信息列表
     * @throws ServiceException 数据库异常
     */
    void update(List<ClosedLoopRecordRuleInfo> ruleInfoList) throws ServiceException;

    /**
     * 批量删除
     *
     * @param ruleIDList 规则id列表
     * @throws ServiceException 数据库异常
     */
    void delete(List<Long> ruleIDList) throws ServiceException;

    /**
     * 删除请求规则信息（根据绑定信息）
     *
     * @param closedLoopID 自愈请求id
     * @param ruleName 规则名称
     * @throws ServiceException 数据库异常
     */
    void delete(String closedLoopID, String ruleName) throws ServiceException;

    /**
     * 删除一条自愈请求相关规则
     *
     * @param closedLoopID 自愈请求id
     * @throws ServiceException 数据库异常
     */
    void delete(String closedLoopID) throws ServiceException;

    /**
     * 根据规则信息表id查询
     *
     * @param id 规则信息id
     * @return 规则信息
     * @throws ServiceException 数据库异常
     */
    ClosedLoopRecordRuleInfo queryByID(Long id) throws ServiceException;

    /**
     * 根据记录id查询
     *
     * @param recordID 自愈请求id
     * @return 记录绑定规则信息
     * @throws ServiceException 数据库异常
     */
    List<ClosedLoopRecordRuleInfo> queryByRecordID(String recordID) throws ServiceException;

    /**
     * 根据记录id和规则名查询
     *
     * @param recordID 自愈请求id
     * @param ruleName 规则名
     * @return 自愈请求绑定规则信息
     * @throws ServiceException 数据库异常
     */
    ClosedLoopRecordRuleInfo queryByRecordIDAndRuleName(String recordID, String ruleName) throws ServiceException;
}
