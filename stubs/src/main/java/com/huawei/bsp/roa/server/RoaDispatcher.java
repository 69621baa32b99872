/*
 * Stand-in for the outside host's request dispatch (part of the RoaServer launcher, not the real
 * container): routes /rest/* requests to the Spring beans annotated com.huawei.bsp.roa.annotation.Path
 * by class and method @Path ({name} templates) and the HTTP-method annotations; binds HttpContext,
 * @PathParam, @QueryParam with @DefaultValue and the JSON body; validates the javax.validation
 * constraints; writes the result as JSON and a ServiceException (the project's own exceptions extend it)
 * as its HTTP status and the error body that BaseExceptionAdapter makes of it.
 * A resource method without a method @Path also serves the paths below its class path (the plug-in
 * routes under extend-operation are resolved by the project itself from the request's path info).
 */
package com.huawei.bsp.roa.server;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.DEL;
import com.huawei.bsp.roa.annotation.DefaultValue;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.PATCH;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.PUT;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.netmatrix.unicbb.exception.handler.BaseExceptionAdapter;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.executable.ExecutableValidator;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotationUtils;

public class RoaDispatcher extends HttpServlet {
    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(RoaDispatcher.class);

    private static final Pattern TEMPLATE_VAR = Pattern.compile("\\{\\s*([\\w.-]+)\\s*(?::\\s*([^}]+))?}");

    private static final ObjectMapper MAPPER = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    /** Replaced whole by serve, so that requests being answered keep the list they started with. */
    private transient volatile List<Route> routes = new ArrayList<>();

    private final transient ExecutableValidator validator;

    private final transient Validator beanValidator;

    public RoaDispatcher(ApplicationContext context) {
        beanValidator = Validation.buildDefaultValidatorFactory().getValidator();
        validator = beanValidator.forExecutables();
        serve(context);
    }

    /** Serves the beans of one more context beside those served already. */
    public final void serve(ApplicationContext context) {
        List<Route> served = new ArrayList<>(routes);
        for (Object bean : context.getBeansWithAnnotation(Path.class).values()) {
            addRoutes(bean, served);
        }
        // The most literal characters first, so "/services/statistics" wins over "/services/{serviceID}".
        served.sort(Comparator.comparingInt((Route r) -> -r.literalLength).thenComparingInt(r -> r.vars.size()));
        routes = served;
        LOGGER.info("Serving {} REST routes.", served.size());
    }

    private static void addRoutes(Object bean, List<Route> routes) {
        Class<?> type = AopUtils.getTargetClass(bean);
        Path classPath = AnnotationUtils.findAnnotation(type, Path.class);
        for (Method method : type.getMethods()) {
            String httpMethod = httpMethodOf(method);
            if (httpMethod == null) {
                continue;
            }
            Path methodPath = method.getAnnotation(Path.class);
            String template = join(classPath == null ? "" : classPath.value(),
                methodPath == null ? "" : methodPath.value());
            Method invocable = AopUtils.selectInvocableMethod(method, bean.getClass());
            routes.add(new Route(httpMethod, template, bean, method, invocable, methodPath == null));
        }
    }

    private static String httpMethodOf(Method method) {
        if (method.isAnnotationPresent(GET.class)) {
            return "GET";
        } else if (method.isAnnotationPresent(POST.class)) {
            return "POST";
        } else if (method.isAnnotationPresent(PUT.class)) {
            return "PUT";
        } else if (method.isAnnotationPresent(DEL.class)) {
            return "DELETE";
        } else if (method.isAnnotationPresent(PATCH.class)) {
            return "PATCH";
        }
        return null;
    }

