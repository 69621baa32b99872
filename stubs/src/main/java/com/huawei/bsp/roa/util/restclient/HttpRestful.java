/*
 * Part of the stand-in for the outside framework's REST client (written from its callers in this project):
 * the Restful implementation, over the JDK's java.net.http client. A relative url goes to the base
 * address of the setting bsp.rest.baseurl (system property) or BSP_REST_BASEURL (environment variable),
 * by default http://127.0.0.1:8080. Timeouts are in milliseconds; 30000 when the options set none.
 */
package com.huawei.bsp.roa.util.restclient;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionException;

import stubs.Settings;

class HttpRestful implements Restful {
    private static final Logger LOGGER = LoggerFactory.getLogger(HttpRestful.class);

    private static final String BASE_URL_PROPERTY = "bsp.rest.baseurl";

    private static final String BASE_URL_ENV = "BSP_REST_BASEURL";

    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080";

    private static final int DEFAULT_TIMEOUT_MILLIS = 30000;

    private static final String EXPIRED_ID = "framework.client.EXPIRED";

    private static final String FAILED_ID = "framework.client.FAILED";

    private static final int HTTP_GATEWAY_TIMEOUT = 504;

    private static final int HTTP_BAD_GATEWAY = 502;

    private static final int HTTP_BAD_REQUEST = 400;

    /** Headers that the JDK client sets itself and refuses from the caller. */
    private static final Set<String> RESTRICTED_HEADERS = Set.of("connection", "content-length", "expect",
        "host", "upgrade");

    private final HttpClient client = HttpClient.newBuilder()
        .connectTimeout(Duration.ofMillis(DEFAULT_TIMEOUT_MILLIS))
        .build();

    @Override
    public RestfulResponse send(String method, String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        HttpRequest request = buildRequest(method, url, parametes, options);
        try {
            return toRestfulResponse(client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw failure(request, e);
        } catch (IOException e) {
            throw failure(request, e);
        }
    }

    @Override
    public void asyncSend(String method, String url, RestfulParametes parametes, RestfulOptions options,
        RestfulAsyncCallback callback) throws ServiceException {
        HttpRequest request = buildRequest(method, url, parametes, options);
        client.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
            .whenComplete((response, error) -> {
                if (callback == null) {
                    return;
                }
                if (error != null) {
                    Throwable cause = error instanceof CompletionException && error.getCause() != null
                        ? error.getCause() : error;
                    callback.handleException(failure(request, cause));
                } else {
                    callback.callback(toRestfulResponse(response));
                }
            });
    }

    private HttpRequest buildRequest(String method, String url, RestfulParametes parametes, RestfulOptions options)
        throws ServiceException {
        RestfulParametes params = parametes == null ? new RestfulParametes() : parametes;
        int timeout = options != null && options.getRestTimeout() > 0 ? options.getRestTimeout()
            : DEFAULT_TIMEOUT_MILLIS;
        String body = params.getRawData();
        HttpRequest.BodyPublisher publisher = body == null ? HttpRequest.BodyPublishers.noBody()
            : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8);
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(fullUrl(url, params.getParamMap())))
                .timeout(Duration.ofMillis(timeout))
                .method(method.toUpperCase(Locale.ROOT), publisher);
            for (Map.Entry<String, String> header : params.getHeaderMap().entrySet()) {
                if (header.getKey() == null || header.getValue() == null
                    || RESTRICTED_HEADERS.contains(header.getKey().toLowerCase(Locale.ROOT))) {
                    continue;
                }
                builder.setHeader(header.getKey(), header.getValue());
            }
            return builder.build();
        } catch (IllegalArgumentException e) {
            ServiceException exception = new ServiceException(FAILED_ID, HTTP_BAD_REQUEST);
            exception.initCause(e);
            throw exception;
        }
    }

    private static String fullUrl(String url, Map<String, String> query) {
        String lower = url.toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            sb.append(url);
        } else {
            String base = baseUrl();
            sb.append(base.endsWith("/") ? base.substring(0, base.length() - 1) : base);
            if (!url.startsWith("/")) {
                sb.append('/');
            }
            sb.append(url);
        }
        if (query != null && !query.isEmpty()) {
            char sep = sb.indexOf("?") >= 0 ? '&' : '?';
            for (Map.Entry<String, String> entry : query.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                sb.append(sep).append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
                sep = '&';
            }
        }
        return sb.toString();
    }

    private static String baseUrl() {
        return Settings.get(BASE_URL_PROPERTY, BASE_URL_ENV, DEFAULT_BASE_URL);
    }

    private static RestfulResponse toRestfulResponse(HttpResponse<String> response) {
        RestfulResponse result = new RestfulResponse();
        result.setStatus(response.statusCode());
        result.setResponseJson(response.body());
        return result;
    }

    private static ServiceException failure(HttpRequest request, Throwable cause) {
        LOGGER.error("REST call {} {} failed", request.method(), request.uri(), cause);
        ServiceException exception = cause instanceof HttpTimeoutException
            ? new ServiceException(EXPIRED_ID, HTTP_GATEWAY_TIMEOUT)
            : new ServiceException(FAILED_ID, HTTP_BAD_GATEWAY);
        exception.initCause(cause);
        return exception;
    }
}
