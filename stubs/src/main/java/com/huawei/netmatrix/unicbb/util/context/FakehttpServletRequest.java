/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.context.FakehttpServletRequest, written
 * from its callers in this project. A servlet request that is not tied to a live HTTP exchange, for code that runs
 * outside a request but reads one (headers, parameters, path, cookies, attributes). It has no body (no input
 * stream, an empty reader), session, user or servlet context; what needs those is unsupported.
 */
package com.huawei.netmatrix.unicbb.util.context;

import java.io.BufferedReader;
import java.io.StringReader;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

public class FakehttpServletRequest implements HttpServletRequest {
    private static final String UNSUPPORTED = "not supported by a request detached from HTTP";

    private final Map<String, String[]> parameters = new LinkedHashMap<>();

    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private final Map<String, Object> attributes = new ConcurrentHashMap<>();

    private String method;

    private String requestURI;

    private String pathInfo;

    private String queryString;

    private String remoteAddr;

    private String characterEncoding;

    private Cookie[] cookies;

    /**
     * @param parameters the request parameters (name to values)
     * @param headers the request headers (name to value)
     */
    public FakehttpServletRequest(Map<String, String[]> parameters, Map<String, String> headers) {
        if (parameters != null) {
            this.parameters.putAll(parameters);
        }
        if (headers != null) {
            headers.forEach((name, value) -> {
                if (name != null) {
                    this.headers.put(name, value);
                }
            });
        }
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setRequestURI(String requestURI) {
        this.requestURI = requestURI;
    }

    public void setPathInfo(String pathInfo) {
        this.pathInfo = pathInfo;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public void setRemoteAddr(String remoteAddr) {
        this.remoteAddr = remoteAddr;
    }

    public void setCookies(Cookie[] cookies) {
        this.cookies = cookies == null ? null : cookies.clone();
    }

    @Override
    public String getAuthType() {
        return null;
    }

    @Override
    public Cookie[] getCookies() {
        return cookies == null ? null : cookies.clone();
    }

    @Override
    public long getDateHeader(String name) {
        String value = getHeader(name);
        if (value == null) {
            return -1L;
        }
        try {
            return java.time.ZonedDateTime.parse(value, java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME)
                .toInstant().toEpochMilli();
        } catch (java.time.format.DateTimeParseException e) {
            throw new IllegalArgumentException("header " + name + " is not a date: " + value, e);
        }
    }

    @Override
    public String getHeader(String name) {
        return name == null ? null : headers.get(name);
    }

    @Override
    public Enumeration<String> getHeaders(String name) {
        // A header keeps one string in this stub, so a repeated header yields at most one value,
        // where the servlet API yields each value.
        String value = getHeader(name);
        return value == null ? Collections.emptyEnumeration() : Collections.enumeration(Collections.singletonList(value));
    }

    @Override
    public Enumeration<String> getHeaderNames() {
        return Collections.enumeration(new ArrayList<>(headers.keySet()));
    }

    @Override
    public int getIntHeader(String name) {
        String value = getHeader(name);
        return value == null ? -1 : Integer.parseInt(value.trim());
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public String getPathInfo() {
        return pathInfo;
    }

    @Override
    public String getPathTranslated() {
        return null;
    }

    @Override
    public String getContextPath() {
        return "";
    }

    @Override
    public String getQueryString() {
        return queryString;
    }

    @Override
    public String getRemoteUser() {
        return null;
    }

    @Override
    public boolean isUserInRole(String role) {
        return false;
    }

    @Override
    public Principal getUserPrincipal() {
        return null;
    }

    @Override
    public String getRequestedSessionId() {
        return null;
    }

    @Override
    public String getRequestURI() {
        return requestURI;
    }

    /**
     * The servlet API rebuilds scheme, host, port and path; this stub gives the request URI alone,
     * or an empty buffer when none is set.
     */
    @Override
    public StringBuffer getRequestURL() {
        return new StringBuffer(requestURI == null ? "" : requestURI);
    }

    @Override
    public String getServletPath() {
        return "";
    }

    /**
     * Unlike the servlet API, where getSession(true) creates a session, this stub throws when
     * create is true; getSession() calls this with true, so it throws too.
     */
    @Override
    public HttpSession getSession(boolean create) {
        if (create) {
            throw new UnsupportedOperationException(UNSUPPORTED);
        }
        return null;
    }

    @Override
    public HttpSession getSession() {
        return getSession(true);
    }

    @Override
    public String changeSessionId() {
        throw new IllegalStateException("no session");
    }

    @Override
    public boolean isRequestedSessionIdValid() {
        return false;
    }

    @Override
    public boolean isRequestedSessionIdFromCookie() {
        return false;
    }

    @Override
    public boolean isRequestedSessionIdFromURL() {
        return false;
    }

    @Override
    @Deprecated
    public boolean isRequestedSessionIdFromUrl() {
        return false;
    }

    @Override
    public boolean authenticate(HttpServletResponse response) {
        return false;
    }

    /**
     * The servlet API reports a failed login with ServletException; this stub always throws
     * UnsupportedOperationException instead.
     */
    @Override
    public void login(String username, String password) {
        throw new UnsupportedOperationException(UNSUPPORTED);
    }

    @Override
    public void logout() {
        // no user to log out
    }

    @Override
    public Collection<Part> getParts() {
        return Collections.emptyList();
    }

    @Override
    public Part getPart(String name) {
        return null;
    }

    @Override
    public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass) {
        throw new UnsupportedOperationException(UNSUPPORTED);
    }

    @Override
    public Object getAttribute(String name) {
        return name == null ? null : attributes.get(name);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        return Collections.enumeration(new ArrayList<>(attributes.keySet()));
    }

    @Override
    public String getCharacterEncoding() {
        return characterEncoding;
    }

    @Override
    public void setCharacterEncoding(String env) {
        this.characterEncoding = env;
    }

    @Override
    public int getContentLength() {
        return -1;
    }

    @Override
    public long getContentLengthLong() {
        return -1L;
    }

    @Override
    public String getContentType() {
        return getHeader("Content-Type");
    }

    /**
     * The servlet API gives a stream over the body; this stub gives null, so callers must check
     * for it, as RequestUtils does when it reads no body.
     */
    @Override
    public ServletInputStream getInputStream() {
        return null;
    }

    @Override
    public String getParameter(String name) {
        String[] values = name == null ? null : parameters.get(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(new ArrayList<>(parameters.keySet()));
    }

    @Override
    public String[] getParameterValues(String name) {
        String[] values = name == null ? null : parameters.get(name);
        return values == null ? null : values.clone();
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    public String getProtocol() {
        return "HTTP/1.1";
    }

    @Override
    public String getScheme() {
        return "http";
    }

    @Override
    public String getServerName() {
        return "127.0.0.1";
    }

    @Override
    public int getServerPort() {
        return -1;
    }

    /**
     * The servlet API throws IllegalStateException once getInputStream has been used; this stub
     * never does, and the reader is always empty.
     */
    @Override
    public BufferedReader getReader() {
        return new BufferedReader(new StringReader(""));
    }

    @Override
    public String getRemoteAddr() {
        return remoteAddr;
    }

    @Override
    public String getRemoteHost() {
        return remoteAddr;
    }

    @Override
    public void setAttribute(String name, Object value) {
        if (name == null) {
            return;
        }
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    @Override
    public void removeAttribute(String name) {
        if (name != null) {
            attributes.remove(name);
        }
    }

    @Override
    public Locale getLocale() {
        String language = getHeader("Accept-Language");
        if (language == null || language.trim().isEmpty()) {
            return Locale.getDefault();
        }
        List<Locale.LanguageRange> ranges = Locale.LanguageRange.parse(language);
        return ranges.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(ranges.get(0).getRange());
    }

    /**
     * Only the first Accept-Language locale, or the default, is listed here, where the servlet API
     * lists every accepted locale in preference order.
     */
    @Override
    public Enumeration<Locale> getLocales() {
        return Collections.enumeration(Collections.singletonList(getLocale()));
    }

    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public RequestDispatcher getRequestDispatcher(String path) {
        return null;
    }

    @Override
    @Deprecated
    public String getRealPath(String path) {
        return null;
    }

    @Override
    public int getRemotePort() {
        return -1;
    }

    @Override
    public String getLocalName() {
        return "127.0.0.1";
    }

    @Override
    public String getLocalAddr() {
        return "127.0.0.1";
    }

    @Override
    public int getLocalPort() {
        return -1;
    }

    @Override
    public ServletContext getServletContext() {
        return null;
    }

    @Override
    public AsyncContext startAsync() {
        throw new IllegalStateException(UNSUPPORTED);
    }

    @Override
    public AsyncContext startAsync(ServletRequest servletRequest, ServletResponse servletResponse) {
        throw new IllegalStateException(UNSUPPORTED);
    }

    @Override
    public boolean isAsyncStarted() {
        return false;
    }

    @Override
    public boolean isAsyncSupported() {
        return false;
    }

    @Override
    public AsyncContext getAsyncContext() {
        throw new IllegalStateException(UNSUPPORTED);
    }

    @Override
    public DispatcherType getDispatcherType() {
        return DispatcherType.REQUEST;
    }
}
