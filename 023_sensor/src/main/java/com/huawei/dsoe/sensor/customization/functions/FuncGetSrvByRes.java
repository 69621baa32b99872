/*
 * Script function that finds the services linked to a resource. It evaluates its named arguments,
 * sends a GET request with the resource ID as the last path segment and the optional resource type
 * as a parameter, and stores the parsed JSON list of maps in value. implCoerceValue returns false
 * when the response is missing, not 200, or has no body, and turns transport or parse errors into
 * ExceptionWithJsonPath.
 */
package com.huawei.dsoe.sensor.customization.functions;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.dsoe.eca.utils.RestAction;
import com.huawei.dsoe.eca.utils.RestfulProxyUtil;
import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

/**
 * 插翼功能定制类
 * 通过资源ID和类型，获取关联的服务信息, 取值的表达式为：get_services_by_resource($.resID, $.resType)
 * 通过REST接口获取数据，返回的为List<Map<String, Object>>类型的值
 *
 */
public class FuncGetSrvByRes extends FunctionWithNamedParam {
    private static final Logger LOGGER = LoggerFactory.getLogger(FuncGetSrvByRes.class);

    private static final String FUNC_NAME = "get_services_by_resource";
    private static final String PARAM_RES_ID = "resourceID";
    private static final String PARAM_RES_TYPE = "resourceType";

    private static final String URL_BASE =
        "/rest/dsoe-management/v1/service-resource-map/get-service-by-resource/";

    private static final FunctionParamSchema[] PARAM_SCHEMA = new FunctionParamSchema[] {
        new FunctionParamSchema(PARAM_RES_ID, String.class, true, true),
        new FunctionParamSchema(PARAM_RES_TYPE, String.class, false, true),};

    @Override
    public String getName() {
        return FUNC_NAME;
    }

    @Override
    protected FunctionParamSchema[] getParamSchema() {
        return PARAM_SCHEMA;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
        throws ExceptionWithJsonPath,
        ScriptExecuteException {
        // Arguments are evaluated first, possibly through nested function calls. If any function
        // call still remains among them afterwards, the call fails before any request is sent.
        FuncExecutor.deepExecute(globalContext, localContext, mapArgs);
        if (FuncExecutor.containFunction(mapArgs)) {
            throw new ExceptionWithJsonPath(
                "Can't call get_attribute directly or indirectly.");
        }

        String resID = (String) mapArgs.get(PARAM_RES_ID);
        String resType = (String) mapArgs.get(PARAM_RES_TYPE);
        // For example, the ID r1 gives URL_BASE followed by r1.
        String getUrl = URL_BASE + resID;

        // Both headers declare JSON, which matches the parse into a list of maps below.
        RestfulParametes restfulParametes = newRestParams();
        // A null or blank type sends no type parameter, so the lookup uses the ID alone.
        if (StringUtils.isNotBlank(resType)) {
            restfulParametes.put(PARAM_RES_TYPE, resType);
        }

        try {
            RestfulResponse response =
                RestfulProxyUtil.doRequest(RestAction.GET, getUrl, restfulParametes, null);
            // A false return leaves value as it was, with no exception; the reason is only logged.
            if (!isCheckedResponse(response)) {
                return false;
            }

            // The body must be a JSON array of objects, and each element becomes one map.
            value = JsonUtil.fromJson(response.getResponseContent(),
                new TypeReference<List<Map<String, Object>>>() {
                });
            return true;
        } catch (ServiceException | IllegalArgumentException e) {  // IllegalArgumentException为fromJson方法异常
            // Transport and parse failures both reach the caller as one exception type,
            // ExceptionWithJsonPath, with the exception's text as message.
            throw new ExceptionWithJsonPath(e, e.toString());
        }
    }

    private RestfulParametes newRestParams() {
        RestfulParametes parameters = new RestfulParametes();
        parameters.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        parameters.putHttpContextHeader("Accept", "application/json");
        return parameters;
    }

    /**
     * Checks in order: a response exists, the status is exactly 200 (other 2xx codes fail too),
     * and the body is not null. An empty but non-null body passes and is left to the JSON parse.
     */
    private boolean isCheckedResponse(RestfulResponse response) {
        if (response == null) {
            LOGGER.error("FuncGetSrvByRes, response is null!");
            return false;
        }
        if (HttpStatus.OK.value() != response.getStatus()) {
            LOGGER.error("FuncGetSrvByRes failed, status:{}, content:{}.",
                response.getStatus(), response.getResponseContent());
            return false;
        }
        if (response.getResponseContent() == null) {
            LOGGER.error("FuncGetSrvByRes failed, response content is null!");
            return false;
        }
        return true;
    }
}
