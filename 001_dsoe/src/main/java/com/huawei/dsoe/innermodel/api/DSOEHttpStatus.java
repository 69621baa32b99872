package com.huawei.dsoe.innermodel.api;

public final class DSOEHttpStatus {
    /**
     * Lies outside the standard HTTP status range, so it cannot be mistaken for a real HTTP
     * status.
     */
    public static final int CONTROLLER_CHECK_ERROR = 4000;

    /**
     * Constants only.
     */
    private DSOEHttpStatus() {
        // Not Support Create Instance
    }
}
