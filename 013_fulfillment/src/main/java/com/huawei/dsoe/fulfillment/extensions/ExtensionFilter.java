package com.huawei.dsoe.fulfillment.extensions;

/**
 * Returning false skips the candidate, and ExtensionMgr keeps only the candidates that match.
 */
@FunctionalInterface
public interface ExtensionFilter<T> {
    /**
     * extension filter match
     * @param extension extension impl object.
     * @return true if match
     */
    boolean match(T extension);
}
