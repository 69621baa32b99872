/*
 * Loads every resource package listed in the catalog once the root Spring context is up, on a
 * background thread so startup is not blocked. While loading, ResourceNotifyCache is flagged as
 * initializing. After the packages are tried, its topic list is set, and the flag is cleared
 * whether or not loading succeeded.
 */
package com.huawei.dsoe.fulfillment.common.template;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.respkg.loader.CatalogUtil;
import com.huawei.dsoe.fulfillment.respkg.loader.ResourceNotifyCache;
import com.huawei.dsoe.fulfillment.respkg.loader.ResourcePkgLoader;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Service;

import redis.clients.jedis.exceptions.JedisException;

/**
 * @description: load resource templates when the root context is refreshed.
 */
@Service
@Lazy(false)
public class ResourceTemplateLoader implements ApplicationListener<ContextRefreshedEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceTemplateLoader.class);

    @Override
    public void onApplicationEvent(final ContextRefreshedEvent contextRefreshedEvent) {
        // Child contexts also publish refresh events, so checking for no parent limits the load to
        // one run for the root context.
        if (contextRefreshedEvent.getApplicationContext().getParent() == null) {
            LOGGER.warn("ResourceTemplateLoader:init......");
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                try {
                    ResourceNotifyCache.setInitState();
                    loadAllResourcesUntilSuccess();
                    // Reached only if the loop returns normally. Any other runtime exception skips
                    // this step but still clears the init state.
                    ResourceNotifyCache.setTopicList();
                } finally {
                    ResourceNotifyCache.clearInitState();
                }
            });
            // shutdown lets the submitted task finish and then ends the single thread, so no
            // executor stays alive.
            executor.shutdown();
        }
    }

    /**
     * load all resource packages listed in the catalog.
     */
    void loadAllResourcesUntilSuccess() {
        // Renames the executor thread running this task, so its log lines show the work it does.
        Thread.currentThread().setName("LoadResourceTemplateThread");
        Map<String, String> pkgList = CatalogUtil.getAllResPackages();
        // Each entry maps a package name to its definition id. Each package is tried once; a
        // ServiceException or JedisException is logged and the loop moves on to the next.
        for (Map.Entry<String, String> entry : pkgList.entrySet()) {
            String packageName = entry.getKey();
            String defId = entry.getValue();
            try {
                ResourcePkgLoader.loadResourcePkg(packageName, defId);
            } catch (ServiceException | JedisException exception) {
                LOGGER.warn("load resource template {} from {} failed", packageName, defId);
            }
        }
    }
}
