/*
 * Maps integer scene codes to scenes, each scene having exactly two codes. The twelve codes 0x01
 * to 0x0c each belong to one scene only, so a lookup matches at most one constant.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.util;

import java.util.Arrays;
import java.util.List;

public enum ServiceStatisticsScene {
    BASIC_ONLY(Arrays.asList(0x01, 0x04)),
    L1INTENT_ONLY(Arrays.asList(0x02, 0x08)),
    L2INTENT_ONLY(Arrays.asList(0x03, 0x0c)),
    BASIC_L1INTENT(Arrays.asList(0x05, 0x07)),
    BASIC_L2INTENT(Arrays.asList(0x06, 0x0a)),
    L1INTENT_L2INTENT(Arrays.asList(0x09, 0x0b)),;

    private List<Integer> sceneCodeList;

    /**
     * Scans the constants in order and returns the first whose list contains the code. For
     * example, 0x0a (10) gives BASIC_L2INTENT, while 0, 13 or null gives null.
     */
    public static ServiceStatisticsScene fromSceneCode(Integer sceneCode) {
        for (ServiceStatisticsScene curScene : ServiceStatisticsScene.values()) {
            if (curScene.getSceneCodeList().contains(sceneCode)) {
                return curScene;
            }
        }

        return null;
    }

    ServiceStatisticsScene(List<Integer> sceneCodeList) {
        this.sceneCodeList = sceneCodeList;
    }

    public List<Integer> getSceneCodeList() {
        return sceneCodeList;
    }
}
