/*
 * Maps each message topic to the resource package that supplies its notify template, in a shared
 * cache domain and in a local ConcurrentHashMap. Each registration writes both stores. Lookups
 * read the local map only when the calling thread has been marked with setInitState, and read the
 * shared cache otherwise. The shared cache also holds the set of known topics as JSON, plus an
 * update flag that is set to "true" whenever that set is written and reset by
 * checkAndResetUpdateFlag. The mark lives in a ThreadLocal, so threads that call setInitState
 * should call clearInitState afterwards.
 */
package com.huawei.dsoe.fulfillment.respkg.loader;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.dsoe.cbb.cache.CommonCacheOperator;
import com.huawei.dsoe.fulfillment.respkg.model.ResFileCache;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存消息主题与资源包的对应关系
 * 
 * 初始化线程通过threadlocal变量标识，期间读取本地缓存且不更新共享的KEY_TOPIC_LIST
 * 其他情况下读取共享缓存，并自动更新主题列表
 */
public final class ResourceNotifyCache {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceNotifyCache.class);

    private static final String DOMAIN_NAME = "dsoe_notify_template";

    private static final String KEY_TOPIC_LIST = "dsoe_cached_notify_topic_list";

    /**
     * 主题列表更新标识
     * 主题列表更新后设置为true，检测到true后重置为false
     */
    private static final String KEY_TOPIC_UPDATE_FLAG = "dsoe_notify_topic_update_flag";

    private static final CommonCacheOperator<String> SHARED_CACHE = new CommonCacheOperator<>(DOMAIN_NAME);
    // 本地缓存可能被多个线程同时访问，使用ConcurrentHashMap
    private static final Map<String, String> LOCAL_CACHE = new ConcurrentHashMap<>();

    /**
     * 判断是否是加载热部署的初始线程
     */
    private static final ThreadLocal<Boolean> INIT_STATE = new ThreadLocal<>(); // 默认null

    private ResourceNotifyCache()
    {
    }

    public static void checkAndUpdateTopic(String packageName, ResFileCache<Map<String, Object>> notifyFiles)
    {
        // Each key of notifyFiles is taken as a topic; the template maps themselves are not read
        // here.
        for (Entry<String, Map<String, Object>> eachTopic : notifyFiles.entrySet())
        {
            checkAndUpdate(eachTopic.getKey(), packageName);
            LOGGER.warn("<<MSG>> find topic {} in {}!", eachTopic.getKey(), packageName);
        }
    }

    /**
     * 检查并更新消息主题与资源包的缓存
     * 
     * @param topic 消息主题
     * @param packageName 资源包名
     */
    private static void checkAndUpdate(String topic, String packageName)
    {
        // A blank topic or package name is skipped without touching either cache or the topic
        // list.
        if (StringUtils.isBlank(topic) || StringUtils.isBlank(packageName))
        {
            return;
        }
        else
        {
            LOGGER.warn("<<MSG>> topic {} notify template load from {}!", topic, packageName);
        }

        // Both stores are written even during init. Only the shared topic list is held back, and
        // updateTopicList decides that.
        SHARED_CACHE.set(topic, packageName);
        LOCAL_CACHE.put(topic, packageName);

        // 更新主题列表
        updateTopicList(topic);
    }

    /**
     * 根据消息主题读取资源包名
     * 
     * @param topic 消息主题
     * @return 资源包名
     */
    public static String getPackageName(String topic)
    {
        if (StringUtils.isBlank(topic))
        {
            // A blank topic returns an empty string rather than a lookup result; an unregistered
            // topic gives null from the local map.
            return "";
        }
        return isInitState() ? LOCAL_CACHE.get(topic) : SHARED_CACHE.get(topic, String.class);
    }

    public static void setInitState()
    {
        INIT_STATE.set(true);
    }

    public static void clearInitState()
    {
        INIT_STATE.remove();
    }

    private static boolean isInitState()
    {
        // Boolean.TRUE.equals treats the ThreadLocal's default null as false, so threads that
        // never called setInitState read the shared cache.
        return Boolean.TRUE.equals(INIT_STATE.get());
    }

    /**
     * 设置消息主题列表
     * 
     * @param topics 消息主题列表
     */
    public static void setTopicList(Set<String> topics)
    {
        LOGGER.warn("<<MSG>> notify topic updated : {}", topics);
        // The flag is written after the list, so a reader that reacts to the flag finds the new
        // list already stored.
        SHARED_CACHE.set(KEY_TOPIC_LIST, JsonUtil.toJson(topics));
        // 更新完毕后设置更新标识为true
        SHARED_CACHE.set(KEY_TOPIC_UPDATE_FLAG, Boolean.TRUE.toString());
    }

    public static void setTopicList()
    {
        // Publishes the topics in this process's local map, which include those registered during
        // init. This replaces the shared list rather than merging with it.
        setTopicList(LOCAL_CACHE.keySet());
    }

    /**
     * 读取消息主题列表
     * 
     * @return 消息主题列表，没有则返回空Set
     */
    public static Set<String> getTopicList()
    {
        String topicStr = SHARED_CACHE.get(KEY_TOPIC_LIST, String.class);
        if (StringUtils.isNotEmpty(topicStr))
        {
            return JsonUtil.fromJson(topicStr, new TypeReference<Set<String>>(){});
        }

        // updateTopicList adds to the returned set, so the fallback for a missing list is a
        // mutable HashSet.
        return new HashSet<String>();
    }

    /**
     * 更新读取主题列表
     * 
     * @param topic 消息主题
     */
    public static synchronized void updateTopicList(String topic)
    {
        if (isInitState())
        {
            // During init the shared topic list is left alone; the local keys can be published
            // later with setTopicList().
            return;
        }

        Set<String> topicList = getTopicList();
        // The list is rewritten, and the flag raised, only when the topic is new. Being
        // synchronized, this read-add-write runs one call at a time within this class.
        if (CollectionUtils.isEmpty(topicList) || !topicList.contains(topic))
        {
            LOGGER.warn("<<MSG>> found new topic {}", topic);
            topicList.add(topic);
            setTopicList(topicList);
        }
    }

    /**
     * 获取主题更新状态
     * 
     * @return 主题列表是否已更新，已更新时重置标识
     */
    public static boolean checkAndResetUpdateFlag()
    {
        String updateFlag = SHARED_CACHE.get(KEY_TOPIC_UPDATE_FLAG, String.class);
        // The comparison ignores case, and a missing flag counts as false. Seeing "true" resets
        // the flag, so the next call returns false until the list is written again.
        if (Boolean.TRUE.toString().equalsIgnoreCase(updateFlag))
        {
            // 已经获取到状态更新,設置false
            SHARED_CACHE.set(KEY_TOPIC_UPDATE_FLAG, Boolean.FALSE.toString());
            return true;
        }
        return false;
    }
}
