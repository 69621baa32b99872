/*
 * Maps HTTP requests under the extend-operation prefix to methods of RestPlugin beans. On the
 * first findPluginMethod call, loadRestPlugin reads each bean's class Path, builds a base URL, and
 * recursiveAddMethodMapping registers every declared method carrying a verb annotation under that
 * verb and a regex built by transToPatternUrl. Each registration stores a MethodExecContext from
 * parseMethodExecContext that records which method argument comes from which URL segment, which
 * query name, and which is the body. Lookup picks the verb's map and returns the first pattern
 * whose segment count and regex both match the request path.
 */
package com.huawei.dsoe.dsoemanagementservice.plugin.loader;

import com.google.common.collect.Maps;
import com.huawei.bsp.roa.annotation.DEL;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.PATCH;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.PUT;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.plugincbb.annotation.Path;
import com.huawei.dsoe.plugincbb.annotation.RestPlugin;
import com.huawei.netmatrix.unicbb.util.spring.SpringContextHelper;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

/**
 * RestPluginLoader class
 */
@Component("restPluginLoader")
@DependsOn("dsoeSpringContextUtil")
public class RestPluginLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestPluginLoader.class);

    private static final String URL_SEPARATOR = "/";

    private static final String EXTEND_OPERATION_URL_PREFIX = "/dsoe-management/v1/extend-operation";

    private static final String COMPOSEDVPN_PREFIX = "SDN_ComposedVPN";

    /**
     * Keyed by HTTP verb ("POST", "GET", "PUT", "DELETE", "PATCH"), then by URL regex, to the
     * method to run.
     */
    private final Map<String, Map<String, MethodExecContext>> restPluginMap = Maps.newConcurrentMap();

    /**
     * Find plugin method method exec context.
     *
     * @param httpContext the http context
     * @return the method exec context
     */
    public MethodExecContext findPluginMethod(HttpContext httpContext) {
        // The map is filled once under a class-level lock; if loading adds nothing, the next call
        // tries again.
        synchronized (RestPluginLoader.class) {
            if (restPluginMap.isEmpty()) {
                loadRestPlugin();
            }
        }

        String httpMethod = httpContext.getHttpServletRequest().getMethod();
        // A verb with no registered methods yields null right away.
        Map<String, MethodExecContext> methodMap = restPluginMap.get(httpMethod);

        if (null == methodMap) {
            return null;
        }

        String pathInfo = httpContext.getHttpServletRequest().getPathInfo();

        for (Map.Entry<String, MethodExecContext> urlMapEntry : methodMap.entrySet()) {
            String patternUrl = urlMapEntry.getKey();
            MethodExecContext methodExecContext = urlMapEntry.getValue();
            // StringUtils.split drops empty tokens, so "/a//b/" counts 2; the count check is
            // needed because ([\s\S]+) also matches "/", and "/x/([\s\S]+)" would otherwise match
            // "/x/1/2".
            int pathInfoLength = StringUtils.split(pathInfo, URL_SEPARATOR).length;
            int patternLength = StringUtils.split(patternUrl, URL_SEPARATOR).length;
            // Pattern.matches needs the whole path to match; the first entry that passes is
            // returned, and null means no method fits.
            if ((pathInfoLength == patternLength) && Pattern.matches(patternUrl, pathInfo)) {
                return methodExecContext;
            }
        }

        return null;
    }

    private void loadRestPlugin() {
        // Looks for the context registered under the SDN_ComposedVPN name and falls back to the
        // shared application context.
        ApplicationContext restApplicationContext =
                (SpringContextHelper.getServiceApplicationContext(COMPOSEDVPN_PREFIX) == null)
                        ? SpringContextUtil.getApplicationContext()
                        : SpringContextHelper.getServiceApplicationContext(COMPOSEDVPN_PREFIX);

        if (restApplicationContext == null) {
            LOGGER.error("loadRestPlugin can not get ApplicationContext !!");
            return;
        }

        Map<String, Object> oriRestPluginMap = restApplicationContext.getBeansWithAnnotation(RestPlugin.class);

        for (Map.Entry<String, Object> restPluginEntry : oriRestPluginMap.entrySet()) {
            Object restPluginBeanObject = restPluginEntry.getValue();
            // The annotation is read from the bean's runtime class and supplies the name used in
            // log messages.
            RestPlugin restPlugin = restPluginBeanObject.getClass().getAnnotation(RestPlugin.class);
            String restPluginName = restPlugin.value();
            Path path = restPluginBeanObject.getClass().getAnnotation(Path.class);
            if (path == null) {
                LOGGER.warn("restPluginBeanObject Path is null,ignore.");
                continue;
            }

            String[] pathValue = path.value();

            // Only the first class Path value is used; a class without any value is logged and
            // skipped.
            if ((null == pathValue) || (pathValue.length == 0)) {
                LOGGER.error("Rest plugin {} load failed, path is not defined.", restPluginName);
                continue;
            }

            // Build base path
            String baseUrl = EXTEND_OPERATION_URL_PREFIX + pathValue[0];

            // For a class Path "/foo" the base URL is "/dsoe-management/v1/extend-operation/foo".
            recursiveAddMethodMapping(restPluginBeanObject, baseUrl);

            LOGGER.warn("Load rest plugin {} success.", restPluginName);
        }
    }

    private void recursiveAddMethodMapping(Object restPluginBeanObject, String baseUrl) {
        // Only methods declared on the bean class itself are scanned, not inherited ones.
        Method[] restPluginMethodList = restPluginBeanObject.getClass().getDeclaredMethods();

        for (Method restPluginMethod : restPluginMethodList) {
            String methodFullUrl = baseUrl;

            // Add method path
            String methodPathParam = extractMethodPathParam(restPluginMethod);
            // A method Path such as "/{id}" is appended, giving ".../foo/{id}"; without one the
            // method maps to the base URL.
            if (StringUtils.isNotEmpty(methodPathParam)) {
                methodFullUrl += methodPathParam;
            }

            // Each verb annotation is checked on its own, so a method with several verbs is
            // registered once per verb and methods with none are ignored.
            POST postMethod = restPluginMethod.getDeclaredAnnotation(POST.class);
            if (null != postMethod) {
                addMethodMapping("POST", methodFullUrl, restPluginMethod, restPluginBeanObject);
            }

            GET getMethod = restPluginMethod.getDeclaredAnnotation(GET.class);
            if (null != getMethod) {
                addMethodMapping("GET", methodFullUrl, restPluginMethod, restPluginBeanObject);
            }

            PUT putMethod = restPluginMethod.getDeclaredAnnotation(PUT.class);
            if (null != putMethod) {
                addMethodMapping("PUT", methodFullUrl, restPluginMethod, restPluginBeanObject);
            }

            DEL delMethod = restPluginMethod.getDeclaredAnnotation(DEL.class);
            if (null != delMethod) {
                addMethodMapping("DELETE", methodFullUrl, restPluginMethod, restPluginBeanObject);
            }

            PATCH patchMethod = restPluginMethod.getDeclaredAnnotation(PATCH.class);
            if (null != patchMethod) {
                addMethodMapping("PATCH", methodFullUrl, restPluginMethod, restPluginBeanObject);
            }
        }
    }

    /**
     * Returns the first value of the method's Path, or null when the annotation or its values are
     * absent.
     */
    private String extractMethodPathParam(Method method) {
        Path pathParm = method.getDeclaredAnnotation(Path.class);
        if (null != pathParm) {
            String[] pathValueParam = pathParm.value();
            if ((null != pathValueParam) && (pathValueParam.length > 0)) {
                return pathValueParam[0];
            }
        }

        return null;
    }

    private void addMethodMapping(String httpMethod, String fullUrl, Method method, Object methodInstance) {
        // Creates the verb's map on first use; a later method with the same pattern under the same
        // verb replaces the earlier entry.
        if (!restPluginMap.containsKey(httpMethod)) {
            restPluginMap.put(httpMethod, Maps.newConcurrentMap());
        }

        // The context is parsed from the raw URL so parameter names like "{id}" can still be found
        // before they become regex groups.
        MethodExecContext methodExecContext = parseMethodExecContext(method, methodInstance, fullUrl);
        Map<String, MethodExecContext> urlMap = restPluginMap.get(httpMethod);
        urlMap.put(transToPatternUrl(fullUrl), methodExecContext);
    }

    /**
     * Converts each {param} path segment into the regex group ([\s\S]+) and drops empty segments.
     */
    private String transToPatternUrl(String urlStr) {
        String[] urlIndexs = urlStr.split(URL_SEPARATOR);
        StringBuilder urlStrBuilder = new StringBuilder();
        for (int index = 0; index < urlIndexs.length; index++) {
            // For ".../foo/{id}" the result is
            // "/dsoe-management/v1/extend-operation/foo/([\s\S]+)"; other segments are copied as
            // they are.
            if (urlIndexs[index].startsWith("{") && urlIndexs[index].endsWith("}")) {
                urlIndexs[index] = "([\\s\\S]+)";
            }
            // The leading empty token from splitting a URL that starts with "/" is dropped here,
            // and the separator is re-added before each kept segment.
            if (!urlIndexs[index].isEmpty()) {
                urlStrBuilder.append(URL_SEPARATOR).append(urlIndexs[index]);
            }
        }
        return urlStrBuilder.toString();
    }

    private MethodExecContext parseMethodExecContext(Method method, Object methodInstance, String fullUrl) {
        MethodExecContext methodExecContext = new MethodExecContext();
        methodExecContext.setParamCount(method.getParameterCount());
        methodExecContext.setMethod(method);
        methodExecContext.setMethodInstance(methodInstance);

        // split keeps the leading empty token, so in ".../foo/{id}" the segment "{id}" has index
        // 5: "" 0, "dsoe-management" 1, "v1" 2, "extend-operation" 3, "foo" 4.
        String[] segUrlList = fullUrl.split(URL_SEPARATOR);

        Parameter[] parameterList = method.getParameters();

        for (int paramIndex = 0; paramIndex < parameterList.length; paramIndex++) {
            Parameter methodParam = parameterList[paramIndex];

            // HttpContext arguments get no mapping and are not taken as the body.
            if (HttpContext.class.equals(methodParam.getType())) {
                continue;
            }

            PathParam pathParam = methodParam.getAnnotation(PathParam.class);
            QueryParam queryParam = methodParam.getAnnotation(QueryParam.class);

            if (null != pathParam) {
                String paramName = pathParam.value();
                // A PathParam whose name matches no segment is left out of the path map.
                int urlMappingIndex = matchParamIndex(segUrlList, paramName);
                if (-1 != urlMappingIndex) {
                    methodExecContext.getPathParamMap().put(paramIndex, urlMappingIndex);
                }
            } else if (null != queryParam) {
                String queryParamName = queryParam.value();
                methodExecContext.getQueryParamMap().put(paramIndex, queryParamName);
            } else {
                // Any argument with neither annotation is taken as the body; if there are several,
                // the last one is recorded.
                methodExecContext.setBodyParamClass(methodParam.getType());
                methodExecContext.setBodyParamIndex(paramIndex);
            }
        }

        return methodExecContext;
    }

    private int matchParamIndex(String[] segUrlList, String paramName) {
        String fullParamName = "{" + paramName + "}";
        // Only an exact "{name}" segment counts, and the first match is returned; -1 means none.
        for (int urlIndex = 0; urlIndex < segUrlList.length; urlIndex++) {
            if (segUrlList[urlIndex].equals(fullParamName)) {
                return urlIndex;
            }
        }
        return -1;
    }
}
