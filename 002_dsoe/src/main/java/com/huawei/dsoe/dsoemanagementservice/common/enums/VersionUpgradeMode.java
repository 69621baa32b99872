/*
 * Lists the version upgrade modes with the display names "None", "XVersionMode" and "YVersionMode"
 * and the byte codes 0, 1 and 2. Lookups by code or name reject unknown input with
 * PARAM_ENUM_OUTOFRANGE for "VersionUpgradeMode". isVersionUpgradeScene tells from a name string
 * whether either non-None mode is meant.
 */
package com.huawei.dsoe.dsoemanagementservice.common.enums;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang3.StringUtils;

/**
 * VERSION_UPGRADE_MODE
 */
public enum VersionUpgradeMode {
    /**
     * NONE
     */
    NONE("None", (byte) 0x0),

    /**
     * X_VERSION_MODE
     */
    X_VERSION_MODE("XVersionMode", (byte) 0x1),

    /**
     * Y_VERSION_MODE
     */
    Y_VERSION_MODE("YVersionMode", (byte) 0x2);

    /**
     * VERSION_UPGRADE_MODE
     */
    private final String name;

    /**
     * VERSION_UPGRADE_MODE_VALUE
     */
    private final byte value;

    /**
     * fromValue
     *
     * @param value value
     * @return VersionUpgradeMode
     * @throws ServiceException
     */
    public static VersionUpgradeMode fromValue(byte value) throws ServiceException {
        // This is a linear scan, so only 0, 1 and 2 match and anything else is rejected.
        for (VersionUpgradeMode mode : VersionUpgradeMode.values()) {
            if (value == mode.getValue()) {
                return mode;
            }
        }
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
                "VersionUpgradeMode", Byte.toString(value));
    }

    /**
     * fromName
     *
     * @param name name
     * @return VersionUpgradeMode
     * @throws ServiceException
     */
    public static VersionUpgradeMode fromName(String name) throws ServiceException {
        for (VersionUpgradeMode mode : VersionUpgradeMode.values()) {
            // The match is exact and case-sensitive on the display name, so "XVersionMode" is
            // found but "X_VERSION_MODE" is not.
            if (StringUtils.equals(mode.getName(), name)) {
                return mode;
            }
        }
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
                "VersionUpgradeMode", name);
    }

    /**
     * isVersionUpgradeScene
     *
     * @param upgradeMode upgradeMode
     * @return boolean
     */
    public static boolean isVersionUpgradeScene(String upgradeMode) {
        // Only the exact names "XVersionMode" and "YVersionMode" give true. "None", unknown text
        // and null give false, because the constant's name is the receiver of equals.
        return VersionUpgradeMode.X_VERSION_MODE.getName().equals(upgradeMode)
                || VersionUpgradeMode.Y_VERSION_MODE.getName().equals(upgradeMode);
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        // Prints the display name, such as "YVersionMode", rather than the constant name.
        return name;
    }

    VersionUpgradeMode(String name, byte value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public byte getValue() {
        return value;
    }
}
