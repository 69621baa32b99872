/*
 * Reads FM subscription rules and alarm reasons from JSON files in a package's catalog folders,
 * subscribes each rule, and then registers the reasons with FM through FmAlarmProxy. Packages
 * whose rules point at the closed-loop POST handler are remembered in an in-memory local queue
 * held by the singleton. getAllFmPackageNames reads that list back without consuming it.
 */
package com.huawei.dsoe.sensor.proxy.fm;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.sensor.Sensor;
import com.huawei.dsoe.sensor.proxy.cache.api.MsgQueueCache;
import com.huawei.dsoe.sensor.proxy.cache.impl.LocalMsgQueueCache;
import com.huawei.dsoe.sensor.proxy.fm.model.AlarmReason;
import com.huawei.dsoe.sensor.proxy.fm.model.SubscribeNewParam;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FM订阅告警和上报alarm原因
 */
public final class FmRegFileLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(FmRegFileLoader.class);

    private static final String FM_SUBSCRIBE_HANDLER_URL = "/rest/dsoe-management/v1/closed-loop-fmsubscribe/handler";
    private static final String FM_SUBSCRIBE_HANDLER_METHOD = "POST";

    private static final FmRegFileLoader SINGLE_INSTANCE = new FmRegFileLoader();
    private final MsgQueueCache<String, Object> cache;

    private FmRegFileLoader() {
        cache = new LocalMsgQueueCache();
    }

    public static FmRegFileLoader instance() {
        return SINGLE_INSTANCE;
    }

    /**
     * 从文件加载Fm订阅参数和alarm原因并发送到FM模块
     * 
     * @param packageName
     *          包名
     * @return 成功返回true，否则返回false
     */
    public boolean loadRegFiles(String packageName) {
        // Missing folders or unparsable files yield empty lists, so a package without these
        // folders loads as success with no requests sent.
        List<AlarmReason> alarmReasons = transFromJson(packageName, Sensor.ALARM_REASONS_FOLDER, new TypeReference<List<AlarmReason>>() {
        });
        List<SubscribeNewParam> alarmSubscribes = transFromJson(packageName,
                "fm/subscribe", new TypeReference<List<SubscribeNewParam>>() {
                });
        try {
            boolean create = false;
            // Stops at the first rejected subscription, which leaves earlier ones in place and
            // skips reason registration; the package name is cached only after every rule was
            // accepted.
            for (SubscribeNewParam subscribeParam : alarmSubscribes) {
                if (!FmAlarmProxy.instance().subscribeAlarms(subscribeParam)) {
                    return false;
                }
                // 更新订阅的包缓存
                if (this.isDsoeHandlerUrl(subscribeParam)) {
                    create = true;
                }
            }
            if (create) {
                this.cacheFmSubscribePkgName(packageName);
            }
            return FmAlarmProxy.instance().registerAlarmReasons(alarmReasons);
        } catch (ServiceException e) {
            // Any ServiceException from subscribing or registering ends up here, and the method
            // returns false.
            LOGGER.error("FmRegFileLoader:loadRegFiles", e);
        }
        return false;
    }

    private boolean isDsoeHandlerUrl(SubscribeNewParam subscribeParam) {
        return FM_SUBSCRIBE_HANDLER_URL.equals(subscribeParam.getUrl())
                && FM_SUBSCRIBE_HANDLER_METHOD.equals(subscribeParam.getMethod());
    }

    private <T> List<T> transFromJson(String packageName, String folderPath, TypeReference<List<T>> tClazz) {
        Map<String, byte[]> contents = IESCatalogLoaderUnite.getInstance().getFolderContents(packageName, folderPath, true);
        if (MapUtils.isEmpty(contents)) {
            LOGGER.warn("FmRegFileLoader:loadRegFiles, packageName:{} has not directory:{}.", packageName, folderPath);
            return Collections.emptyList();
        }
        // Each file is parsed into its own list, and null or empty lists are dropped before
        // flattening, so files are merged in the map's iteration order.
        return contents.entrySet().stream()
                .map(entry -> this.deserialize(entry.getKey(), entry.getValue(), tClazz))
                .filter(CollectionUtils::isNotEmpty)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    private <T> List<T> deserialize(String fileName, byte[] content, TypeReference<List<T>> tClazz) {
        try {
            String helpFileContent = new String(content, StandardCharsets.UTF_8);
            // Only IllegalArgumentException from parsing is caught and reported as bad JSON; that
            // file then contributes nothing.
            return JsonUtil.fromJson(helpFileContent, tClazz);
        } catch (IllegalArgumentException e) {
            LOGGER.error("FmRegFileLoader, {} invalid json format.", fileName);
            return Collections.emptyList();
        }
    }

    private void cacheFmSubscribePkgName(String packageName) {
        // 更新到订阅的包缓存
        List<String> includeHandlerPkgs = this.getAllFmPackageNames();
        // The contains check keeps the queue free of repeats for a single caller; the distinct in
        // getAllFmPackageNames also covers a name added twice by concurrent loads.
        if (!includeHandlerPkgs.contains(packageName)) {
            cache.put("DSOEClosedLoop:fmSubscribePkg", Collections.singletonList(packageName));
        }
    }

    public List<String> getAllFmPackageNames() {
        // Size -1 reads every entry without removing any, so the list keeps growing with each
        // newly subscribed package.
        List<String> fmHandlerPkgs = cache.get("DSOEClosedLoop:fmSubscribePkg", String.class, -1L);
        return fmHandlerPkgs.stream().distinct().collect(Collectors.toList());
    }
}
