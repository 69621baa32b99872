/*
 * Stores closed-loop rules and keeps a per-service-type latest-change time beside them, both
 * through ClosedLoopRuleMapper. insert and update write rule rows and then refresh that time
 * inside the same transaction. Callers can compare queryLatestTime with an earlier value and fetch
 * the changed rules with queryByPkgAndLeTime. Queries return an empty list, null or 0 when their
 * guard rejects the input.
 */
package com.huawei.dsoe.eca.dao.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.eca.dao.BaseDao;
import com.huawei.dsoe.eca.dao.ClosedLoopRuleDao;
import com.huawei.dsoe.eca.dao.mapper.ClosedLoopRuleMapper;
import com.huawei.dsoe.eca.dao.model.ClosedLoopRuleGlobalTimePo;
import com.huawei.dsoe.eca.dao.model.ClosedLoopRulePo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ClosedLoopRuleDaoImpl extends BaseDao implements ClosedLoopRuleDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClosedLoopRuleDaoImpl.class);

    /**
     * With no rollbackFor given, Spring rolls back by default only on RuntimeException and Error.
     */
    @Override
    @Transactional
    public void insert(List<ClosedLoopRulePo> rulePos) throws ServiceException {
        if (CollectionUtils.isEmpty(rulePos)) {
            LOGGER.warn("insert ClosedLoopRulePo is empty!");
            return;
        }
        // One timestamp is used both as every new rule's createTime and as the global time written
        // below, so the two match exactly.
        Long latestTime = System.currentTimeMillis();
        // The set removes duplicate service types. For example, rules of types A, A and B give {A,
        // B}.
        Set<String> packages = new HashSet<>();
        rulePos.forEach(rulePo -> {
            rulePo.setCreateTime(latestTime);
            packages.add(rulePo.getServiceType());
        });
        // 插入rule
        Exceptions.as(() -> getRuleMapper().insert(rulePos));

        // 更新规则最后插入时间
        List<ClosedLoopRuleGlobalTimePo> ruleGlobalTimes =
                Exceptions.of(() -> getRuleMapper().queryGlobalRuleTimeByPkg(new ArrayList<>(packages)));
        // Service types that already have a time row are updated. Continuing the example, if only
        // A exists, A's time is set to latestTime.
        List<String> existPkgNames =
                ruleGlobalTimes.stream().map(ClosedLoopRuleGlobalTimePo::getServiceType).collect(Collectors.toList());
        if (nonEmptyList(existPkgNames, "update rule global time")) {
            Exceptions.as(() -> getRuleMapper().updateGlobalRuleTime(existPkgNames, latestTime));
        }
        // Whatever is left has no time row yet. Here B remains and gets a new row with latestTime.
        packages.removeAll(existPkgNames);
        List<ClosedLoopRuleGlobalTimePo> newRuleGlobalTimePos = packages.stream()
                .map(pkgName -> new ClosedLoopRuleGlobalTimePo(pkgName, latestTime)).collect(Collectors.toList());
        if (nonEmptyList(newRuleGlobalTimePos, "insert rule global time")) {
            Exceptions.as(() -> getRuleMapper().insertRuleGlobalTime(newRuleGlobalTimePos));
        }
    }

    @Override
    @Transactional
    public void update(ClosedLoopRulePo rulePo) throws ServiceException {
        // A null rule logs a warning and returns without touching either table.
        if (Objects.isNull(rulePo)) {
            LOGGER.warn("update rulePo is null");
            return;
        }
        Exceptions.as(() -> getRuleMapper().update(rulePo));
        // Takes a fresh timestamp rather than the rule's createTime, and refreshes only this
        // rule's service type.
        Exceptions.as(() -> getRuleMapper().updateGlobalRuleTime(Collections.singletonList(rulePo.getServiceType()),
                System.currentTimeMillis()));
    }

    @Override
    public List<ClosedLoopRulePo> query(ClosedLoopRulePo rulePo) throws ServiceException {
        if (nonEmpty(rulePo, "query closedLoopRule")) {
            return Exceptions.of(() -> getRuleMapper().query(rulePo));
        }
        return new ArrayList<>();
    }

    @Override
    public Long queryLatestTime(String pkgName) throws ServiceException {
        // Returns 0 for a blank name or when no time row exists, so 0 is the starting value
        // callers compare against.
        if (nonEmpty(pkgName, "query db rule latest time.")) {
            List<ClosedLoopRuleGlobalTimePo> ruleGlobalTimePo = Exceptions
                    .of(() -> getRuleMapper().queryGlobalRuleTimeByPkg(Collections.singletonList(pkgName)));
            if (CollectionUtils.isNotEmpty(ruleGlobalTimePo)) {
                return ruleGlobalTimePo.get(0).getLatestTime();
            }
        }
        return 0L;
    }

    @Override
    public ClosedLoopRulePo queryById(Long id) throws ServiceException {
        if (nonEmpty(id, "queryById--query closedLoopRulePo")) {
            return Exceptions.of(() -> getRuleMapper().queryById(id));
        }
        return null;
    }

    @Override
    public List<ClosedLoopRulePo> queryByPkg(String pkgName) throws ServiceException {
        if (nonEmpty(pkgName, "queryByPkg--query closedLoopRulePo")) {
            return Exceptions.of(() -> getRuleMapper().queryByPkg(pkgName));
        }
        return new ArrayList<>();
    }

    @Override
    public ClosedLoopRulePo queryByPkgAndRule(String pkgName, String ruleName) throws ServiceException {
        // No guard and no Exceptions wrapper: the arguments and any mapper exception pass through
        // as they are.
        return getRuleMapper().queryByPkgAndRule(pkgName, ruleName);
    }

    @Override
    public List<ClosedLoopRulePo> queryByPkgAndLeTime(String pkgNameWithoutVer, Long preLatestTime, Long latestTime)
            throws ServiceException {
        // Only the package name and latestTime are checked, so preLatestTime may be null when it
        // reaches the mapper.
        if (nonEmpty(pkgNameWithoutVer, "query closedloopRulePo less than or eq time.")
                && nonEmpty(latestTime, "query closedloopRulePo less than or eq time.")) {
            return Exceptions
                    .of(() -> getRuleMapper().queryByPkgAndLeTime(pkgNameWithoutVer, preLatestTime, latestTime));
        }
        return new ArrayList<>();
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    /**
     * Looks the mapper up from BaseDao on every call.
     */
    private ClosedLoopRuleMapper getRuleMapper() {
        return getMapper(ClosedLoopRuleMapper.class);
    }
}
