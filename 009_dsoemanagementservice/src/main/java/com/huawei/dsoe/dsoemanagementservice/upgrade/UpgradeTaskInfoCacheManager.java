/*
 * Stores and reads upgrade task info in a cache domain named upgradeTaskInfo, keyed by the task
 * id.
 */
package com.huawei.dsoe.dsoemanagementservice.upgrade;

import com.huawei.dsoe.cbb.cache.CommonCacheOperator;
import com.huawei.dsoe.dsoemanagementservice.upgrade.model.UpgradeInnerTaskInfo;

import org.springframework.stereotype.Component;

/**
 * 升级任务cache处理类，提供cache的set和get
 */
@Component
public class UpgradeTaskInfoCacheManager {
    private static final String DOMAIN_NAME = "upgradeTaskInfo";

    /**
     * Cache操作对象
     */
    private final CommonCacheOperator<UpgradeInnerTaskInfo> cacheOperator =
            new CommonCacheOperator<>(UpgradeTaskInfoCacheManager.DOMAIN_NAME);

    /**
     * 根据taskId获取UpgradeInnerTaskInfo
     *
     * @param taskId taskId
     * @return UpgradeInnerTaskInfo
     */
    public UpgradeInnerTaskInfo get(final String taskId) {
        return this.cacheOperator.get(taskId, UpgradeInnerTaskInfo.class);
    }

    /**
     * 放入UpgradeInnerTaskInfo
     *
     * @param upgradeTaskInfo upgradeTaskInfo
     */
    public void put(final UpgradeInnerTaskInfo upgradeTaskInfo) {
        // The task's own id is the key, so get needs that same id to find the entry.
        this.cacheOperator.set(upgradeTaskInfo.getId(), upgradeTaskInfo);
    }
}
