/*
 * Registers the DSOE.EcaAutoMode configuration item, with value true and a localized description,
 * after the root Spring context refreshes. The listener hands the work to a shared executor, so
 * context startup does not wait for it. The task retries registration and treats an HTTP 409
 * conflict as success.
 */
package com.huawei.dsoe.dsoemanagementservice.paracfg;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.common.tokenhelper.util.env.SysEnvironment;
import com.huawei.cloudsop.sys.util.i18n.MessageUtil;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceConfigurationDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.ConfigInfo;
import com.huawei.dsoe.dsoemanagementservice.util.AsyncTaskThreadUtils;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Service;

@Service
public class DsoeConfigImporter implements ApplicationListener<ContextRefreshedEvent> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DsoeConfigImporter.class);
    private static final int HALF_MINUTE_SEC = 30;
    private static final int MAX_RETRY_COUNT = 10;

    @Autowired
    private ServiceConfigurationDelegate serviceConfigurationDelegate;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) {
        // Only the root context, which has no parent, starts the import, so refresh events from
        // child contexts do not register again.
        if(contextRefreshedEvent.getApplicationContext().getParent() == null){
            AsyncTaskThreadUtils.getExecutorService().execute(this::importDsoeConfig);
        }
    }

    private void importDsoeConfig() {
        LOGGER.warn("Starting register DSOE custom configurations...");
        int i = 0;
        // At most ten attempts are made. After the tenth failure the loop still sleeps once more,
        // then i reaches 10 and the check stops before another call, so the worst case is ten
        // attempts and about five minutes of waiting.
        while (i < MAX_RETRY_COUNT && !registerAutoModeConfig()) {
            try {
                TimeUnit.SECONDS.sleep(HALF_MINUTE_SEC);
            } catch (InterruptedException e1) {
                LOGGER.error("DsoeConfigImporter interrupted exception.", e1);
                // The interrupt flag is restored for the executor thread, and the remaining
                // retries are abandoned.
                Thread.currentThread().interrupt();
                return;
            }
            i++;
        }
    }

    private boolean registerAutoModeConfig() {
        try {
            ConfigInfo config = new ConfigInfo();
            config.setDomain("DSOE");
            config.setName("EcaAutoMode");
            config.setValue("true");
            String desc = MessageUtil.getMessage("closedloop.eca.auto.mode",
                SysEnvironment.getLocale());
            config.setDescription(desc);
            serviceConfigurationDelegate.register(null, config);
            LOGGER.error("<<ECA>> Register DSOE.EcaAutoMode success.");
            return true;
        } catch (ServiceException e) {
            // 409 means the item already exists; it counts as registered so the loop stops
            // retrying.
            if (409 == e.getHttpCode()) {
                // 说明配置存在，则注册成功。
                LOGGER.warn("<<ECA>> DSOE.EcaAutoMode is existed.");
                return true;
            }
            LOGGER.error("<<ECA>> Register DSOE.EcaAutoMode failed.", e);
            return false;
        }
    }
}
