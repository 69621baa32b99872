/*
 * Keeps a process-wide two-way index between RESTCONF data prefixes and service packages named
 * serviceType-version, filled from each package's yang/restconf-register.json. loadRestConfMaping
 * reads the file's data-prefix value and passes it to registerUriServiceType, which prefers the
 * newer package when a prefix is already taken. register writes both maps together.
 * getServiceTypeByUri resolves a request URI by its longest registered prefix, and
 * getRegisterUriByServiceType looks up the other way. Both maps are static and shared through the
 * lazily created singleton, and cleanCache empties them.
 */
package com.huawei.dsoe.dsoemanagementservice.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.dsoe.dsoemanagementservice.catalog.model.DataPrefixModel;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.upgrade.LastVersionComparator;
import com.huawei.dsoe.util.PkgNameVer;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 管理restconf中url 跟serviceType的path的映射关系
 */
public final class DataPrefixRegister {

    private static final Logger LOGGER = LoggerFactory.getLogger(DataPrefixRegister.class);

    // key为dataPrefix（URI），value为serviceType-version
    private static final Map<String, String> DATAPREFIXMAPPING = new HashMap<>();

    // key为serviceType，value为版本及dataPrefix
    private static final Map<String, DataPrefixModel> SERIVCETYPEMAPPING = new HashMap<>();

    private static final String URL_SERVICETYPE_FILE = "yang/restconf-register.json";

    /**
     * 加载restconf 的注册服务 dataPrefix 到类内部结构
     * @param packageName serviceType-version，即服务包名
     * @throws IOException
     */
    public void loadRestConfMaping(String packageName) throws IOException {
        LOGGER.warn("DataPrefixRegister.loadRestConfMaping, packageName:{} ", packageName);

        // Packages without the register file are skipped and leave both maps untouched.
        if (!IESCatalogLoaderUnite.getInstance().isFileExist(packageName, URL_SERVICETYPE_FILE)) {
            LOGGER.warn("DataPrefixRegister.loadRestConfMaping failed, packageName:{} ", packageName);
            return;
        }
        String urlmaping = IESCatalogLoaderUnite.getInstance().loadFile(packageName, URL_SERVICETYPE_FILE);
        LOGGER.warn("packageName: {},urlmaping: {}", packageName, urlmaping);

        if (StringUtils.isBlank(urlmaping)) {
            return;
        }

        try {
            JsonNode jsonNode = JsonUtil.toJsonNode(urlmaping);
            // Jackson's path returns a missing node when data-prefix is absent, and its text is
            // empty, so registration rejects it as blank instead of failing.
            registerUriServiceType(jsonNode.path("data-prefix").asText(), packageName);
        } catch (IllegalArgumentException ex) {
            LOGGER.error("Parser to JsonNode error. packageName: {}, json is {}:", packageName, urlmaping);
        }
    }

    /**
     * 清理缓存
     */
    public static void cleanCache() {
        DATAPREFIXMAPPING.clear();
        SERIVCETYPEMAPPING.clear();
    }

    /**
     * 获取数据前辍根据serviceType
     * @param serviceType 服务类型
     * @return dataPrefix
     */
    public String getRegisterUriByServiceType(String serviceType) {
        // The service type must already be registered, because the looked-up model is dereferenced
        // without a null check.
        return SERIVCETYPEMAPPING.get(serviceType).getDataPrefix();
    }

    /**
     * uri为dataPrefix
     * 注册uri跟serviceType映射，对于相同dataPrefix，若serviceTypes和版本有变化，只保留最新的版本
     * @param uri dataPrefix
     * @param serviceTypeVerion serviceType-version
     */
    public void registerUriServiceType(String uri, String serviceTypeVerion) {
        if (StringUtils.isBlank(uri) || StringUtils.isBlank(serviceTypeVerion)) {
            LOGGER.warn("DataPrefixRegister.registerUriServiceType failed, uri:{}, serviceTypeVerion:{} ", uri,
                    serviceTypeVerion);
            return;
        }

        // 是否存在相同key对应的信息
        String olderPrefix = DATAPREFIXMAPPING.get(uri);
        // A prefix seen for the first time is registered without any version comparison.
        if (StringUtils.isBlank(olderPrefix)) {
            register(uri, serviceTypeVerion);
            return;
        }

        // 比较新旧服务包版本大小
        Pair<String, String> oldType = PkgNameVer.separateTypeVersion(olderPrefix);
        Pair<String, String> newType = PkgNameVer.separateTypeVersion(serviceTypeVerion);
        String serviceType = newType.getKey();
        DataPrefixModel olderDataPrefix = SERIVCETYPEMAPPING.get(serviceType);
        // The comparator is seeded with the current owner's version, so the second
        // updateLastVersion call decides whether the new package replaces it. When that call
        // returns false, the new package is ignored.
        LastVersionComparator comparator = new LastVersionComparator(null);
        comparator.updateLastVersion(oldType.getValue());
        boolean isNewPkg = comparator.updateLastVersion(newType.getValue());
        if (isNewPkg) {
            // Drops the prefix the new service type registered earlier, so the type is no longer
            // reachable through that prefix.
            if (olderDataPrefix != null) {
                DATAPREFIXMAPPING.remove(olderDataPrefix.getDataPrefix());
            }
            register(uri, serviceTypeVerion);
        }
    }

    /**
     * Writes both directions, prefix to full package name and service type to version plus prefix,
     * so each service type holds at most one prefix.
     */
    private void register(String uri, String serviceTypeVerion) {
        Pair<String, String> newType = PkgNameVer.separateTypeVersion(serviceTypeVerion);
        DATAPREFIXMAPPING.put(uri, serviceTypeVerion);
        DataPrefixModel newDataPrefix = new DataPrefixModel(newType.getValue(), uri);
        SERIVCETYPEMAPPING.put(newType.getKey(), newDataPrefix);
    }

    /**
     * 根据dataPrefix返回serviceType-version和唯一的dataPrefix
     * @param uri rest请求的uri
     * @return key为serviceType-version，value为dataPrefix
     */
    public Pair<String, String> getServiceTypeByUri(String uri) {
        // Ends the recursion: a URI with no slash left cannot be shortened any further.
        if (StringUtils.isBlank(uri) || uri.lastIndexOf('/') < 0) {
            return null;
        }

        String serviceTypeVerion = DATAPREFIXMAPPING.get(uri);
        if (StringUtils.isBlank(serviceTypeVerion)) {
            // Falls back to the parent path, so the longest registered prefix wins. For example,
            // with only /a/b registered, /a/b/c returns the pair (type-ver, /a/b), while /x
            // shortens to an empty string and returns null.
            String suburi = uri.substring(0, uri.lastIndexOf('/'));
            return getServiceTypeByUri(suburi);
        } else {
            return Pair.of(serviceTypeVerion, uri);
        }
    }

    public static DataPrefixRegister getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The holder class defers creating the singleton until getInstance first runs, and class
     * initialisation ensures only one instance is created.
     */
    private static final class LazyHolder {
        private static final DataPrefixRegister INSTANCE = new DataPrefixRegister();
    }
}
