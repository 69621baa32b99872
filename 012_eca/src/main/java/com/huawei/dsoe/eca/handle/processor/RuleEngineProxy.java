package com.huawei.dsoe.eca.handle.processor;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.eca.dao.model.ClosedLoopRulePo;
import com.huawei.dsoe.eca.model.Event;
import com.huawei.dsoe.ruleengine.drools.declare.constant.RulePackage;

import java.util.List;
import java.util.Map;

import org.drools.core.definitions.rule.impl.RuleImpl;

/**
 * Covers rule package registration, loading, event processing, rule lookup and closed-loop rule
 * validation. Only registerRule, loadLatestRulePackage, loadEcaRulePkg, processEvent and
 * validateClosedLoopRule declare ServiceException, so the lookup methods cannot report failure
 * through that checked exception. getRule returns the Drools RuleImpl type, which ties callers to
 * drools-core.
 */
public interface RuleEngineProxy {
    /**
     * registerRule
     *
     * @param pkgName String
     * @throws ServiceException ServiceException
     */
    void registerRule(String pkgName) throws ServiceException;

    /**
     * loadLatestRulePackage
     *
     * @param pkgName String
     * @throws ServiceException ServiceException
     */
    void loadLatestRulePackage(String pkgName) throws ServiceException;

    /**
     * loadEcaRulePkg
     *
     * @param pkgName String
     * @return RulePackage
     * @throws ServiceException ServiceException
     */
    RulePackage loadEcaRulePkg(String pkgName) throws ServiceException;

    /**
     * processEvent
     *
     * @param evt Event
     * @throws ServiceException ServiceException
     */
    void processEvent(Event evt) throws ServiceException;

    /**
     * getModelFact
     *
     * @param modPkg String
     * @param modId  String
     * @param modPro Map<String, Object>
     * @return Object
     */
    Object getModelFact(String modPkg, String modId, Map<String, Object> modPro);

    /**
     * getRuleCondition
     *
     * @param rulePkg  String
     * @param ruleName String
     * @return String
     */
    String getRuleCondition(String rulePkg, String ruleName);

    /**
     * getRule
     *
     * @param rulePkg  String
     * @param ruleName String
     * @return ruleImpl
     */
    RuleImpl getRule(String rulePkg, String ruleName);

    /**
     * getPkgPlusMaxVerList
     *
     * @param pkgIds  List<String>
     * @param isPlain boolean
     * @return List<String>
     */
    List<String> getPkgPlusMaxVerList(List<String> pkgIds, boolean isPlain);

    /**
     * getPkgPlusMaxVer
     *
     * @param pkgId   String
     * @param isPlain boolean
     * @return String
     */
    String getPkgPlusMaxVer(String pkgId, boolean isPlain);

    /**
     * validateClosedLoopRule
     *
     * @param closedLoopRule ClosedLoopRulePo
     * @return boolean
     * @throws ServiceException ServiceException
     */
    boolean validateClosedLoopRule(ClosedLoopRulePo closedLoopRule) throws ServiceException;
}
