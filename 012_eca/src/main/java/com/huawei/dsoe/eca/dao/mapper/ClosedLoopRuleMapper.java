/*
 * MyBatis mapper for closed-loop rules and their per-service-type global time rows.
 * ClosedLoopRuleDaoImpl calls insert or update and then updateGlobalRuleTime or
 * insertRuleGlobalTime, so the time table follows rule changes.
 */
package com.huawei.dsoe.eca.dao.mapper;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.eca.dao.model.ClosedLoopRuleGlobalTimePo;
import com.huawei.dsoe.eca.dao.model.ClosedLoopRulePo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ClosedLoopRuleMapper {
    /**
     * 插入记录.
     *
     * @param rulePos 记录对象
     */

    void insert(List<ClosedLoopRulePo> rulePos) throws ServiceException;

    /**
     * 删除记录.
     *
     * @param id id
     */

    void delete(String id) throws ServiceException;

    /**
     * 更新规则.
     *
     * @param rulePo 记录对象
     */

    void update(@Param("rulePo") ClosedLoopRulePo rulePo) throws ServiceException;

    /**
     * 查询不分页.
     *
     * @param rulePo  rule
     */

    List<ClosedLoopRulePo> query(ClosedLoopRulePo rulePo) throws ServiceException;

    ClosedLoopRulePo queryByPkgAndRule(String pkgName, String ruleName) throws ServiceException;

    List<ClosedLoopRulePo> queryByPkg(String pkgName) throws ServiceException;

    ClosedLoopRulePo queryById(Long id) throws ServiceException;

    /**
     * Returns one row per known service type. ClosedLoopRuleDaoImpl uses the result to split types
     * into those to update and those to insert.
     */
    List<ClosedLoopRuleGlobalTimePo> queryGlobalRuleTimeByPkg(@Param("list") List<String> pkgNames)
            throws ServiceException;

    /**
     * Applies a single latestTime to every listed service type.
     */
    void updateGlobalRuleTime(@Param("list") List<String> pkgNames, @Param("latestTime") Long latestTime)
            throws ServiceException;

    /**
     * Receives only service types that queryGlobalRuleTimeByPkg did not return.
     */
    void insertRuleGlobalTime(List<ClosedLoopRuleGlobalTimePo> ruleGlobalTimePos) throws ServiceException;

    /**
     * ClosedLoopRuleDaoImpl checks serviceType and latestTime but may pass a null preLatestTime.
     */
    List<ClosedLoopRulePo> queryByPkgAndLeTime(@Param("serviceType") String pkgNameWithoutVer,
            @Param("preLatestTime") Long preLatestTime, @Param("latestTime") Long latestTime) throws ServiceException;
}
