/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.swagger.validator.util.RequestUtils, written
 * from its callers in this project. It matches an incoming request against the operations of SwaggerManager's
 * document and, when one matches, gives it together with the request in the form swagger-request-validator-core
 * checks (method, path without the context path, headers, query parameters and body).
 */
package com.huawei.netmatrix.unicbb.swagger.validator.util;

import com.atlassian.oai.validator.interaction.ApiOperationResolver;
import com.atlassian.oai.validator.model.ApiOperationMatch;
import com.atlassian.oai.validator.model.Request;
import com.atlassian.oai.validator.model.SimpleRequest;
import com.huawei.netmatrix.unicbb.swagger.validator.model.RestContext;

import io.swagger.v3.oas.models.OpenAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public final class RequestUtils {
    private static volatile Pair<OpenAPI, ApiOperationResolver> resolver;

    private RequestUtils() {
    }

    /**
     * The matched operation and the request to validate, or empty when the swagger does not describe the
     * request's path and method. The body is read from the request, so the request must allow reading it again.
     */
    public static Optional<Pair<RestContext, Request>> parseRequest(HttpServletRequest httpRequest)
        throws IOException {
        Request.Method method;
        try {
            method = Request.Method.valueOf(httpRequest.getMethod().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
        String path = StringUtils.removeStart(httpRequest.getRequestURI(), httpRequest.getContextPath());
        ApiOperationMatch match = getResolver().findApiOperation(path, method);
        if (!match.isPathFound() || !match.isOperationAllowed()) {
            return Optional.empty();
        }

        SimpleRequest.Builder builder = new SimpleRequest.Builder(method, path);
        Enumeration<String> headerNames = httpRequest.getHeaderNames();
        if (headerNames != null) {
            for (String name : Collections.list(headerNames)) {
                builder.withHeader(name, Collections.list(httpRequest.getHeaders(name)));
            }
        }
        Map<String, String[]> queryParams = httpRequest.getParameterMap();
        if (queryParams != null) {
            queryParams.forEach(builder::withQueryParam);
        }
        try (InputStream body = httpRequest.getInputStream()) {
            byte[] content = body == null ? new byte[0] : IOUtils.toByteArray(body);
            if (content.length > 0) {
                builder.withBody(content);
            }
        }
        return Optional.of(Pair.of(new RestContext(match.getApiOperation()), builder.build()));
    }

    private static ApiOperationResolver getResolver() {
        OpenAPI swagger = SwaggerManager.getInstance().getSwagger();
        Pair<OpenAPI, ApiOperationResolver> current = resolver;
        if (current == null || current.getLeft() != swagger) {
            current = Pair.of(swagger, new ApiOperationResolver(swagger, "/", false));
            resolver = current;
        }
        return current.getRight();
    }
}
