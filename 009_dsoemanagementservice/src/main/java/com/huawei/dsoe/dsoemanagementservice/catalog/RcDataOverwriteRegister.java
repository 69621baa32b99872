/*
 * Keeps a process-wide table of RESTCONF data-overwrite entries, read from each package's
 * yang/restconf-register.json, that map an HTTP method and URL to a callback written as
 * class.method. loadRestConfMaping parses the file's data-overwrite array into DataOverwriteModel
 * objects and hands them to registerUriServiceType. That method stamps each entry with the package
 * name and keeps only the newest version's entries for each service type. Two static maps are
 * updated together: one keyed by service type for replacement, and one keyed by method-url for
 * lookup by getServiceCB. cleanCache empties both, and access goes through the lazily created
 * singleton.
 */
package com.huawei.dsoe.dsoemanagementservice.catalog;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.dsoe.dsoemanagementservice.catalog.model.DataOverwriteModel;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.upgrade.LastVersionComparator;
import com.huawei.dsoe.util.PkgNameVer;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RcDataOverwrite
 */
public final class RcDataOverwriteRegister {
    private static final Logger LOGGER = LoggerFactory.getLogger(RcDataOverwriteRegister.class);

    // key为serviceType，支持多个dataOverwrite
    private static final Map<String, List<DataOverwriteModel>> SERIVCETYPEMAPPING = new HashMap<>();

    // key为method-url
    private static final Map<String, DataOverwriteModel> DATAOVERWRITEMAPPING = new HashMap<>();

    private static final String URL_SERVICETYPE_FILE = "yang/restconf-register.json";

    /**
     * 加载restconf 的注册服务 data-overwrite 到类内部结构
     * @param packageName serviceType-version，即服务包名
     * @throws IOException
     */
    public void loadRestConfMaping(String packageName) throws IOException {
        LOGGER.warn("RcDataOverwriteRegister.loadRestConfMaping, packageName:{} ", packageName);

        // Packages without the register file contribute no entries.
        if (!IESCatalogLoaderUnite.getInstance().isFileExist(packageName, URL_SERVICETYPE_FILE)) {
            return;
        }

        String urlmaping = IESCatalogLoaderUnite.getInstance().loadFile(packageName, URL_SERVICETYPE_FILE);
        LOGGER.warn("packageName: {},urlmaping: {}", packageName, urlmaping);

        if (StringUtils.isBlank(urlmaping)) {
            return;
        }

        try {
            JsonNode jsonNode = JsonUtil.toJsonNode(urlmaping);
            JsonNode data = jsonNode.get("data-overwrite");
            // Jackson's get returns null when data-overwrite is absent, so such a file adds
            // nothing and the summary log below is skipped as well.
            if (data == null) {
                return;
            }

            // Round-trips the node through its JSON text to get a typed list through the
            // TypeReference.
            List<DataOverwriteModel> dataOverwriteModels =
                    JsonUtil.fromJson(data.toString(), new TypeReference<List<DataOverwriteModel>>() {});
            registerUriServiceType(dataOverwriteModels, packageName);
        } catch (IllegalArgumentException ex) {
            LOGGER.error("Parser to JsonNode error. packageName: {}, json is {}:", packageName, urlmaping);
        }

        // Logs the whole method-url table after every load that reached parsing, even when parsing
        // failed.
        LOGGER.error("loadUrlServieType result: {}", JsonUtil.toJson(DATAOVERWRITEMAPPING));
    }

    /**
     * 清理缓存
     */
    public static void cleanCache() {
        SERIVCETYPEMAPPING.clear();
        DATAOVERWRITEMAPPING.clear();
    }

    /**
     * 补充servicetype
     * @param dataOverwriteModels 原始json解析后的对象@serviceType字段为空
     * @param serviceTypeVerion serviceType-version
     */
    private void supplyServiceType(List<DataOverwriteModel> dataOverwriteModels, String serviceTypeVerion) {
        // Stores the full serviceType-version string in the serviceType field;
        // registerUriServiceType later reads it back to learn which version owns the entries.
        for (DataOverwriteModel data : dataOverwriteModels) {
            data.setServiceType(serviceTypeVerion);
        }
    }

