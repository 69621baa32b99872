/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.freemarker.FreeMarkerCommonUtil, written
 * from its callers in this project. It builds FreeMarker configurations with the given template loader and
 * functions, tells template text from plain text, prepares template parameters, and keeps the request (uri,
 * method) that the current thread is handling for the getServiceName / getInterfaceName functions.
 */
package com.huawei.netmatrix.unicbb.freemarker;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.as.util.Pair;

import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapperBuilder;
import freemarker.template.TemplateExceptionHandler;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.Version;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FreeMarkerCommonUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(FreeMarkerCommonUtil.class);

    /**
     * 2.3.21 behaviour: maps and lists are wrapped as SimpleHash / SimpleSequence, which the project's
     * template functions expect.
     */
    private static final Version VERSION = Configuration.VERSION_2_3_21;

    private static final String[] FTL_MARKS = {"${", "<#", "<@"};

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final ThreadLocal<Pair<String, String>> CUR_REQUEST = new ThreadLocal<>();

    private FreeMarkerCommonUtil() {
    }

    /**
     * @param templateLoader where included / imported templates come from, null for none
     * @param localizedLookup whether template names are also looked up with locale suffixes
     * @param functions the functions, by name, shared with every template of the configuration
     */
    public static Configuration initFreeMarkerCfg(TemplateLoader templateLoader, boolean localizedLookup,
        Supplier<Map<String, TemplateMethodModelEx>> functions) {
        Configuration cfg = new Configuration(VERSION);
        cfg.setObjectWrapper(new DefaultObjectWrapperBuilder(VERSION).build());
        cfg.setDefaultEncoding(StandardCharsets.UTF_8.name());
        cfg.setNumberFormat("computer");
        cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        cfg.setLogTemplateExceptions(false);
        cfg.setLocalizedLookup(localizedLookup);
        if (templateLoader != null) {
            cfg.setTemplateLoader(templateLoader);
        }
        Map<String, TemplateMethodModelEx> methods = functions == null ? null : functions.get();
        if (methods != null) {
            methods.forEach((name, method) -> {
                if (StringUtils.isNotEmpty(name) && method != null) {
                    cfg.setSharedVariable(name, method);
                }
            });
        }
        return cfg;
    }

    /**
     * Whether the text holds FreeMarker syntax (an interpolation, a directive or a macro call).
     */
    public static boolean isFtl(String text) {
        return StringUtils.isNotEmpty(text) && StringUtils.containsAny(text, FTL_MARKS);
    }

    /**
     * The template parameters holding the message under the given name. A string that is JSON is given as the
     * parsed object, so templates can walk into it; other objects are given as Jackson turns them into maps and
     * lists.
     */
    public static Map<String, Object> processFreeMarkerParas(String name, Object message) {
        Map<String, Object> paras = new HashMap<>();
        paras.put(name, toModelData(message));
        return paras;
    }

    /**
     * Puts a response value (status code etc.) into the template parameters.
     */
    public static void processResponseParas(Map<String, Object> paras, String name, String value) {
        if (paras != null && name != null) {
            paras.put(name, value);
        }
    }

    /**
     * Sets (or with null clears) the request, as (uri, method), that the current thread handles.
     */
    public static void setCurThreadRequestInfo(Pair<String, String> requestInfo) {
        if (requestInfo == null) {
            CUR_REQUEST.remove();
        } else {
            CUR_REQUEST.set(requestInfo);
        }
    }

    /**
     * The request set by setCurThreadRequestInfo on this thread, or null.
     */
    public static Pair<String, String> getCurThreadRequestInfo() {
        return CUR_REQUEST.get();
    }

    private static Object toModelData(Object message) {
        if (message == null) {
            return null;
        }
        if (message instanceof String) {
            String text = ((String) message).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    return MAPPER.readValue(text, Object.class);
                } catch (IOException e) {
                    LOGGER.warn("Message is not valid json, use it as text: {}", e.getMessage());
                }
            }
            return message;
        }
        if (message instanceof Map || message instanceof Iterable || message instanceof Number
            || message instanceof Boolean) {
            return message;
        }
        return MAPPER.convertValue(message, Object.class);
    }
}
