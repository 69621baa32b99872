/*
 * Loads one JSON configuration file into memory once, at class initialisation, and answers two
 * questions from it: the only key under "redis" and the only key under "processes". The eager
 * singleton constructor reads the file whose path DefaultEnvUtil gives; if the file is missing or
 * unreadable, the content stays null and both getters log and return null. Each getter parses the
 * stored text again on every call through fromJson, then narrows step by step, returning null at
 * the first section that is absent, not an object, empty, or has more than one key. Malformed JSON
 * is not caught by the getters: the IllegalArgumentException from fromJson reaches the caller.
 */
package com.huawei.dsoe.cbb.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 读取app配置文件，获取服务信息
 * <p>
 *
 */
public final class ServiceInfoReader {
    /**
     * LOGGER
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceInfoReader.class);

    /**
     * ObjectMapper初始化
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * 实例初始化
     */
    private static final ServiceInfoReader INSTANCE = new ServiceInfoReader();

    /**
     * app配置文件内容
     */
    private String appConfContent;

    /**
     * 构造函数
     */
    private ServiceInfoReader() {
        // The configured path is NFKC-normalised before it is turned into a File, so compatibility
        // forms of characters in the path resolve to their canonical forms.
        File appConfFile = Paths.get(Normalizer.normalize(DefaultEnvUtil.getAppConfFile(), Normalizer.Form.NFKC))
                .toFile();

        if (!appConfFile.exists()) {
            LOGGER.error("App conf file does not exist.");
            return;
        }

        Path path = appConfFile.toPath();
        // The reader is closed by try-with-resources; on an IOException only a log line is written
        // and appConfContent stays null.
        try (BufferedReader fr = Files.newBufferedReader(path)) {
            appConfContent = IOUtils.toString(fr);
        } catch (IOException e) {
            LOGGER.error("Read App conf file occurs IOException.");
        }

    }

    /**
     * 获取ServiceInfoReader对象，单例模式
     *
     * @return ServiceInfoReader对象
     */
    public static ServiceInfoReader getInstance() {
        return INSTANCE;
    }

    /**
     * JSON字符串转为JAVA对象
     *
     * @param jsonStr 输入字符串
     * @param objClass JAVA对象的Class
     * @param <T> JAVA对象
     * @return JAVA对象
     */
    private static <T> T fromJson(String jsonStr, Class<T> objClass) {
        try {
            // The IOException from Jackson is logged and rethrown as an unchecked
            // IllegalArgumentException that names the expected class.
            return MAPPER.readerFor(objClass).readValue(jsonStr);
        } catch (IOException e) {
            LOGGER.error("Parser to object error.");
            throw new IllegalArgumentException("Parser json to object error, expect class = " + objClass);
        }
    }

    /**
     * 获取Redis名字
     *
     * @return Redis名字
     */
    public String getAppRedisName() {

        if (StringUtils.isEmpty(appConfContent)) {
            LOGGER.error("App conf content readed is empty.");
            return null;
        }

        Map<String, Object> appConfContentMap = CastUtil.castMap(fromJson(appConfContent, Map.class));
        // The instanceof test also rejects a missing or null "redis" entry, and values such as a
        // string or an array, before the cast below.
        if (MapUtils.isEmpty(appConfContentMap) || !(appConfContentMap.get("redis") instanceof Map)) {
            LOGGER.error("App configuration is wrong.");
            return null;
        }

        Map<String, Object> redisMap = CastUtil.castMap(appConfContentMap.get("redis"));
        if (MapUtils.isEmpty(redisMap)) {
            LOGGER.error("Redis configuration does not exist.");
            return null;
        }

        Set<String> redisKeySet = redisMap.keySet();
        // Exactly one key is accepted: {"redis":{"r1":{}}} yields "r1", while
        // {"redis":{"r1":{},"r2":{}}} logs and returns null.
        if (CollectionUtils.isEmpty(redisKeySet) || 1 != redisKeySet.size()) {
            LOGGER.error("Redis configuration is wrong.");
            return null;
        }

        return (String) redisKeySet.toArray()[0];
    }

    /**
     * 获取服务节点名
     *
     * @return 服务节点名
     */
    public String getServiceNodeName() {

        if (StringUtils.isEmpty(appConfContent)) {
            LOGGER.error("App configuration does not exist.");
            return null;
        }

        Map<String, Object> appConfContentMap = CastUtil.castMap(fromJson(appConfContent, Map.class));
        if (MapUtils.isEmpty(appConfContentMap) || !(appConfContentMap.get("processes") instanceof Map)) {
            LOGGER.error("App configuration is wrong.");
            return null;
        }

        Map<String, Object> processesMap = CastUtil.castMap(appConfContentMap.get("processes"));
        if (MapUtils.isEmpty(processesMap)) {
            LOGGER.error("Processes configuration does not exist.");
            return null;
        }

        Set<String> processesKeySet = processesMap.keySet();
        // Same single-key rule as for redis: {"processes":{"p1":{}}} gives "p1", and two or more
        // process entries give null.
        if (CollectionUtils.isEmpty(processesKeySet) || 1 != processesKeySet.size()) {
            LOGGER.error("Processes configuration is wrong.");
            return null;
        }

        return (String) processesKeySet.toArray()[0];

    }

}
