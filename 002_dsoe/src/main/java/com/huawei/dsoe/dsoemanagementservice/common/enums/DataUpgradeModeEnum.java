package com.huawei.dsoe.dsoemanagementservice.common.enums;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data upgrade modes.
 */
public enum DataUpgradeModeEnum {

    /**
     * Total data upgrade mode.
     */
    TOTAL("total", (byte) 0x0),

    /**
     * Diff data upgrade mode.
     */
    DIFF("diff", (byte) 0x1),

    /**
     * Command data upgrade mode.
     */
    COMMAND("command", (byte) 0x2);

    /**
     * Data upgrade log.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DataUpgradeModeEnum.class);

    /**
     * upgrade mode data flow name.
     */
    private final String name;

    /**
     * upgrade mode data flow value.
     */
    private final byte value;

    /**
     * Returns the lowercase name, for example "diff".
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * DataUpgradeModeEnum
     *
     * @param value value
     * @return DataUpgradeModeEnum
     */
    public static DataUpgradeModeEnum fromValue(byte value) {
        for (DataUpgradeModeEnum upgradeModeEnum : DataUpgradeModeEnum.values()) {
            if (value == upgradeModeEnum.getValue()) {
                return upgradeModeEnum;
            }
        }
        // Unlike the other enums here, an unknown code is only logged and gives null, so callers
        // must null-check.
        LOGGER.error("Invalid provision state:{}.", value);
        return null;
    }

    DataUpgradeModeEnum(String name, byte value) {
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
