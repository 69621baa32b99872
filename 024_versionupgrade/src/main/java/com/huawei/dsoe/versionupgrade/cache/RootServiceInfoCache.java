/*
 * Process-wide synchronized cache of root ServiceInfo objects by service id, shared through one
 * static instance so that batch reads can skip repeat queries; an id already present keeps its
 * first object.
 */
package com.huawei.dsoe.versionupgrade.cache;

import com.google.common.collect.Maps;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.util.Map;

public class RootServiceInfoCache {
    // 缓存的根服务数量
    private static final int MAX_CACHE_SIZE = 20;

    private static final RootServiceInfoCache INSTANCE = new RootServiceInfoCache();

    private final Map<String, ServiceInfo> rootServiceInfoMap = Maps.newHashMap();

    public static RootServiceInfoCache getInstance() {
        return INSTANCE;
    }

    public synchronized ServiceInfo getServiceInfo(String serviceId) {
        return rootServiceInfoMap.get(serviceId);
    }

    public synchronized void putServiceInfo(ServiceInfo rootServiceInfo) {
        String serviceId = rootServiceInfo.getId();
        if (rootServiceInfoMap.containsKey(serviceId)) {
            return;
        }
        // This check runs before the put and uses >, so the map can hold 21 entries. The dropped
        // key is the first one the HashMap iterator yields, which follows hash order, not
        // insertion order.
        if (rootServiceInfoMap.size() > MAX_CACHE_SIZE) {
            rootServiceInfoMap.remove(rootServiceInfoMap.keySet().iterator().next());
        }
        rootServiceInfoMap.put(serviceId, rootServiceInfo);
    }

    public synchronized void clear() {
        rootServiceInfoMap.clear();
    }
}