    /**
     * 注册 data-overwrite 替换的业务方法，比较相同serviceType新旧版本，只保留最新的
     * @param newDataOverwrite 原始json解析后的对象
     * @param serviceTypeVerion serviceType-version
     */
    private void registerUriServiceType(List<DataOverwriteModel> newDataOverwrite, String serviceTypeVerion) {
        if (CollectionUtils.isEmpty(newDataOverwrite) || StringUtils.isBlank(serviceTypeVerion)) {
            LOGGER.warn(
                    "DataPrefixRegister.registerUriServiceType failed, newDataOverwrite:{}, serviceTypeVerion:{} ",
                    JsonUtil.toJson(newDataOverwrite), serviceTypeVerion);
            return;
        }
        // Stamping happens before the version comparison, so even a list that loses to an
        // installed newer version has its models modified.
        supplyServiceType(newDataOverwrite, serviceTypeVerion);

        Pair<String, String> newType = PkgNameVer.separateTypeVersion(serviceTypeVerion);
        // Lists are grouped by service type without the version, so only one version's list is
        // held per type.
        List<DataOverwriteModel> olddataList = SERIVCETYPEMAPPING.get(newType.getKey());
        if (CollectionUtils.isEmpty(olddataList)) {
            register(newDataOverwrite, serviceTypeVerion);
        } else {
            // 比较新旧服务包版本大小
            String oldsVerion = olddataList.stream().findAny().get().getServiceType();
            Pair<String, String> oldType = PkgNameVer.separateTypeVersion(oldsVerion);
            LastVersionComparator comparator = new LastVersionComparator(null);
            comparator.updateLastVersion(oldType.getValue());
            // The comparator is seeded with the installed version. Only when this second call
            // returns true are the old method-url keys removed and the new list registered;
            // otherwise the new entries are discarded.
            boolean isNewPkg = comparator.updateLastVersion(newType.getValue());
            if (isNewPkg) {
                for (DataOverwriteModel data : olddataList) {
                    DATAOVERWRITEMAPPING.remove(getDataKey(data));
                }

                SERIVCETYPEMAPPING.remove(oldType.getKey());
                register(newDataOverwrite, serviceTypeVerion);
            }
        }
    }


    /**
     * Builds keys such as POST-/restconf/x, using the method exactly as written in the file.
     */
    private String getDataKey(DataOverwriteModel data) {
        return data.getMethod() + "-" + data.getUrl();
    }

    /**
     * data-overwrite 注入到类内部
     * @param dataOverwriteModels 原始json解析后的对象
     * @param serviceTypeVerion serviceType-version
     */
    private void register(List<DataOverwriteModel> dataOverwriteModels, String serviceTypeVerion) {
        // A key already held by another service type is overwritten by the later registration.
        for (DataOverwriteModel data : dataOverwriteModels) {
            DATAOVERWRITEMAPPING.put(getDataKey(data), data);
        }
        Pair<String, String> serviceType = PkgNameVer.separateTypeVersion(serviceTypeVerion);
        SERIVCETYPEMAPPING.put(serviceType.getKey(), dataOverwriteModels);
    }

    /**
     * 根据请求方式和url返回替换的业务回调类名和方法名
     * @param method rest请求方式
     * @param url rest请求的uri
     * @return key为class,value为method
     */
    public Pair<String, String> getServiceCB(String method, String url) {
        // The lookup upper-cases the method with the English locale, so only entries whose method
        // was registered in upper case can match.
        DataOverwriteModel data = DATAOVERWRITEMAPPING.get(method.toUpperCase(Locale.ENGLISH) + "-" + url);
        if (data == null) {
            return null;
        }
        String serviceCB = data.getServiceCB();
        // Splits at the last dot: com.x.Handler.run gives the class com.x.Handler and the method
        // run.
        String className = serviceCB.substring(0, serviceCB.lastIndexOf('.'));
        String methodName = serviceCB.substring(serviceCB.lastIndexOf('.') + 1);
        return Pair.of(className, methodName);
    }


    public static RcDataOverwriteRegister getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The holder class defers creating the singleton until getInstance first runs, and class
     * initialisation ensures only one instance is created.
     */
    private static final class LazyHolder {
        private static final RcDataOverwriteRegister INSTANCE = new RcDataOverwriteRegister();
    }
}
