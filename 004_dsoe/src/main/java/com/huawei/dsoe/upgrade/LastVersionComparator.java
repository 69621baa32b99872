/*
 * Tracks the highest version among candidates offered one at a time, optionally filtered against
 * the base version given to the constructor. Each public method parses the candidate with VerInfo
 * and applies its filter. upgrade then keeps the candidate only if it is strictly greater than the
 * current best. getBestVersion returns the original string of that best, or null if none was
 * accepted.
 */
package com.huawei.dsoe.upgrade;

public class LastVersionComparator
{
    private final VerInfo baseVersion;

    private VerInfo lastVersionInfo;

    private String bestVersion;

    public LastVersionComparator(String version)
    {
        baseVersion = version == null ? null : VerInfo.fromString(version);
    }

    public boolean updateLastVersion(String version)
    {
        VerInfo verInfo = VerInfo.fromString(version);
        return upgrade(version, verInfo);
    }

    public boolean onlyUpgradeYVer(String version)
    {
       VerInfo verInfo = VerInfo.fromString(version);
       if(this.baseVersion.getxVersion() != verInfo.getxVersion())
       {
           return false;
       }
       return upgrade(version, verInfo);
    }

    public boolean onlyUpgradeZVer(String version)
    {
        VerInfo verInfo = VerInfo.fromString(version);
        if (this.baseVersion.getxVersion() == verInfo.getxVersion()
                && this.baseVersion.getyVersion() == verInfo.getyVersion())
        {
            return upgrade(version, verInfo);
        }

        return false;
    }

    private boolean upgrade(String version, VerInfo verInfo)
    {
        // Ties are rejected, so the first of several equal versions stays. Example: base 3.1 fed
        // 3.1.5, 3.2.0 and 3.1.7 through onlyUpgradeZVer ends with 3.1.7.
        if (lastVersionInfo != null && lastVersionInfo.compareTo(verInfo) >= 0)
        {
            return false;
        }

        lastVersionInfo = verInfo;
        bestVersion = version;

        return true;
    }

    public String getBestVersion()
    {
        return bestVersion;
    }
}
