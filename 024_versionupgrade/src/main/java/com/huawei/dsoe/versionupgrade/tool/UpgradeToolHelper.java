/*
 * Static helpers for the upgrade tool. They read the installed service types and versions, decide
 * which stored older versions need a data upgrade or a Y-version rewrite, and run the package
 * check script. They also upgrade model schemas in a fixed order and rewrite Y versions in the
 * database. Version rules rely on UpgradeVersionDecider.tripXVersion and tripYVersion and on
 * VersionComparerUtil, and database access goes through ServiceUpgradeDao taken from a Spring
 * context that must already be set up.
 */
package com.huawei.dsoe.versionupgrade.tool;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.catalog.LocalServicePackageAdapter;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceUpgradeDao;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.util.VersionComparerUtil;
import com.huawei.dsoe.plugincbb.upgrade.DataUpgradeParam;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;
import com.huawei.dsoe.upgrade.UpgradeVersionDecider;
import com.huawei.dsoe.versionupgrade.spring.SpringUtilManager;
import com.huawei.dsoe.versionupgrade.template.TemplateGroovyOperator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UpgradeToolHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpgradeToolHelper.class);

    private static final String COMPOSEDVPN_INNTER_PACKAGENAME = "SDN_ComposedVPN";

    private static final String DSOE_INNER_PACKAGENAME = "dsoe.package.internal";

    private UpgradeToolHelper() {
    }

    public static Map<String, String> parseServiceTypeVersion() throws ServiceException {
        Map<String, String> serviceTypeVersionMap = LocalServicePackageAdapter.getAllVersionMap();

        // Drops the internal package entry from the returned map so callers never upgrade that
        // package; if the key is absent, nothing changes.
        serviceTypeVersionMap.remove(DSOE_INNER_PACKAGENAME);
        return serviceTypeVersionMap;
    }

    public static List<String> sortServiceTypeList(Map<String, String> serviceTypeVersionMap) {
        List<String> serviceTypeList = Lists.newArrayList(serviceTypeVersionMap.keySet());
        // 复合VPN内部模板包排在第一位进行升级，其余按名称排序
        Collections.sort(serviceTypeList, new Comparator<String>() {
            @Override
            public int compare(String serviceType1, String serviceType2) {
                if (COMPOSEDVPN_INNTER_PACKAGENAME.equals(serviceType1)) {
                    return -1;
                }

                if (COMPOSEDVPN_INNTER_PACKAGENAME.equals(serviceType2)) {
                    return 1;
                }
                return serviceType1.compareTo(serviceType2);
            }
        });
        return serviceTypeList;
    }

    /**
     * Keeps the versions whose tripYVersion value differs from the target's, in their original
     * order, and returns a new list that is empty when every version matches.
     */
    public static List<String> selectNeedToUpgradeYVersion(List<String> versionList, String targetServiceTypeVersion) {
        String targetYVersion = UpgradeVersionDecider.tripYVersion(targetServiceTypeVersion);
        return Lists.newArrayList(CollectionUtils.select(versionList, new Predicate<String>() {
            @Override
            public boolean evaluate(String version) {
                String curYVersion = UpgradeVersionDecider.tripYVersion(version);
                return !StringUtils.equals(curYVersion, targetYVersion);
            }
        }));
    }

    public static List<String> parseNeedToUpgradeVersionList(String serviceType, String targetServiceVersion)
            throws ServiceException {
        ServiceUpgradeDao upgradeDao = SpringContextUtil.getBean(ServiceUpgradeDao.class);

        List<String> upgradeVersionList = Lists.newArrayList();
        // Versions come from root, history and member service records, so the same version can
        // appear several times before deduplication.
        upgradeVersionList.addAll(upgradeDao.queryServiceTypeVersionList(ServiceInfoType.ROOT_SERVICE, serviceType));
        upgradeVersionList.addAll(upgradeDao.queryServiceTypeVersionList(ServiceInfoType.HISTORY_SERVICE, serviceType));
        upgradeVersionList.addAll(upgradeDao.queryServiceTypeVersionList(ServiceInfoType.MEMBER_SERVICE, serviceType));
        String targetXVersion = UpgradeVersionDecider.tripXVersion(targetServiceVersion);

        // 只保留小于targetServiceVersion且X版本号相同的版本进行升级
        upgradeVersionList.removeIf(curUpgradeVersion -> {
            return VersionComparerUtil.compareVersionLessThan(targetServiceVersion, curUpgradeVersion)
                    || curUpgradeVersion.equals(targetServiceVersion)
                    || !StringUtils.equals(targetXVersion, UpgradeVersionDecider.tripXVersion(curUpgradeVersion));
        });

        // Deduplicates while keeping first-seen order: [1.1, 1.2, 1.1] becomes [1.1, 1.2].
        List<String> distinctVersionList = Lists.newArrayList();
        upgradeVersionList.stream().forEach(curVersion -> {
            if (!distinctVersionList.contains(curVersion)) {
                distinctVersionList.add(curVersion);
            }
        });
        return distinctVersionList;
    }

    public static Map<String, DataUpgradeParam> parseUpgradeParamInfo(String packageName,
            List<String> needToUpgradeVersionList) throws ServiceException {
        Map<String, DataUpgradeParam> dataUpgradeParamMap = Maps.newHashMap();
        boolean checkCheckScriptExist = TemplateGroovyOperator.checkCheckUpgradeScriptExist(packageName);
        boolean checkUpgradeScriptExist = TemplateGroovyOperator.checkDataUpgradeScriptExist(packageName);

        // Both scripts are required; if either is missing, the empty map tells the caller there is
        // no data upgrade for this package.
        if (!(checkCheckScriptExist && checkUpgradeScriptExist)) {
            LOGGER.warn("Package {} does not exist check or upgrade script, no need to process.", packageName);
            return dataUpgradeParamMap;
        }

        return TemplateGroovyOperator.executeCheckUpgradeScript(packageName, needToUpgradeVersionList);
    }

    /**
     * Types are processed in sortServiceTypeList order. An exception stops the loop and
     * propagates, but the finally block still bumps the cache version for the type that failed.
     */
    public static void upgradeAllModelSchemas(Map<String, String> serviceTypeVersionMap) throws ServiceException {
        List<String> sortedServiceTypeList = sortServiceTypeList(serviceTypeVersionMap);
        for (String curServiceType : sortedServiceTypeList) {
            String curServiceTypeVersion = serviceTypeVersionMap.get(curServiceType);
            try {
                LOGGER.warn("Upgrade serviceType {} serviceTypeVersion {} begin.", curServiceType,
                        curServiceTypeVersion);
                SpringUtilManager.getModelSchemaMgr().checkAllModelSchema(curServiceType, curServiceTypeVersion, true);
                LOGGER.warn("Upgrade serviceType {} serviceTypeVersion {} end.", curServiceType, curServiceTypeVersion);
            } finally {
                // 每升级完一个模型，增加模型缓存版本号，保证重新加载模型缓存
                SpringUtilManager.getModelSchemaMgr().increaseSpecialIndexCacheVersion();
            }

        }
    }

    /**
     * Rewrites stored versions for root and member service records only, moving each source
     * version in a type's list to that type's installed version from serviceTypeAndVersionMap.
     */
    public static void upgradeYVersions(Map<String, List<String>> needToYVersionUpgradeMap,
            Map<String, String> serviceTypeAndVersionMap) throws ServiceException {
        ServiceUpgradeDao upgradeDao = SpringContextUtil.getBean(ServiceUpgradeDao.class);

        for (Map.Entry<String, List<String>> needToUpgradeVersionEntry : needToYVersionUpgradeMap.entrySet()) {
            String serviceType = needToUpgradeVersionEntry.getKey();
            String targetVersion = serviceTypeAndVersionMap.get(serviceType);
            for (String sourceVersion : needToUpgradeVersionEntry.getValue()) {
                upgradeDao.updateYVersion(ServiceInfoType.ROOT_SERVICE, serviceType, sourceVersion, targetVersion);
                upgradeDao.updateYVersion(ServiceInfoType.MEMBER_SERVICE, serviceType, sourceVersion, targetVersion);
            }

        }
    }

}
