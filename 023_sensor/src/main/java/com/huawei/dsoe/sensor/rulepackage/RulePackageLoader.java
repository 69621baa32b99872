/*
 * Loads rule packages into the rule engine, then loads each package's FM and RHM registration
 * files. register adds this bean to TemplateLoaderHookMgr so that execPostHook runs for each
 * package the template loader reports. load takes a list of names, resolves it through
 * RuleEngineProxy and handles each resolved entry on its own.
 */
package com.huawei.dsoe.sensor.rulepackage;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.eca.handle.processor.RuleEngineProxy;
import com.huawei.dsoe.loader.TemplateLoaderHook;
import com.huawei.dsoe.loader.TemplateLoaderHookMgr;
import com.huawei.dsoe.sensor.aop.ClosedLoopLogger;
import com.huawei.dsoe.sensor.proxy.fm.FmRegFileLoader;
import com.huawei.dsoe.sensor.proxy.rhm.RhmRegFileLoader;
import com.huawei.dsoe.util.PkgNameVer;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class RulePackageLoader implements TemplateLoaderHook {

    private static final Logger LOGGER = LoggerFactory.getLogger(RulePackageLoader.class);

    @Resource
    private RuleEngineProxy ruleEngineProxy;

    /**
     * Runs after injection, so ruleEngineProxy is set before the hook manager can call
     * execPostHook.
     */
    @PostConstruct
    public void register() {
        TemplateLoaderHookMgr.registerPostHook(this);
    }

    @ClosedLoopLogger
    public void load(List<String> packageNames) {
        // Each entry in the resolved list is used both to load the rule package and to find its
        // registration files.
        List<String> maxVerList = ruleEngineProxy.getPkgPlusMaxVerList(packageNames, false);
        for (String packageName : maxVerList) {
            // Failures are caught per package, so one bad entry does not stop the rest of the
            // list.
            try {
                ruleEngineProxy.loadLatestRulePackage(packageName);
                // Rhm、Fm
                loadRegFiles(packageName);
            } catch (Exception e) {
                LOGGER.error("<ECA> register rules exception.", e);
            }
        }
    }

    public void loadRegFiles(String packageName) {

        LOGGER.warn("RulePackageLoader:loadRegFiles, packageName:{}.", packageName);
        // A blank name returns here, before either registration loader is called.
        if (StringUtils.isBlank(packageName)) {
            LOGGER.error("RulePackageLoader:loadRegFiles failed, package name is empty.");
            return;
        }

        // FM loads first and RHM still runs if FM returns false; both results are only logged.
        boolean fm = FmRegFileLoader.instance().loadRegFiles(packageName);
        boolean rhm = RhmRegFileLoader.instance().loadRegFiles(packageName);

        LOGGER.warn("RulePackageLoader:loadRegFiles, fm:{}, rhm:{}.", fm, rhm);

    }

    @ClosedLoopLogger
    @Override
    public void execPostHook(String packageName) {
        try {
            ruleEngineProxy.loadLatestRulePackage(packageName);
            // The name is passed through PkgNameVer.separateType before the max-version lookup,
            // and that max-version value, not the incoming name, goes to loadRegFiles.
            String maxVer = ruleEngineProxy.getPkgPlusMaxVer(PkgNameVer.separateType(packageName), true);
            LOGGER.warn("Dynamic loading package {}, use max version:{}.", packageName, maxVer);
            this.loadRegFiles(maxVer);
        } catch (ServiceException e) {
            LOGGER.error("Dynamic loading package exception.", e);
        }
    }
}
