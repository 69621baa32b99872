/*
 * Runs a REST request against a plugin method found by the plugin loader, and builds that method's
 * arguments from the request before calling it by reflection. execRestMethod sets a thread-bound
 * application context key and asks RestPluginLoader for the matching method. It then builds the
 * arguments through extractParamList, and a finally block clears the key whatever the outcome. The
 * arguments come from the wrapped HTTP context, the JSON body, NFKC-normalized path segments and
 * query values, each placed by the index maps in MethodExecContext. Plugin failures become
 * InnerServiceException, except a ServiceException thrown by the plugin, which goes to
 * ErrorCodeFileHelper with the plugin's own error code file.
 */
package com.huawei.dsoe.dsoemanagementservice.plugin;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.plugin.loader.MethodExecContext;
import com.huawei.dsoe.dsoemanagementservice.plugin.loader.RestPluginLoader;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.plugincbb.annotation.ErrorCodeFile;
import com.huawei.netmatrix.unicbb.exception.InterfaceFuncNameParser;
import com.huawei.netmatrix.unicbb.util.context.HttpContextStructure;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.spring.SpringContextHelper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Resource;
import javax.servlet.ServletInputStream;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class RestPluginExector {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestPluginExector.class);
    /**
     * Regex for a single slash. Splitting "/a/b" gives ["", "a", "b"], so path parameter index 1
     * selects "a" because the leading empty segment takes index 0.
     */
    private static final String URL_SEPARATOR = "\\/";
    @Resource
    private HttpContextStructure contextStructure;

    /**
     * Returns the plugin method's return value, or null when the plugin's ServiceException is
     * passed to ErrorCodeFileHelper and that call returns normally.
     */
    public Object execRestMethod(HttpContext httpContext) throws ServiceException {
        String pathInfo = httpContext.getHttpServletRequest().getPathInfo();

        try {
            RestPluginLoader pluginLoader = SpringContextUtil.getBean(RestPluginLoader.class);
            // Set before the lookup and the invocation so both run under this key; the outer
            // finally removes it even when the lookup or the 404 throw fails.
            SpringContextHelper.setApplicationContextKey("SDN_ComposedVPN");
            MethodExecContext methodExecContext = pluginLoader.findPluginMethod(httpContext);
            // A missing method becomes a 404 naming the interface derived from "/rest" plus the
            // path and the HTTP verb. It is thrown outside the inner try, so it is not rewrapped
            // as an execution failure.
            if ((null == methodExecContext) || (methodExecContext.getMethod() == null)) {
                String httpMethod = httpContext.getHttpServletRequest().getMethod();
                String urlDesc = InterfaceFuncNameParser.getInstance().getFuncNameFromURL("/rest" + pathInfo, httpMethod);
                throw new InnerServiceException(ExceptionErrorCode.EXTEND_OPER_INTERFACE_UNEXIST, 404, new String[]{urlDesc});
            }

            try {
                List<Object> paramList = extractParamList(httpContext, methodExecContext);
                return methodExecContext.getMethod().invoke(methodExecContext.getMethodInstance(), paramList.toArray());
            } catch (InvocationTargetException e) {
                // Reflection wraps whatever the plugin threw; unwrapping it lets a plugin's
                // ServiceException keep its own error code instead of the generic execution
                // failure.
                Throwable exception = e.getTargetException();
                if (exception instanceof ServiceException) {
                    String errorCodeFile = getPluginErrorCodeFile(methodExecContext);
                    ErrorCodeFileHelper.dealServiceException(exception, ExceptionErrorCode.EXTEND_OPERATION_EXECFAILED, errorCodeFile, "");
                    return null;
                }

                LOGGER.error("Rest Plugin interface exec failed.", e);
                String httpMethod = httpContext.getHttpServletRequest().getMethod();
                String urlDesc = InterfaceFuncNameParser.getInstance().getFuncNameFromURL("/rest" + pathInfo, httpMethod);
                throw new InnerServiceException(ExceptionErrorCode.EXTEND_OPERATION_EXECFAILED, new String[]{urlDesc});
            } catch (Exception e) {
                // Covers failures while building arguments (reading the body, parsing JSON, a path
                // index past the last segment) and reflection errors such as wrong argument types,
                // all reported as the same execution failure.
                LOGGER.error("Rest Plugin interface exec failed.", e);
                String httpMethod = httpContext.getHttpServletRequest().getMethod();
                String urlDesc = InterfaceFuncNameParser.getInstance().getFuncNameFromURL("/rest" + pathInfo, httpMethod);
                throw new InnerServiceException(ExceptionErrorCode.EXTEND_OPERATION_EXECFAILED, new String[]{urlDesc});
            }
        } finally {
            SpringContextHelper.removeApplicationContextKey();
        }
    }

    /**
     * Argument 0 is always the constructed context, so a method with one or no declared parameters
     * gets only that. For each later index, a body, a path segment and a query value are each
     * appended when that index is registered for them. The list order must match the method's
     * parameter order for invoke to succeed.
     */
    private List<Object> extractParamList(HttpContext httpContext, MethodExecContext methodExecContext)
            throws IOException {
        List<Object> paramObjectList = Lists.newArrayList();
        paramObjectList.add(contextStructure.constructHttpContext(httpContext));

        int paramCount = methodExecContext.getParamCount();
        if (paramCount <= 1) {
            return paramObjectList;
        }

        String path = httpContext.getHttpServletRequest().getPathInfo();
        // NFKC folds compatibility characters before splitting (a fullwidth slash becomes "/"), so
        // segment positions follow the normalized form.
        String[] segUrls = Normalizer.normalize(path, Normalizer.Form.NFKC).split(URL_SEPARATOR);
        for (int paramIndex = 1; paramIndex < paramCount; paramIndex++) {
            if (paramIndex == methodExecContext.getBodyParamIndex()) {
                Object reqBody = parseBodyObject(httpContext, methodExecContext.getBodyParamClass());
                paramObjectList.add(reqBody);
            }

            Integer pathIndex = methodExecContext.getPathParamMap().get(paramIndex);
            if (null != pathIndex) {
                paramObjectList.add(segUrls[pathIndex]);
            }

            String queryParamName = methodExecContext.getQueryParamMap().get(paramIndex);
            if (StringUtils.isNotEmpty(queryParamName)) {
                String paramValue = extractQueryParam(httpContext, queryParamName);
                paramObjectList.add(paramValue);
            }
        }

        return paramObjectList;
    }

    /**
     * Reads the whole stream as UTF-8. A missing stream or an empty body yields null as the
     * argument, with no parse attempt.
     */
    private Object parseBodyObject(HttpContext httpContext, Class<?> clazz) throws IOException {
        ServletInputStream servletInputStream = httpContext.getHttpServletRequest().getInputStream();
        if (null == servletInputStream) {
            return null;
        }

        String bodyContent = IOUtils.toString(servletInputStream, StandardCharsets.UTF_8);
        if (StringUtils.isEmpty(bodyContent)) {
            return null;
        }

        return JsonUtil.fromJson(bodyContent, clazz);
    }

    /**
     * Only the first value of a repeated parameter is used, e.g. "?id=1&id=2" gives "1". An empty
     * map, a missing name, an empty array or a null first value all give null.
     */
    private String extractQueryParam(HttpContext httpContext, String paramName) {
        Map<String, String[]> paramMap = httpContext.getHttpServletRequest().getParameterMap();
        if (MapUtils.isEmpty(paramMap)) {
            return null;
        }

        String[] paramList = paramMap.get(paramName);
        if ((null == paramList) || (paramList.length == 0)) {
            return null;
        }

        return (paramList[0] == null) ? null : Normalizer.normalize(paramList[0], Normalizer.Form.NFKC);
    }

    /**
     * Reads the ErrorCodeFile annotation on the plugin instance's runtime class. Returns null when
     * the context, the instance or the annotation is missing.
     */
    private String getPluginErrorCodeFile(MethodExecContext methodExecContext) {
        return Optional.ofNullable(methodExecContext)
                .map(MethodExecContext::getMethodInstance)
                .map(obj -> obj.getClass().getAnnotation(ErrorCodeFile.class))
                .map(ErrorCodeFile::value)
                .orElse(null);
    }
}