    private static String join(String a, String b) {
        String path = ("/" + a + "/" + b).replaceAll("/+", "/");
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = req.getPathInfo() == null ? "/" : req.getPathInfo();
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String httpMethod = req.getMethod();
        Route found = null;
        Map<String, String> vars = null;
        boolean pathKnown = false;
        List<Route> served = routes;
        for (Route route : served) {
            Map<String, String> match = route.match(path);
            if (match != null) {
                pathKnown = true;
                if (route.httpMethod.equals(httpMethod)) {
                    found = route;
                    vars = match;
                    break;
                }
            }
        }
        if (found == null) {
            for (Route route : served) {
                Map<String, String> match = route.subtreeOf ? route.matchPrefix(path) : null;
                if (match != null && route.httpMethod.equals(httpMethod)) {
                    found = route;
                    vars = match;
                    break;
                }
            }
        }
        if (found == null) {
            writeError(resp, pathKnown ? 405 : 404, pathKnown ? "method_not_allowed" : "not_found",
                httpMethod + " " + path);
            return;
        }
        invoke(found, vars, req, resp);
    }

    private void invoke(Route route, Map<String, String> vars, HttpServletRequest req, HttpServletResponse resp)
        throws IOException {
        Object result;
        try {
            Object[] args = bind(route.method, vars, req, resp);
            Set<ConstraintViolation<Object>> violations = validator.validateParameters(route.bean, route.method,
                args);
            if (!violations.isEmpty()) {
                writeError(resp, 400, "bad_param", describe(violations));
                return;
            }
            result = route.invocable.invoke(route.bean, args);
        } catch (InvocationTargetException e) {
            handleThrown(e.getTargetException(), resp, route);
            return;
        } catch (BadRequest e) {
            writeError(resp, 400, "bad_param", e.getMessage());
            return;
        } catch (ReflectiveOperationException | RuntimeException e) {
            handleThrown(e, resp, route);
            return;
        }
        if (resp.getStatus() == 0) {
            resp.setStatus(200);
        }
        if (result == null) {
            return;
        }
        resp.setContentType("application/json;charset=UTF-8");
        if (result instanceof String) {
            resp.getOutputStream().write(((String) result).getBytes(StandardCharsets.UTF_8));
        } else {
            MAPPER.writeValue(resp.getOutputStream(), result);
        }
    }

    private void handleThrown(Throwable thrown, HttpServletResponse resp, Route route) throws IOException {
        if (thrown instanceof ServiceException) {
            ServiceException se = (ServiceException) thrown;
            int status = se.getHttpCode() >= 400 && se.getHttpCode() < 600 ? se.getHttpCode() : 500;
            LOGGER.info("{} answered {} {}", route.template, status, se.getId());
            write(resp, status, new BaseExceptionAdapter(se, DefaultEnvUtil.getOssLocale()).doAdapter());
            return;
        }
        LOGGER.error("{} failed.", route.template, thrown);
        writeError(resp, 500, "internal_error", String.valueOf(thrown));
    }

