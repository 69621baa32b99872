/*
 * Works out, for each service type, which stored root-service versions need an X-version upgrade
 * to reach a target version. queryNeedToXVersionUpgradeVersion asks the DAO for versions matching
 * the target's X part and keeps only those lower than the full target. constructUpgradeVersionMap
 * runs that query for each requested type and builds a map from type to its target and version
 * list.
 */
package com.huawei.dsoe.dsoemanagementservice.upgrade;

import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceUpgradeDao;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeVersionInfo;
import com.huawei.dsoe.dsoemanagementservice.upgrade.model.UpgradeInnerVersionInfo;
import com.huawei.dsoe.dsoemanagementservice.util.VersionComparerUtil;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;
import com.huawei.dsoe.upgrade.UpgradeVersionDecider;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 获取X版本处理类
 */
@Component
public class VersionProcessHelper {
    /**
     * Lazy injection means the DAO is resolved on first use.
     */
    @Resource
    @Lazy
    private ServiceUpgradeDao serviceUpgradeDao;

    /**
     * 根据升级版本信息，查询出需要X版本升级的版本列表
     *
     * @param serviceType 服务类型
     * @param targetVersion 目标升级版本
     * @return X版本升级的版本列表
     * @throws ServiceException ServiceException
     */
    public List<String> queryNeedToXVersionUpgradeVersion(String serviceType, String targetVersion)
            throws ServiceException {
        // Only the X part of the target goes to the DAO; the full target is used in the filter
        // below.
        String xTargetVersion = UpgradeVersionDecider.tripXVersion(targetVersion);

        List<String> versionList = serviceUpgradeDao
                .queryXVersionUpgradeVersions(ServiceInfoType.ROOT_SERVICE, serviceType, xTargetVersion);

        // Keeps the versions below targetVersion. The DAO must return a mutable list for removeIf.
        versionList.removeIf(curVersion -> !VersionComparerUtil.compareVersionLessThan(curVersion, targetVersion));

        // The returned list is the DAO's own list, trimmed in place.
        return versionList;
    }

    /**
     * 升级的源版本信息构建，key为服务类型，value为目标版本和对应的X版本升级的版本列表
     *
     * @param upgradeVersionInfoList upgradeVersionInfoList
     * @return Map<String, UpgradeInnerVersionInfo>
     * @throws ServiceException 服务异常
     */
    public Map<String, UpgradeInnerVersionInfo> constructUpgradeVersionMap(
            List<UpgradeVersionInfo> upgradeVersionInfoList) throws ServiceException {
        Map<String, UpgradeInnerVersionInfo> upgradeVersionMap = Maps.newHashMap();
        // A null or empty input gives an empty, mutable map.
        if (CollectionUtils.isEmpty(upgradeVersionInfoList)) {
            return upgradeVersionMap;
        }

        for (UpgradeVersionInfo versionInfo : upgradeVersionInfoList) {
            String serviceType = versionInfo.getServiceType();

            String targetVersion = versionInfo.getTargetServiceTypeVersion();

            List<String> versionList = queryNeedToXVersionUpgradeVersion(serviceType, targetVersion);

            // A type with no version below its target is left out of the map entirely.
            if (CollectionUtils.isNotEmpty(versionList)) {
                UpgradeInnerVersionInfo innerVersionInfo = new UpgradeInnerVersionInfo(targetVersion, versionList);

                // If a type is listed twice, the map keeps only the entry from its last
                // occurrence.
                upgradeVersionMap.put(serviceType, innerVersionInfo);
            }
        }

        return upgradeVersionMap;
    }
}
