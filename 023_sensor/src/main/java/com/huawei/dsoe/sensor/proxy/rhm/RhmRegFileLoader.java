/*
 * Reads topic subscription files from a package's mq/subscribe folder and records each topic with
 * its package in a local cache under the key DSOEClosedLoop:rhmTopics. loadRegFiles walks the
 * files, and parse turns each JSON array into TopicWithPkg entries. addTopicsToCache then keeps
 * only entries not yet cached and rewrites their package to the newest catalog version. Callers
 * share one cache and one catalog client through the eager singleton from instance().
 */
package com.huawei.dsoe.sensor.proxy.rhm;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.loader.IESCatalogClient;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.sensor.proxy.cache.api.MsgQueueCache;
import com.huawei.dsoe.sensor.proxy.cache.impl.LocalMsgQueueCache;
import com.huawei.dsoe.sensor.proxy.rhm.model.TopicWithPkg;
import com.huawei.dsoe.util.PkgNameVer;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 加载资源包 mq/subscribe 目录下的 topic 订阅文件到本地缓存
 */
public final class RhmRegFileLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(RhmRegFileLoader.class);
    private static final RhmRegFileLoader SINGLE_INSTANCE = new RhmRegFileLoader();
    private final IESCatalogClient catalogClient = new IESCatalogClient();

    private RhmRegFileLoader() {
        // empty
    }

    public static RhmRegFileLoader instance() {
        return SINGLE_INSTANCE;
    }

    private final MsgQueueCache<String, Object> cache = new LocalMsgQueueCache();

    /**
     * Returns true on every path, including null or empty input; rejected or already cached
     * entries are only logged or dropped.
     */
    public boolean addTopicsToCache(List<TopicWithPkg> topicsWithPkg) {
        if (CollectionUtils.isEmpty(topicsWithPkg)) {
            return true;
        }
        LOGGER.warn("RhmRegFileLoader:addTopicsToCache {}.", JsonUtil.toJson(topicsWithPkg));

        // The read, the comparison and the put run under one class-wide lock, so two concurrent
        // loads cannot both see a topic as absent and both add it.
        synchronized (RhmRegFileLoader.class) {
            List<TopicWithPkg> existTopics = getAllTopics();
            List<TopicWithPkg> newTopics = topicsWithPkg.stream()
                    .map(newPackage -> checkTopicExistedInCache(newPackage, existTopics))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            if (CollectionUtils.isNotEmpty(newTopics)) {
                LOGGER.warn("RhmRegFileLoader:addTopicsToCache, new topics:{}.", JsonUtil.toJson(newTopics));
                // Only the entries found new in this call are passed to put, as a fresh list copy.
                cache.put("DSOEClosedLoop:rhmTopics", new ArrayList<>(newTopics));
            }
        }

        return true;
    }

    /**
     * Returns the entry, with its package replaced by the newest version name, when no cached
     * entry has the same topic and the same PkgNameVer.separateType result. It returns null for a
     * blank topic, a blank package or a match, and the caller filters nulls out.
     */
    private TopicWithPkg checkTopicExistedInCache(TopicWithPkg newPackage,
            List<TopicWithPkg> existTopics) {
        String topic = newPackage.getTopic();
        if (StringUtils.isEmpty(topic)) {
            LOGGER.warn("Topic name is empty:{}.", newPackage);
            return null;
        }
        if (StringUtils.isEmpty(newPackage.getPkg())) {
            LOGGER.warn("Package name is empty:{}.", newPackage);
            return null;
        }

        String shortName = PkgNameVer.separateType(newPackage.getPkg());
        Optional<TopicWithPkg> existed = existTopics.stream().filter(existTopic ->
                topic.equals(existTopic.getTopic()) && shortName.equals(PkgNameVer.separateType(existTopic.getPkg())))
                .findAny();
        if (!existed.isPresent()) {
            String maxVer = getMaxVer(newPackage.getPkg());
            newPackage.setPkg(maxVer);
            return newPackage;
        }

        return null;
    }

    /**
     * Duplicates are removed using TopicWithPkg's equals, keeping the order in which entries were
     * first seen.
     */
    public List<TopicWithPkg> getAllTopics() {
        List<TopicWithPkg> topics = cache.get("DSOEClosedLoop:rhmTopics", TopicWithPkg.class,
                -1L);
        return topics.stream().distinct().collect(Collectors.toList());
    }

    /**
     * 扫描资源包下 mq/subscribe 目录, 获取 topic文件并加载
     */
    public boolean loadRegFiles(String pkgName) {
        // A missing or empty folder counts as success. Otherwise the loop stops at the first file
        // that fails to parse, and topics from files handled before it stay cached.
        Map<String, byte[]> files = IESCatalogLoaderUnite.getInstance().getFolderContents(pkgName, "mq/subscribe", true);
        if (MapUtils.isEmpty(files)) {
            LOGGER.warn("RhmRegFileLoader:loadRegFiles, pkg:{} has not directory:{}.", pkgName, "mq/subscribe");
            return true;
        }
        for (Map.Entry<String, byte[]> entry : files.entrySet()) {
            if (!parse(pkgName, entry.getKey(), entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    private boolean parse(String pkgName, String fileName, byte[] fileContent) {
        try {
            String topicFile = new String(fileContent, StandardCharsets.UTF_8);
            // Each file must be a JSON array of string maps. An IllegalArgumentException raised
            // while decoding is logged as invalid JSON and returns false, while an empty array
            // returns true.
            List<Map<String, String>> topicList = JsonUtil.fromJson(topicFile, new TypeReference<List<Map<String, String>>>(){});
            if (CollectionUtils.isEmpty(topicList)) {
                return true;
            }

            // Every kept entry is tagged with the package being loaded, and duplicates within the
            // file are dropped before the cache check.
            List<TopicWithPkg> topics = topicList.stream()
                    .map(topic -> extractTopic(topic, pkgName))
                    .filter(Objects::nonNull)
                    .distinct()
                    .collect(Collectors.toList());

            return addTopicsToCache(topics);
        } catch (IllegalArgumentException e) {
            LOGGER.error("RhmRegFileLoader, {} invalid json format!", fileName);
            return false;
        }
    }

    private TopicWithPkg extractTopic(Map<String, String> stringMap, String pkgName) {
        String topic = Optional.ofNullable(stringMap)
                .map(file -> file.get("topic"))
                .orElse(null);

        // A null map, a missing topic key or a blank value skips the entry, and other keys are
        // ignored.
        if (StringUtils.isBlank(topic)) {
            return null;
        }

        return new TopicWithPkg(topic, pkgName);
    }

    private String getMaxVer(String packageName) {
        String shortName = PkgNameVer.separateType(packageName);

        try {
            String maxVersion = catalogClient.getLatestVersion(shortName, false);
            // For example, if separateType gives pkgA and the catalog reports 2.1, the result is
            // pkgA-2.1. An empty answer or a failed lookup keeps the name passed in.
            if (!StringUtils.isNotEmpty(maxVersion)) {
                return packageName;
            }

            return shortName + "-" + maxVersion;
        } catch (ServiceException | IOException e) {
            LOGGER.warn("RhmRegFileLoader:getMaxVer failed, packageName:{}.", packageName);
            return packageName;
        }
    }

}
