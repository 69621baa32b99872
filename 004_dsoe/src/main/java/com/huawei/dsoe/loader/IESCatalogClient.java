/*
 * Gathers package descriptions, each a map holding name, version, serviceDefId and createdAt, from
 * the local custom catalog followed by the remote catalog proxy. getMaxYVer, getMaxZVer and
 * getLatestVersion feed every listed version of a name into a LastVersionComparator and return the
 * version it settles on. listAllPackages maps each serviceDefId to "name-version", first trimming
 * the list with forecastPackagesInuse when a positive limit is exceeded. separateVersion is a
 * standalone string helper.
 */
package com.huawei.dsoe.loader;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.upgrade.LastVersionComparator;
import com.huawei.dsoe.upgrade.VerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IESCatalogClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(IESCatalogFileLoader.class);
    private static final String CREATED_AT = "createdAt";
    private static final String NAME = "name";
    private static final String SERVICE_DEF_ID = "serviceDefId";
    private static final String VERSION = "version";
    private static final String PACKAGE_VERSION_SEP = "-";

    /**
     * Returns null both when the listing fails and when the comparator finds no best version,
     * unlike getMaxZVer, which falls back to the given version.
     */
    public static String getMaxYVer(String shortName, String version) {
        List<Map<String, Object>> packageList;
        try {
            packageList = listAllPackagesByName(shortName, true);
            LastVersionComparator versionComparator = new LastVersionComparator(version);
            for (Map<String, Object> pkgInfo : packageList) {
                String tempVersion = (String) pkgInfo.get(VERSION);
                versionComparator.onlyUpgradeYVer(tempVersion);
            }
            return versionComparator.getBestVersion();
        } catch (ServiceException | IOException err) {
            LOGGER.error("list packages by name failed.", err);
        }
        return null;
    }

    public static String getMaxZVer(String shortName, String version) {
        List<Map<String, Object>> packageList;
        try {
            packageList = listAllPackagesByName(shortName, true);
            LastVersionComparator versionComparator = new LastVersionComparator(version);
            for (Map<String, Object> pkgInfo : packageList) {
                String tempVersion = (String) pkgInfo.get(VERSION);
                versionComparator.onlyUpgradeZVer(tempVersion);
            }
            // Falls back to the input version when no candidate is chosen, and also after a
            // listing error.
            return versionComparator.getBestVersion() == null ? version : versionComparator.getBestVersion();
        } catch (ServiceException | IOException err) {
            LOGGER.error("list packages by name failed.", err);
        }
        return version;
    }

    /**
     * Returns the index of the '-' before the version, or -1 without one; a trailing "SNAPSHOT"
     * part is skipped, so "pkg-1.0-SNAPSHOT" first finds index 7 and then returns 3.
     */
    public static int separateVersion(String pkgNameWithVer) {
        int splitLastIndex = pkgNameWithVer.lastIndexOf(PACKAGE_VERSION_SEP);
        if (splitLastIndex < 0) {
            return splitLastIndex;
        }
        if (pkgNameWithVer.substring(splitLastIndex + 1).equals("SNAPSHOT")) {
            splitLastIndex = pkgNameWithVer.lastIndexOf(PACKAGE_VERSION_SEP, splitLastIndex - 1);
        }
        return splitLastIndex;
    }

    private static List<Map<String, Object>> listAllPackagesByName(String shortName, boolean activeOnly)
            throws ServiceException, IOException {
        List<Map<String, Object>> serviceDefs = new ArrayList<>();
        // Local packages come before catalog ones in the list; a null shortName passes a null
        // filter, otherwise an equality test on the name.
        serviceDefs.addAll(LocalCatalogFileLoader.getCustomCatalogPackage(shortName == null ? null : shortName::equals));
        serviceDefs.addAll(IESCatalogProxy.queryAllServiceDefInCatalog(shortName, activeOnly));
        return serviceDefs;
    }

    public String getLatestVersion(String shortName, boolean isDryRun) throws ServiceException, IOException {
        // A dry run also lists inactive packages, because activeOnly is !isDryRun.
        List<Map<String, Object>> packageList = listAllPackagesByName(shortName, !isDryRun);
        String latestVer = null;
        LastVersionComparator versionComparor = new LastVersionComparator(null);
        for (Map<String, Object> pkgInfo : packageList) {
            String version = (String) pkgInfo.get(VERSION);
            // latestVer follows each version for which the comparator reports an update, and stays
            // null when the list is empty or none updates.
            if (versionComparor.updateLastVersion(version)) {
                latestVer = version;
            }
        }
        return latestVer;
    }

    public Map<String, String> listAllPackages(int countLimit) throws ServiceException, IOException {
        List<Map<String, Object>> packages = listAllPackagesByName(null, true);

        List<Map<String, Object>> limitPackages = packages;
        // A zero or negative countLimit means no limit, and trimming happens only when the list is
        // actually longer.
        if (countLimit > 0 && packages.size() > countLimit) {
            limitPackages = forecastPackagesInuse(packages, countLimit);
        }

        // On a duplicate serviceDefId the later entry in list order wins, so without trimming a
        // catalog entry replaces a local one.
        return limitPackages.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(pkg -> (String) pkg.get(SERVICE_DEF_ID),
                        pkg -> pkg.get(NAME) + "-" + pkg.get(VERSION), (s, s2) -> s2));
    }

    /**
     * Picks packages round by round across names, the newest version of each name first: names A
     * (3, 2, 1) and B (5) with limit 3 give A3 and B5 in round 0, then A2 in round 1.
     */
    private List<Map<String, Object>> forecastPackagesInuse(List<Map<String, Object>> packageList, int countLimit) {
        /**
         * 统计相同shortName的版本，按照版本大小排序
         */
        Map<Object, List<Map<String, Object>>> divideByShortName = packageList.stream()
                .collect(Collectors.groupingBy(pkg -> pkg.get(NAME)));
        // Each name's list is sorted newest version first, so index round is the round-th newest
        // version of that name.
        divideByShortName.forEach((o, sameName) -> {
            sameName.sort((o1, o2) -> {
                VerInfo v1 = VerInfo.fromString((String) o1.get(VERSION));
                VerInfo v2 = VerInfo.fromString((String) o2.get(VERSION));
                return v2.compareTo(v1);
            });
        });
        // The loop stops when the limit is reached or every name's list is exhausted.
        int round = 0;
        List<Map<String, Object>> result = new ArrayList<>();

        while (result.size() < countLimit) {
            /**
             * 每一轮拿相同shortName版本的某个版本，按照版本新旧选择出来
             */
            List<Map<String, Object>> oneRoundList = new ArrayList<>();
            for (Map.Entry<Object, List<Map<String, Object>>> sameNameEntry : divideByShortName.entrySet()) {
                List<Map<String, Object>> sameName = sameNameEntry.getValue();
                if (sameName.size() > round) {
                    oneRoundList.add(sameName.get(round));
                }
            }

            round++;

            if (oneRoundList.isEmpty()) {
                break;
            }

            // When the last round would overflow, its entries are ordered by createdAt, newest
            // first, and only the remaining slots are filled: with 2 taken, limit 3 and 2
            // candidates, the newer one is added.
            if (oneRoundList.size() + result.size() > countLimit) {
                /**
                 * 如果最后一轮版本较多，取较新的
                 */
                oneRoundList.sort((o1, o2) -> {
                    long v1 = (long)o1.get(CREATED_AT);
                    long v2 = (long)o2.get(CREATED_AT);
                    return Long.compare(v2, v1);
                });
                result.addAll(oneRoundList.subList(0, countLimit - result.size()));
                break;
            }
            result.addAll(oneRoundList);
        }

        return result;
    }
}
