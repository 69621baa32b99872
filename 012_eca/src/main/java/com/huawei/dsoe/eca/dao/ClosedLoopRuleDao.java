package com.huawei.dsoe.eca.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.eca.dao.model.ClosedLoopRulePo;

import java.util.List;

/**
 *
 * 规则信息数据库接口
 */
public interface ClosedLoopRuleDao {
    /**
     * 规则入库
     *
     * @param ruleInfoList 规则信息列表
     * @throws ServiceException 数据库异常
     */
    void insert(List<ClosedLoopRulePo> ruleInfoList) throws ServiceException;

    /**
     * 更新单个规则信息
     *
     * @param ruleInfo 规则信息
     * @throws ServiceException 数据库异常
     */
    void update(ClosedLoopRulePo ruleInfo) throws ServiceException;

    /**
     * 查询
     *
     * @param ruleInfo 规则信息
     * @return 符合条件的规则列表
     * @throws ServiceException 数据库异常
     */
    List<ClosedLoopRulePo> query(ClosedLoopRulePo ruleInfo) throws ServiceException;

    /**
     * 查询包下规则最后的更新时间
     * 
     * @param packageName 包名
     * @return 最后更新时间
     * @throws ServiceException 异常
     */
    Long queryLatestTime(String packageName) throws ServiceException;

    /**
     * 根据id查询规则
     * 
     * @param id 规则id
     * @return 规则信息
     * @throws ServiceException 异常
     */
    ClosedLoopRulePo queryById(Long id) throws ServiceException;

    /**
     * 根据包名查询规则
     * 
     * @param packageName 包名
     * @return 规则列表
     * @throws ServiceException 异常
     */
    List<ClosedLoopRulePo> queryByPkg(String packageName) throws ServiceException;

    /**
     * 根据包名和规则名查规则
     * 
     * @param packageName 包名
     * @param ruleName 规则名
     * @return 规则信息
     * @throws ServiceException 异常
     */
    ClosedLoopRulePo queryByPkgAndRule(String packageName, String ruleName) throws ServiceException;

    /**
     * 根据包名、更新时间查规则
     * 
     * @param packageName 包名
     * @param beginTime 开始时间
     * @param endTime 结束时间
     * @return 规则信息列表
     * @throws ServiceException 异常
     */
    List<ClosedLoopRulePo> queryByPkgAndLeTime(String packageName, Long beginTime, Long endTime)
            throws ServiceException;
}
