/*
 * Finds and caches the ServiceHook beans for a service type, grouped by the scope names in each
 * bean's HookScope annotation. getServiceHookByScope reads the cache and, when the requested scope
 * has nothing cached, scans the service's Spring context through loadHookPlugin, which files each
 * hook under every non-empty scope via cachePluginMapItem. A class-level lock covers the lookup,
 * the load and the retry, so the plain inner maps and lists are only changed while it is held.
 * Hooks on a reload are skipped when an equal hook is already listed in that scope.
 */
package com.huawei.dsoe.dsoemanagementservice.plugin.loader;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.plugincbb.annotation.HookPlugin;
import com.huawei.dsoe.plugincbb.annotation.HookScope;
import com.huawei.dsoe.plugincbb.annotation.UpgradeEnableExecute;
import com.huawei.dsoe.plugincbb.servicehook.ServiceHook;
import com.huawei.netmatrix.unicbb.util.spring.SpringContextHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * HookPluginLoader class
 */
@Component("hookPluginLoader")
@DependsOn("dsoeSpringContextUtil")
@Lazy
public class HookPluginLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(HookPluginLoader.class);

    /**
     * Keyed by service type, then scope name, to the hook contexts in load order; only the outer
     * map is concurrent, the inner HashMap and ArrayList rely on the lock in
     * getServiceHookByScope.
     */
    private final Map<String, Map<String, List<ServiceHookContext>>> hookPluginMap = Maps.newConcurrentMap();

    /**
     * getServiceHookByScope
     *
     * @param serviceType    serviceType
     * @param hookScope      hookScope
     * @param isUpgradeScene isUpgradeScene
     * @return list of ServiceHook
     */
    public List<ServiceHook> getServiceHookByScope(String serviceType, String hookScope, boolean isUpgradeScene) {
        // Locks on the class, not the instance, so the check, load and retry run as one step
        // across all callers.
        synchronized (HookPluginLoader.class) {
            List<ServiceHookContext> hooks = getHooksInCache(serviceType, hookScope);

            // An empty result triggers a full load of every hook of the service type, not just
            // this scope; if the scope still has none, the later call returns an empty list and a
            // later call loads again.
            if (hooks.isEmpty()) {
                loadHookPlugin(serviceType);

                // retry
                hooks = getHooksInCache(serviceType, hookScope);
            }

            // In an upgrade scene only hooks whose class carries UpgradeEnableExecute pass;
            // otherwise all pass, and null contexts or hooks are dropped.
            return hooks.stream().filter(hook -> hook != null && (!isUpgradeScene || hook.isUpgradeExecAnnotation()))
                    .map(ServiceHookContext::getServiceHook).filter(Objects::nonNull).collect(Collectors.toList());
        }
    }

    private List<ServiceHookContext> getHooksInCache(String serviceType, String hookScope) {
        // Optional.of never sees null here; a missing service type, a missing scope or an empty
        // list all give an immutable empty list.
        return Optional.of(hookPluginMap).map(srvType -> srvType.get(serviceType)).map(scope -> scope.get(hookScope))
                .filter(CollectionUtils::isNotEmpty).orElse(Collections.emptyList());
    }

    private void loadHookPlugin(String serviceType) {
        // Prefers the context registered for this service type and falls back to the shared
        // application context.
        ApplicationContext serviceApplicationContext =
                (SpringContextHelper.getServiceApplicationContext(serviceType) == null)
                        ? SpringContextUtil.getApplicationContext()
                        : SpringContextHelper.getServiceApplicationContext(serviceType);

        if (serviceApplicationContext == null) {
            LOGGER.error("Service ApplicationContext in {} is not exited!", serviceType);
            return;
        }

        // Every ServiceHook bean in the chosen context is examined, keyed by bean name.
        Map<String, ServiceHook> serviceHookMap = serviceApplicationContext.getBeansOfType(ServiceHook.class);
        for (ServiceHook serviceHook : serviceHookMap.values()) {
            Class<? extends ServiceHook> hookClass = serviceHook.getClass();
            HookScope hookScopeAnnotation = hookClass.getAnnotation(HookScope.class);
            // A hook without HookScope cannot be filed under any scope, so it is logged and
            // skipped.
            if (null == hookScopeAnnotation) {
                LOGGER.error("Load ServiceHook {} in {} failed because it do not define scope.", hookClass.getName(),
                        serviceType);
                continue;
            }

            HookPlugin hookPluginAnnotation = hookClass.getAnnotation(HookPlugin.class);
            // The HookPlugin value names the hook when present, otherwise the class name is used.
            String hookPluginName = (hookPluginAnnotation != null) ? hookPluginAnnotation.value() : hookClass.getName();

            UpgradeEnableExecute updateAnnotation = hookClass.getAnnotation(UpgradeEnableExecute.class);
            boolean update = (updateAnnotation != null);

            // One bean can be filed under several scopes; empty scope strings are ignored, and
            // each scope gets its own context object.
            for (String hookScope : hookScopeAnnotation.value()) {
                if (StringUtils.isNotEmpty(hookScope)) {
                    ServiceHookContext serviceHookContext = new ServiceHookContext(hookPluginName, serviceHook, update);
                    cachePluginMapItem(serviceType, hookScope, serviceHookContext);
                    LOGGER.warn("Load ServiceHook {}({}:{}) in {} success.", hookPluginName, hookScope, update,
                            serviceType);
                }
            }
        }
    }

    private void cachePluginMapItem(String serviceType, String hookScope, ServiceHookContext serviceHookContext) {
        // Creates the service and scope entries on first use, so the list returned is always the
        // one held in the map.
        List<ServiceHookContext> serviceHookContexts = hookPluginMap.computeIfAbsent(serviceType,
                key -> Maps.newHashMap()).computeIfAbsent(hookScope, key -> Lists.newArrayList());
        // Keeps reloads from duplicating: when scope "B" triggers a reload, hooks already in scope
        // "A" are offered again and skipped here.
        if (!existPlginHook(serviceHookContext, serviceHookContexts)) {
            serviceHookContexts.add(serviceHookContext);
        }
    }

    private boolean existPlginHook(ServiceHookContext serviceHookContext, List<ServiceHookContext> serviceHookContexts) {
        for (ServiceHookContext item : serviceHookContexts) {
            // Compares hooks with equals, so the plugin name and upgrade flag play no part in the
            // duplicate check.
            if (item.getServiceHook().equals(serviceHookContext.getServiceHook())) {
                return true;
            }
        }
        return false;
    }
}
