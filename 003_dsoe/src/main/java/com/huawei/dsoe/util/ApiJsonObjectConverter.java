/*
 * Converts between Java objects, JSON text and Jackson JsonNode trees using the mapper from
 * JsonUtil.getMapperWithNull. Each method returns null for absent input rather than throwing, and
 * turns Jackson failures into a ServiceException with the code
 * dsoemanagementservice.jsonpath.error after logging the cause.
 */
package com.huawei.dsoe.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ApiJsonObjectConverter {
    private static final Logger LOGGER = LoggerFactory.getLogger(ApiJsonObjectConverter.class);
    private static final String EXCEPTION_ERRORCODE = "dsoemanagementservice.jsonpath.error";

    private ApiJsonObjectConverter() {
    }

    public static JsonNode objToJsonNode(Object obj) throws ServiceException {
        // Null maps to a Java null, not to a JSON null node.
        if (obj == null) {
            return null;
        } else {
            try {
                ObjectMapper objMapper = JsonUtil.getMapperWithNull();
                return objMapper.convertValue(obj, JsonNode.class);
            } catch (IllegalArgumentException e) {
                LOGGER.error("Object convert to JsonNode failed.", e);
                throw new ServiceException("dsoemanagementservice.jsonpath.error", "Object convert to JsonNode failed");
            }
        }
    }

    public static JsonNode strToJsonNode(String strObj) throws ServiceException {
        // isBlank covers null, empty and whitespace-only strings, so "  " returns null instead of
        // a parse error.
        if (StringUtils.isBlank(strObj)) {
            return null;
        } else {
            try {
                ObjectMapper objMapper = JsonUtil.getMapperWithNull();
                return objMapper.reader().readTree(strObj);
            } catch (IOException e) {
                // Logs the raw input string before the stack trace to show what failed to parse.
                LOGGER.error("Object convert to JsonNode failed. {}", strObj);
                LOGGER.error(e.getMessage(), e);
                throw new ServiceException("dsoemanagementservice.jsonpath.error", "Object convert to JsonNode failed");
            }
        }
    }

    public static Object jsonNodeToObject(JsonNode node) throws ServiceException {
        // Both a missing node and a JSON null node give null, via ApiJsonNodeUtil.
        if (ApiJsonNodeUtil.isNodeNull(node)) {
            return null;
        } else {
            try {
                ObjectMapper objMapper = JsonUtil.getMapperWithNull();
                // Untyped conversion yields Jackson's plain types: objects become Maps and arrays
                // Lists, e.g. {"a":1} gives a Map with a=1.
                return objMapper.convertValue(node, Object.class);
            } catch (IllegalArgumentException e) {
                LOGGER.error("JsonNode convert to object failed.", e);
                throw new ServiceException("dsoemanagementservice.jsonpath.error", "JsonNode convert to object failed");
            }
        }
    }
}
