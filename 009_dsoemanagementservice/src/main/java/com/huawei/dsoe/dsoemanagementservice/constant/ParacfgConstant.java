package com.huawei.dsoe.dsoemanagementservice.constant;

/**
 * 封装Paracfg工具url
 */
public interface ParacfgConstant {
    /**
     * paracfg domainId
     */
    String DOMAINID = "DSOE";

    /**
     * paracfg getParamCfg value
     */
    String FAIL_TO_GET_PARAMCFG = null;

    /**
     * Paracfg url.
     */
    String PARACFG_URL = "/rest/svc/paracfg/v1/configuration";
}
