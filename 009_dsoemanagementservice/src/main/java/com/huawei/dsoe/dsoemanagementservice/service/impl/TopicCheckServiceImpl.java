/*
 * Keeps the message listener in line with the topics of the resource templates. It stops the
 * listener when the DSOE processControllerEvent parameter reads false. Otherwise it restarts the
 * listener with the current topic set, but only when the delegate reports, and resets, its update
 * flag.
 */
package com.huawei.dsoe.dsoemanagementservice.service.impl;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.MessageListenerMgr;
import com.huawei.dsoe.dsoemanagementservice.paracfg.provider.RegisterURLToConfig;
import com.huawei.dsoe.fulfillment.api.delegate.DSOEResourceTemplateDelegate;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 监听服务启动器，用于根据resource关联的topic启动监听
 */
@Component
@Lazy
public class TopicCheckServiceImpl {
    private static final int MAX_ERROR_COUNT = 10;

    @Autowired
    @Lazy
    private MessageListenerMgr messageListenerMgr;

    @Autowired
    @Lazy
    private DSOEResourceTemplateDelegate resourceTemplateDelegate;

    /**
     * Counts consecutive checks in which the parameter came back empty; it is kept across calls on
     * this single bean.
     */
    private int errorCount;

    public void topicCheck(HttpContext ctx) throws ServiceException {
        // 是否启动监听
        if (isProcessorDisabled()) {
            messageListenerMgr.stopListener();
            return;
        }

        if (resourceTemplateDelegate.checkAndResetUpdateFlag()) {
            Set<String> topicList = resourceTemplateDelegate.getTopicList();
            messageListenerMgr.startListener(Lists.newArrayList(topicList));
        }
    }

    /**
     * After ten consecutive empty reads, the parameter is no longer read and listening counts as
     * enabled. Any non-empty value resets the count. Only a case-insensitive "false" disables
     * listening.
     */
    private boolean isProcessorDisabled() {
        if (errorCount >= MAX_ERROR_COUNT) {
            return false;
        }

        String enabled = RegisterURLToConfig.getFromParamCfg("DSOE", "processControllerEvent");
        if (StringUtils.isEmpty(enabled)) {
            errorCount++;
        } else {
            errorCount = 0;
        }

        return Boolean.FALSE.toString().equalsIgnoreCase(enabled);
    }
}
