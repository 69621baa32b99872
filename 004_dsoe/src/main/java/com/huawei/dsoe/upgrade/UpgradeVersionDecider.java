package com.huawei.dsoe.upgrade;

import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class UpgradeVersionDecider
{
    /**
     * Pattern.matches requires the whole string to match, so "3.1" qualifies but "3.1.5" and
     * "1234.1" do not.
     */
    private static final String Y_VERSION_PATTERN = "\\d{1,3}\\.\\d{1,3}";

    private static final int Y_VERSION_LENGTH = 2;

    private UpgradeVersionDecider()
    {
    }

    /**
     * 判断给定的版本号是否是Y 版本，即仅包含主、次版本号，不包含修正版本号
     *
     * @param version 待判断的版本
     * @return true, 如果 version 是一个 Y 版本，否则为false。
     */
    public static boolean isYVersion(String version)
    {
        if (StringUtils.isEmpty(version))
        {
            return false;
        }

        return Pattern.matches(Y_VERSION_PATTERN, version);
    }

    /**
     * 获取X.Y的版本号，即去掉给定版本中的修正版本号, 例如给定
     *
     * 3.1.01234567.q，则返回3.1
     *
     * @param version 给定的版本号
     *
     * @return X.Y版本号或 null，如果给定的版本号不包含 X.Y 或者 version 为 null 或者 为空字符串
     */
    public static String tripYVersion(String version)
    {
        if (StringUtils.isEmpty(version))
            return null;

        String[] dotVersionList = version.split("\\.");
        // "3.1.01234567.q" splits into four parts and gives "3.1". "3" splits into one part and
        // gives null.
        if (dotVersionList.length < Y_VERSION_LENGTH)
        {
            return null;
        }

        return dotVersionList[0] + "." + dotVersionList[1];
    }

    /**
     * 获取X的版本号，即去掉给定版本中的除去主版本号, 即给定
     * <p>
     * 3.1.01234567.q，则返回3
     *
     * @param version 给定的版本号
     *
     * @return X 版本号或 null，如果给定的版本号不包含 X 或者 version
     * 为 null 或者 为空字符串
     */
    public static String tripXVersion(String version)
    {
        if (StringUtils.isEmpty(version))
            return null;

        String[] dotVersionList = version.split("\\.");
        // A string made only of dots, such as ".", splits into an empty array because split drops
        // trailing empty parts.
        if (dotVersionList.length < 1)
            return null;

        return dotVersionList[0];
    }

    /**
     * 从版本集合versionSet中获取与yVersion版本匹配的最大版本描述符。
     *
     * @param yVersion
     *            待查找的X.Y版本号
     * @param versionSet
     *            版本描述符集合，格式如：3.1.0630.r、3.1.0630.q、3.0.0624。
     * @return 如果存在，则返回匹配yVersion的最大修正版本的全版本号，否则返回null；
     */
    public static String getMaxVersionByYVersion(String yVersion, Set<String> versionSet)
    {
        if ((null == yVersion) || (null == versionSet) || versionSet.isEmpty())
        {
            return null;
        }
        // "3.1" parses as X 3, Y 1, so of {3.1.0630.r, 3.1.0630.q, 3.0.0624} the 3.0 entry is
        // skipped. VerInfo ignores ".r" and ".q", so both 3.1 entries compare equal and the set's
        // iteration order decides which is returned.
        LastVersionComparator versionComparor = new LastVersionComparator(yVersion);
        for (String curVersion : versionSet)
        {
            versionComparor.onlyUpgradeZVer(curVersion);
        }

        return versionComparor.getBestVersion();
    }

    /**
     * 从版本集合versionSet中获取与xVersion版本匹配的最大版本描述符。
     *
     * @param xVersion
     *            待查找的X版本号
     * @param versionSet
     *            版本描述符集合，格式如：3.1.0630.r、3.1.0630.q、3.0.0624。
     * @return 如果存在，则返回匹配xVersion的最大版本的全版本号，否则返回null；
     */

    public static String getMaxVersionByXVersion(String xVersion, Set<String> versionSet)
    {
        if ((null == xVersion) || (null == versionSet) || versionSet.isEmpty())
        {
            return null;
        }
        // "3" parses as X 3, so every 3.* entry competes and the highest Y and Z wins.
        LastVersionComparator versionComparor = new LastVersionComparator(xVersion);
        for (String curVersion : versionSet)
        {
            versionComparor.onlyUpgradeYVer(curVersion);
        }

        return versionComparor.getBestVersion();
    }
}
