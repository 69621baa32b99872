/*
 * Converts between Java objects, JSON text and Jackson JsonNode trees. Every method goes through
 * the mapper returned by JsonUtil.getMapperWithNull(), so all conversions share one mapper setup.
 * Each caught Jackson failure is logged and rethrown as InnerServiceException with the
 * JSONDATA_INVALID code, so callers see that exception and not the Jackson one. No state is kept
 * beyond the logger.
 */
package com.huawei.dsoe.dsoemanagementservice.common.converter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.netmatrix.unicbb.exception.util.ExceptionUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JsonObjectConverter
 */
public final class JsonObjectConverter {
    private static final Logger LOGGER = LoggerFactory.getLogger(JsonObjectConverter.class);

    private JsonObjectConverter() {

    }

    /**
     * objToJsonNode
     *
     * @param obj obj
     * @return JsonNode
     * @throws ServiceException
     */
    public static JsonNode objToJsonNode(Object obj) throws ServiceException {
        // A null object returns null before the mapper is used, so callers must handle a null
        // JsonNode as well as an exception.
        if (obj == null) {
            return null;
        }
        try {
            // convertValue builds the tree in memory from the object's properties. Jackson reports
            // an object it cannot map as IllegalArgumentException, which is the only failure
            // caught here.
            return JsonUtil.getMapperWithNull().convertValue(obj, JsonNode.class);
        } catch (IllegalArgumentException ex) {
            LOGGER.error("Object convert to JsonNode failed. {}", ExceptionUtil.getCallStack(ex));
            // The original exception is not passed to the thrown one, so the logged call stack is
            // the only record of the cause.
            throw new InnerServiceException(ExceptionErrorCode.JSONDATA_INVALID,
                "Object convert to JsonNode failed");
        }
    }

    /**
     * strToJsonNode
     *
     * @param strObj strObj
     * @return JsonNode
     * @throws ServiceException
     */
    public static JsonNode strToJsonNode(String strObj) throws ServiceException {
        // StringUtils.isBlank treats null, empty and whitespace-only text alike, so "  " returns
        // null instead of a parse error.
        if (StringUtils.isBlank(strObj)) {
            return null;
        }
        try {
            ObjectMapper objMapper = JsonUtil.getMapperWithNull();
            // readTree parses the whole text into one tree. Malformed JSON surfaces as an
            // IOException, since Jackson's JsonProcessingException is a subclass of it.
            return objMapper.reader().readTree(strObj);
        } catch (IOException e) {
            // The raw input text is logged, followed by the exception with its stack trace, so the
            // full payload ends up in the error log.
            LOGGER.error("Object convert to JsonNode failed. {}", strObj);
            LOGGER.error(e.getMessage(), e);
            throw new InnerServiceException(ExceptionErrorCode.JSONDATA_INVALID,
                "Object convert to JsonNode failed");
        }
    }

    /**
     * jsonNodeToImpl
     *
     * @param node node
     * @return ServiceImplementation
     * @throws ServiceException
     */
    public static ServiceImplementation jsonNodeToImpl(JsonNode node) throws ServiceException {
        try {
            // Unlike objToJsonNode, there is no null guard here. The node goes straight to
            // convertValue, and a tree Jackson cannot bind to ServiceImplementation fails with
            // IllegalArgumentException.
            return JsonUtil.getMapperWithNull().convertValue(node, ServiceImplementation.class);
        } catch (IllegalArgumentException ex) {
            LOGGER.error("JsonNode convert to ServiceImplementation failed. {}", ExceptionUtil.getCallStack(ex));
            throw new InnerServiceException(ExceptionErrorCode.JSONDATA_INVALID,
                "JsonNode convert to ServiceImplementation failed");
        }
    }

    /**
     * jsonNodeToImplExt
     *
     * @param node node
     * @return ServiceImplExt
     * @throws ServiceException
     */
    public static ServiceImplExt jsonNodeToImplExt(JsonNode node) throws ServiceException {
        try {
            // Follows the same flow as jsonNodeToImpl but binds to ServiceImplExt, and failures
            // map to the same JSONDATA_INVALID code.
            return JsonUtil.getMapperWithNull().convertValue(node, ServiceImplExt.class);
        } catch (IllegalArgumentException ex) {
            LOGGER.error("JsonNode convert to ServiceImplementation failed. {}", ExceptionUtil.getCallStack(ex));
            throw new InnerServiceException(ExceptionErrorCode.JSONDATA_INVALID,
                "JsonNode convert to ServiceImplementation failed");
        }
    }

    /**
     * jsonNodeToObject
     *
     * @param node node
     * @return Object
     * @throws ServiceException
     */
    public static Object jsonNodeToObject(JsonNode node) throws ServiceException {
        try {
            // Binding to Object lets Jackson pick generic Java types, so a JSON object becomes a
            // Map and an array a List.
            return JsonUtil.getMapperWithNull().convertValue(node, Object.class);
        } catch (IllegalArgumentException ex) {
            LOGGER.error("JsonNode convert to object failed. {}", ExceptionUtil.getCallStack(ex));
            throw new InnerServiceException(ExceptionErrorCode.JSONDATA_INVALID, "JsonNode convert to object failed");
        }
    }

    /**
     * jsonNodeToStr
     *
     * @param jsonNode jsonNode
     * @return String
     * @throws ServiceException
     */
    public static String jsonNodeToStr(JsonNode jsonNode) throws ServiceException {
        try {
            // Serializes the tree back to JSON text. Only JsonProcessingException is caught, and
            // it is reported with the same code as the parsing failures.
            return JsonUtil.getMapperWithNull().writeValueAsString(jsonNode);
        } catch (JsonProcessingException ex) {
            LOGGER.error("JsonNode convert to object failed. {}", ExceptionUtil.getCallStack(ex));
            throw new InnerServiceException(ExceptionErrorCode.JSONDATA_INVALID,
                "JsonNode convert to string failed");
        }
    }
}