    private Object[] bind(Method method, Map<String, String> vars, HttpServletRequest req, HttpServletResponse resp)
        throws IOException {
        Parameter[] params = method.getParameters();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            Parameter param = params[i];
            JavaType type = MAPPER.getTypeFactory().constructType(param.getParameterizedType());
            PathParam pathParam = param.getAnnotation(PathParam.class);
            QueryParam queryParam = param.getAnnotation(QueryParam.class);
            DefaultValue defaultValue = param.getAnnotation(DefaultValue.class);
            if (HttpContext.class.isAssignableFrom(param.getType())) {
                args[i] = new HttpContext(req, resp);
            } else if (HttpServletRequest.class.isAssignableFrom(param.getType())) {
                args[i] = req;
            } else if (HttpServletResponse.class.isAssignableFrom(param.getType())) {
                args[i] = resp;
            } else if (pathParam != null) {
                args[i] = convert(vars.get(pathParam.value()), type, pathParam.value());
            } else if (queryParam != null) {
                String[] values = req.getParameterValues(queryParam.value());
                if (values == null && defaultValue != null) {
                    values = new String[] {defaultValue.value()};
                }
                args[i] = convertQuery(values, type, queryParam.value());
            } else {
                args[i] = readBody(req, type);
            }
        }
        return args;
    }

    private static Object readBody(HttpServletRequest req, JavaType type) throws IOException {
        String body = IOUtils.toString(req.getInputStream(), StandardCharsets.UTF_8);
        if (body.trim().isEmpty()) {
            return null;
        }
        if (type.getRawClass() == String.class) {
            return body;
        }
        try {
            return MAPPER.readValue(body, type);
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            throw new BadRequest("The request body is not valid JSON for " + type.getRawClass().getSimpleName()
                + ": " + e.getOriginalMessage());
        }
    }

    private static Object convertQuery(String[] values, JavaType type, String name) {
        if (values == null) {
            return type.isPrimitive() ? MAPPER.convertValue(null, type.getRawClass()) : null;
        }
        if (type.isCollectionLikeType() || type.isArrayType()) {
            List<String> items = new ArrayList<>();
            for (String value : values) {
                items.addAll(Arrays.asList(value.split(",")));
            }
            return convert(items, type, name);
        }
        return convert(values[0], type, name);
    }

    private static Object convert(Object value, JavaType type, String name) {
        if (value == null) {
            return null;
        }
        try {
            return MAPPER.convertValue(value, type);
        } catch (IllegalArgumentException e) {
            throw new BadRequest("Parameter " + name + " has an invalid value: " + value);
        }
    }

    private static String describe(Set<ConstraintViolation<Object>> violations) {
        StringBuilder text = new StringBuilder();
        for (ConstraintViolation<Object> violation : violations) {
            if (text.length() > 0) {
                text.append("; ");
            }
            text.append(violation.getPropertyPath()).append(' ').append(violation.getMessage());
        }
        return text.toString();
    }

    private static void writeError(HttpServletResponse resp, int status, String id, String message)
        throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("exceptionId", id);
        body.put("message", message);
        write(resp, status, body);
    }

    private static void write(HttpServletResponse resp, int status, Object body) throws IOException {
        resp.setStatus(status);
        resp.setContentType("application/json;charset=UTF-8");
        MAPPER.writeValue(resp.getOutputStream(), body);
    }

    /** A request whose parameters or body cannot be bound. */
    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    private static final class Route {
        final String httpMethod;

        final String template;

        final Object bean;

        final Method method;

        final Method invocable;

        final boolean subtreeOf;

        final Pattern pattern;

        final Pattern prefixPattern;

        final List<String> vars = new ArrayList<>();

        final int literalLength;

        Route(String httpMethod, String template, Object bean, Method method, Method invocable, boolean subtreeOf) {
            this.httpMethod = httpMethod;
            this.template = template;
            this.bean = bean;
            this.method = method;
            this.invocable = invocable;
            this.subtreeOf = subtreeOf;
            StringBuilder regex = new StringBuilder();
            Matcher matcher = TEMPLATE_VAR.matcher(template);
            int last = 0;
            int literal = 0;
            while (matcher.find()) {
                regex.append(Pattern.quote(template.substring(last, matcher.start())));
                literal += matcher.start() - last;
                regex.append('(').append(matcher.group(2) == null ? "[^/]+" : matcher.group(2).trim()).append(')');
                vars.add(matcher.group(1));
                last = matcher.end();
            }
            regex.append(Pattern.quote(template.substring(last)));
            this.literalLength = literal + template.length() - last;
            this.pattern = Pattern.compile(regex.toString());
            this.prefixPattern = Pattern.compile(regex + "/.*");
        }

        Map<String, String> match(String path) {
            return groups(pattern.matcher(path));
        }

        Map<String, String> matchPrefix(String path) {
            return groups(prefixPattern.matcher(path));
        }

        private Map<String, String> groups(Matcher matcher) {
            if (!matcher.matches()) {
                return null;
            }
            Map<String, String> values = new LinkedHashMap<>();
            for (int i = 0; i < vars.size() && i < matcher.groupCount(); i++) {
                values.put(vars.get(i), URLDecoder.decode(matcher.group(i + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
            }
            return values;
        }
    }
}
