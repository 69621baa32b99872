/*
 * Static helpers for the paracfg REST endpoint /rest/svc/paracfg/v1/configuration: getFromParamCfg
 * reads one key with a GET, and register creates an entry with a POST carrying a JSON body. Both
 * get their request parameters from buildRestfulParametes, which adds an auth token obtained for
 * that same path, a JSON content type and the local REST parameters. Failures come back as return
 * values rather than exceptions: the read returns ParacfgConstant.FAIL_TO_GET_PARAMCFG and the
 * write returns false.
 */
package com.huawei.dsoe.dsoemanagementservice.paracfg.provider;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.dsoe.dsoemanagementservice.common.security.token.TokenUtil;
import com.huawei.dsoe.dsoemanagementservice.constant.ParacfgConstant;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;
import com.huawei.netmatrix.unicbb.restclient.resthelper.RestfulProxy;
import com.huawei.netmatrix.unicbb.restclient.resthelper.response.ResponseUtils;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.rest.util.RequestUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RegisterURLToConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(RegisterURLToConfig.class);

    /**
     * Private so the class is used only through its static methods.
     */
    private RegisterURLToConfig() {

    }

    /**
     * Built fresh for each request, so getToken is called once per call to getFromParamCfg or
     * register.
     */
    private static RestfulParametes buildRestfulParametes() {
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("X-Auth-Token", getToken());
        restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        RequestUtils.addLocalRestParameters(restfulParametes);
        return restfulParametes;
    }

    /**
     * Returns the trimmed cfgvalue for the given domain and key. It returns an empty string when
     * the call succeeds but cfgvalue is missing or empty, and the failure constant on a non-2xx
     * status or a ServiceException. Example: a 200 reply {"cfgvalue":" x "} yields "x".
     */
    public static String getFromParamCfg(String domain, String key) {
        try {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("domain", domain);
            paramMap.put("cfgkey", key);

            RestfulParametes restfulParametes = buildRestfulParametes();
            // Domain and key go out as request parameters named domain and cfgkey, the names the
            // endpoint reads.
            restfulParametes.setParamMap(paramMap);

            RestfulResponse response = RestfulProxy.get("/rest/svc/paracfg/v1/configuration", restfulParametes);

            int httpStatus = response.getStatus();
            // Jetty's HttpStatus.isSuccess accepts only codes 200 to 299.
            if (HttpStatus.isSuccess(httpStatus)) {
                Map<String, String> result = JsonUtil.fromJson(response.getResponseContent(), new TypeReference<Map<String, String>>() {
                });

                // A body that parses to null is handled like an absent value, so ParaCfgRegister
                // sees an empty string and registers the key.
                if (null == result || StringUtils.isEmpty(result.get("cfgvalue"))) {
                    return "";
                }

                return result.get("cfgvalue").trim();
            } else {
                return ParacfgConstant.FAIL_TO_GET_PARAMCFG;
            }
        } catch (ServiceException ex) {
            LOGGER.warn("getFromParamCfg failed!", ex.getMessage());
            return ParacfgConstant.FAIL_TO_GET_PARAMCFG;
        }
    }

    // 获取token
    private static String getToken() {
        return TokenUtil.getToken("/rest/svc/paracfg/v1/configuration");

    }

    /**
     * Posts the entry as JSON, with readonly sent as the string "true" or "false" and validator
     * included only when non-empty. A non-success status is passed to
     * ResponseUtils.checkResonseAndThrowException. A ServiceException from that call or from the
     * post is logged, and every path that is not a success ends at the final return false.
     */
    public static boolean register(ParaCfgObject paraCfg) {
        try {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("domain", paraCfg.getDomain());
            paramMap.put("cfgkey", paraCfg.getKey());
            paramMap.put("cfgvalue", paraCfg.getValue());
            paramMap.put("description", paraCfg.getDescription());
            paramMap.put("readonly", String.valueOf(paraCfg.isReadFlag()));
            if (StringUtils.isNotEmpty(paraCfg.getValidator())) {
                paramMap.put("validator", paraCfg.getValidator());
            }

            RestfulParametes restfulParametes = buildRestfulParametes();
            restfulParametes.setRawData(JsonUtil.toJson(paramMap));

            RestfulResponse rsp = RestfulProxy.post("/rest/svc/paracfg/v1/configuration", restfulParametes);

            if (HttpCode.isSucess(rsp.getStatus())) {
                LOGGER.info("Register url to configuration success! ,status:{}", rsp.getStatus());
                return true;
            } else {
                ResponseUtils.checkResonseAndThrowException(rsp);
            }
        } catch (ServiceException e) {
            LOGGER.warn("Register url to configuration failed!, error code:{}, error message:{}", e.getId(), e.getMessage());
        }
        return false;
    }
}
