/*
 * Spring service that plugs refresh settings into the shared base processor. It reports
 * "refreshPolicy" and "refreshScriptAction" as its script names, and its preProcess and
 * postProcess only log, so unlike the recovery processor it never removes nodes or relations.
 */
package com.huawei.dsoe.dsoemanagementservice.handle.helper;

import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ServiceImplRefresher extends ServiceImplBaseProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceImplRefresher.class);

    @Override
    Logger getLogger() {
        return LOGGER;
    }

    @Override
    String getScriptName() {
        return "refreshPolicy";
    }

    @Override
    void preProcess(ServiceImplementation actualImpl) {
        LOGGER.info("no need for preProcess");
    }

    @Override
    void postProcess(Pair<String, NodeInstance> pair, ServiceImplementation actualImpl) {
        LOGGER.info("no need for postProcess");
    }

    @Override
    String getScriptActionName() {
        return "refreshScriptAction";
    }
}
