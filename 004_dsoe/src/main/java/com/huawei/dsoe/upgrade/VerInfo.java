/*
 * Parses version strings of the form X, X.Y or X.Y.Z, with an optional trailing dot plus 14-digit
 * stamp or a -SNAPSHOT label, into three ints and a snapshot string, and orders them. fromString
 * fills the fields and compareTo defines the order. equals, hashCode and canUpgradeZVerTo are all
 * built on those fields and that order.
 */
package com.huawei.dsoe.upgrade;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VerInfo implements Comparable<VerInfo>
{
    private final static int X_VERSION_IN_GROUP = 1;

    private final static int Y_VERSION_IN_GROUP = 3;

    private final static int Z_VERSION_IN_GROUP = 5;

    private final static int SNAPSHOT_DATETIME_IN_GROUP = 7;

    private final static int SNAPSHOT_LABEL_IN_GROUP = 8;

    private final static int VERSION_LENTH = 3;

    private final int versions[] = new int[VERSION_LENTH];

    /**
     * Groups 1, 3 and 5 hold X, Y and Z, group 7 holds the 14-digit stamp and group 8 the
     * -SNAPSHOT label. Because find is used, the match need not cover the whole string: 3.1.0630.r
     * parses as 3, 1, 630 with no snapshot.
     */
    private final static Pattern PATTERN = Pattern
            .compile("(\\d{1,3})(\\.(\\d{1,3})(\\.(\\d{1,9}))?)?(\\.(\\d{14})|(-SNAPSHOT))?");

    private String snapshot = "";

    private final static int X_VERSION = 0;

    private final static int Y_VERSION = 1;

    private final static int Z_VERSION = 2;

    private final static int INITIAL_ODD_NUMBER = 17;

    private final static int MULTIPLIER_ODD_NUMBER = 37;

    public static VerInfo fromString(String version)
    {
        VerInfo verInfo = new VerInfo();
        Matcher matcher = PATTERN.matcher(version);
        // When nothing matches, all three versions stay 0 and the snapshot stays empty.
        if (matcher.find())
        {
            verInfo.versions[X_VERSION] = getIntValue(matcher.group(X_VERSION_IN_GROUP));
            verInfo.versions[Y_VERSION] = getIntValue(matcher.group(Y_VERSION_IN_GROUP));
            verInfo.versions[Z_VERSION] = getIntValue(matcher.group(Z_VERSION_IN_GROUP));
            verInfo.snapshot = matcher.group(SNAPSHOT_DATETIME_IN_GROUP) != null
                    ? matcher.group(SNAPSHOT_DATETIME_IN_GROUP)
                    : matcher.group(SNAPSHOT_LABEL_IN_GROUP) != null ? matcher.group(SNAPSHOT_LABEL_IN_GROUP) : "";
        }
        return verInfo;
    }

    private static int getIntValue(String value)
    {
        // Missing parts become -1, so 3.1 sorts below 3.1.0.
        return value == null ? -1 : Integer.parseInt(value);
    }

    /*
     * 依次比较 xversion、yversion 和 zversion；若都相同，两者都带 snapshot 时按 snapshot 比较，
     * 否则不带 snapshot 的版本较大
     */
    @Override
    public int compareTo(VerInfo o)
    {
        for (int i = 0; i < VERSION_LENTH; ++i)
        {
            if (versions[i] != o.versions[i])
            {
                return versions[i] < o.versions[i] ? -1 : 1;
            }
        }

        // When both sides carry a snapshot, the strings compare directly. Otherwise the reversed
        // comparison ranks an empty snapshot higher: 1.2.3 against 1.2.3-SNAPSHOT gives a positive
        // result, and two empty snapshots give 0.
        return !snapshot.isEmpty() && !o.snapshot.isEmpty() ? snapshot.compareTo(o.snapshot)
                : o.snapshot.compareTo(snapshot);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (null == obj)
        {
            return false;
        }

        if (!(obj instanceof VerInfo))
        {
            return false;
        }

        return 0 == this.compareTo((VerInfo) obj);
    }

    @Override
    public int hashCode()
    {
        // compareTo returns 0 only when all three numbers and both snapshot strings match, so
        // objects that are equal also hash alike.
        return new HashCodeBuilder(INITIAL_ODD_NUMBER, MULTIPLIER_ODD_NUMBER).append(versions).append(snapshot)
                .toHashCode();
    }

    /**
     * 判断是否在「可以使用小样本升级」的范围之内。
     *
     * @param toVer 待升级的版本。
     * @return 如果可以使用小样本升级到给定的版本，则返回 true，否则为 false;
     */
    public boolean canUpgradeZVerTo(VerInfo toVer)
    {
        // True only for a strictly newer version with the same X and Y. For example, 3.1.2 can
        // move to 3.1.5 but not to 3.2.0.
        return this.getxVersion() == toVer.getxVersion() && this.getyVersion() == toVer.getyVersion()
                && this.compareTo(toVer) < 0;
    }

    public int getxVersion()
    {
        return versions[X_VERSION];
    }

    public int getyVersion()
    {
        return versions[Y_VERSION];
    }

    public int getzVersion()
    {
        return versions[Z_VERSION];
    }
}
