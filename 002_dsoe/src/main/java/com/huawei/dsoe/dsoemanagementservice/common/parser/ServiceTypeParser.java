/*
 * Converts between a service's type and version and a package name "type-version". It also rejects
 * an empty service type, checks whether a package name ends in a well-formed version, and resolves
 * versions against the latest versions in the catalog. The root parser uses the service type as
 * the node type, while parseNodeType takes the node type from the request. The MaxVer builders ask
 * CatalogServiceAdapter, or LocalServicePackageAdapter when no version is given, for the latest
 * version and substitute it when its X part matches the one requested.
 */
package com.huawei.dsoe.dsoemanagementservice.common.parser;

import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.catalog.LocalServicePackageAdapter;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.loader.IESCatalogClient;
import com.huawei.dsoe.upgrade.UpgradeVersionDecider;
import com.huawei.dsoe.util.PkgNameVer;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务类型转换<br>
 * <p>
 */
public final class ServiceTypeParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceTypeParser.class);

    private static final Pattern PATTERN =
            Pattern.compile("(\\d{1,3})(\\.(\\d{1,3})(\\.(\\d{1,3}))?)?(\\.(\\d{14})|(-SNAPSHOT))?");

    /**
     * 构造函数私有化
     */
    private ServiceTypeParser() {
    }

    /**
     * A null or empty type throws BadReqException naming the serviceType parameter; both node-type
     * parsers call this before building a NodeTypeInfo.
     */
    public static void checkValid(String serviceType) throws ServiceException {
        if (StringUtils.isEmpty(serviceType)) {
            LOGGER.error("ServiceType is empty.");
            throw new BadReqException(ExceptionErrorCode.REQUESTPARAM_IS_EMPTY, new String[]{"serviceType"});
        }
    }

    /**
     * 解析Root节点类型信息
     */
    public static NodeTypeInfo parseRootNodeType(ServiceInfo serviceInfo) throws ServiceException {

        checkValid(serviceInfo.getServiceType());

        String serviceType = serviceInfo.getServiceType();
        String serviceTypeVersion = serviceInfo.getServiceTypeVersion();
        // The node type equals the service type, so isIntentNodeType is true for the result.
        return new NodeTypeInfo(serviceType, serviceTypeVersion, serviceType);
    }

    /**
     * 解析节点类型信息
     *
     * @param serviceInfo 用户提交的服务信息
     */
    public static NodeTypeInfo parseNodeType(ServiceInfo serviceInfo) throws ServiceException {

        checkValid(serviceInfo.getServiceType());

        String serviceType = serviceInfo.getServiceType();
        String serviceTypeVersion = serviceInfo.getServiceTypeVersion();
        String nodeType = serviceInfo.getNodeType();
        // Only the service type is validated; the version and node type may be null.
        return new NodeTypeInfo(serviceType, serviceTypeVersion, nodeType);
    }

    /**
     * 拼接包名称
     *
     * @param typeInfoMap 类型信息
     * @return 包名
     */
    public static String buildPackageName(Map<ServiceTypePart, String> typeInfoMap) {
        // A key that is absent reads as null, so an empty map, such as parsePackageName returns
        // for bad input, builds "null-null".
        String serviceType = typeInfoMap.get(ServiceTypePart.SERVICE_TYPE);
        String serviceTypeVersion = typeInfoMap.get(ServiceTypePart.SERVICE_TYPE_VERSION);
        return buildPackageName(serviceType, serviceTypeVersion);
    }

    /**
     * No validation: "vpn" and "1.0" give "vpn-1.0".
     */
    public static String buildPackageName(String serviceType, String serviceTypeVersion) {
        return serviceType +
                '-' + serviceTypeVersion;
    }

    public static String buildPackageName(ServiceInfo serviceInfo) {
        String serviceType = serviceInfo.getServiceType();
        String serviceTypeVersion = serviceInfo.getServiceTypeVersion();
        return buildPackageName(serviceType, serviceTypeVersion);
    }

    /**
     * 解析最新版本号
     *
     * @param serviceInfo 服务类型
     * @return 最新版本信息
     */
    public static String getCurrServiceTypeVersion(ServiceInfo serviceInfo) throws ServiceException {

        String parseVersion = serviceInfo.getServiceTypeVersion();

        // 通过X版本获取当前最新版本信息（版本仓不放升级包）
        String currVersion = CatalogServiceAdapter.getMaxVersion(serviceInfo.getServiceType());

        // 如果用户传入的X版本与当前X版本相同，以当前版本为准
        if (UpgradeVersionDecider.tripXVersion(parseVersion)
                .equals(UpgradeVersionDecider.tripXVersion(currVersion))) {
            parseVersion = currVersion;
        }

        // 传入的是常规版本号，直接返回
        return parseVersion;

    }

    /**
     * 判断当前包名称中是否包含版本号信息
     *
     * @param packageName 包名称
     * @return true:包含版本信息, false:不包含版本信息
     */
    public static boolean isPackageAndVersion(String packageName) {

        if (StringUtils.isEmpty(packageName)) {
            return false;
        }

        // The index comes from IESCatalogClient.separateVersion. An index of 0 or less, or one on
        // the last character, means there is no usable version part: "vpn-1.2.3" splits at index 3
        // into version "1.2.3", which PATTERN accepts, while "vpn-" is rejected.
        int splitIndex = IESCatalogClient.separateVersion(packageName);

        // 不包含"-"、"-"在头尾不合法
        if (splitIndex <= 0 || splitIndex == packageName.length() - 1) {
            return false;
        }

        //取版本部分
        String packageVersion = packageName.substring(splitIndex + 1);

        Matcher matcher = PATTERN.matcher(packageVersion);

        return matcher.matches();
    }

    /**
     * 解析服务版本信息
     *
     * @param packageName 服务包名称
     * @return 解析后的服务
     */
    public static Map<ServiceTypePart, String> parsePackageName(String packageName) {

        // Returns a mutable map that is empty for an empty name or an index of 0 or less, and
        // NODE_TYPE is never set. Unlike isPackageAndVersion, a separator in the last position is
        // accepted and yields an empty version.
        Map<ServiceTypePart, String> parseResult = Maps.newHashMap();
        if (StringUtils.isEmpty(packageName)) {
            return parseResult;
        }
        int splitIndex = IESCatalogClient.separateVersion(packageName);

        if (splitIndex <= 0) {
            return parseResult;
        }

        parseResult.put(ServiceTypePart.SERVICE_TYPE, packageName.substring(0, splitIndex));

        parseResult.put(ServiceTypePart.SERVICE_TYPE_VERSION, packageName.substring(splitIndex + 1));

        return parseResult;
    }

    public static boolean isIntentNodeType(String serviceType, String nodeType) throws ServiceException {

        // StringUtils.equals also treats two nulls as equal.
        return StringUtils.equals(serviceType, nodeType);
    }

    /**
     * 拼接包名称(全局类型解析后，给出补齐X.Y.nnn或者X.Y.Z的全称版本)
     *
     * @param serviceInfo 服务类型
     * @return 版本信息
     */
    public static String buildPackageNameMaxVer(ServiceInfo serviceInfo) throws ServiceException {

        String serviceType = serviceInfo.getServiceType();
        String serviceTypeVersion = serviceInfo.getServiceTypeVersion();
        return buildPackageNameMaxVer(serviceType, serviceTypeVersion);
    }

    /**
     * An empty or null name is returned unchanged; otherwise PkgNameVer splits it into type and
     * version before resolving.
     */
    public static String buildPackageNameMaxVer(String packageName) throws ServiceException {
        if (StringUtils.isEmpty(packageName)) {
            return packageName;
        }
        String serviceType = PkgNameVer.separateType(packageName);
        String serviceTypeVersion = PkgNameVer.separateVersion(packageName);

        return buildPackageNameMaxVer(serviceType, serviceTypeVersion);
    }

    public static String buildPackageNameMaxVer(String serviceType, String serviceTypeVersion)
            throws ServiceException {
        // With no version, the latest version from the local package repository is used directly,
        // with no catalog comparison.
        if (StringUtils.isEmpty(serviceTypeVersion)) {

            //获取X.Y发布仓的最新版本，PMS发布仓只有常规版本
            String version = LocalServicePackageAdapter.getMaxVersion(serviceType);
            return buildPackageName(serviceType, version);
        }

        String parseVersion = serviceTypeVersion;

        // 通过X版本获取当前最新版本信息（版本仓不放升级包）,只获取X.Y.nnn版本，然后现场版本解析器解析后值更新nnn，不包括升级
        String currVersion = CatalogServiceAdapter.getMaxVersion(serviceType);

        // 如果用户传入的X版本与当前X版本相同，以当前版本为准
        if (UpgradeVersionDecider.tripXVersion(parseVersion)
                .equals(UpgradeVersionDecider.tripXVersion(currVersion))) {
            parseVersion = currVersion;
        }

        // 传入的是常规版本号，直接返回
        return buildPackageName(serviceType, parseVersion);
    }

}
