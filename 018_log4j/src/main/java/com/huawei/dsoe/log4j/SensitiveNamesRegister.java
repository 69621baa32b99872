package com.huawei.dsoe.log4j;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This is class SensitiveNamesRegister
 */
public final class SensitiveNamesRegister {

    private SensitiveNamesRegister() {
    }

    /**
     * A process-wide, thread-safe list that allows duplicates. It is read on every filtered
     * message, so additions apply at once.
     */
    private static final List<String> SENSITIVE_NAMES = new CopyOnWriteArrayList<String>();

    /**
     * Returns the live list, which the filter mutates directly.
     */
    static List<String> getSensitiveNames() {
        return SENSITIVE_NAMES;
    }

    /**
     * This method is addSensitiveName
     *
     * @param name name
     */
    public static void addSensitiveName(String name) {
        SENSITIVE_NAMES.add(name);
    }

    /**
     * This method is addSensitiveNames
     *
     * @param names names
     */
    public static void addSensitiveNames(List<String> names) {
        SENSITIVE_NAMES.addAll(names);
    }

}
