/*
 * Two group flags, squash and abend, each with a lower-case string value. The static checks trim a
 * raw flag and lower-case it with the English locale before comparing, so " Squash " counts as
 * squash and null counts as neither.
 */
package com.huawei.dsoe.fulfillment.common.enums;

import java.util.Locale;

public enum ActionGroupFlagEnum {
    /*The group is squash*/
    SQUASH("squash"),

    /*The group is abend*/
    ABEND("abend");

    private final String value;
    public static boolean isSquashGroup(String groupFlag) {
        if (groupFlag == null){
            return false;
        }
        return groupFlag.trim().toLowerCase(Locale.ENGLISH).equals(SQUASH.getValue());
    }

    public static boolean isAbendGroup(String fromGroup) {
        if (fromGroup == null){
            return false;
        }
        return fromGroup.trim().toLowerCase(Locale.ENGLISH).equals(ABEND.getValue());
    }

    ActionGroupFlagEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
