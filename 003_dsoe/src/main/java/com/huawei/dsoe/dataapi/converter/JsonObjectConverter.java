/*
 * Converts Jackson JsonNode trees into ServiceImplementation, ServiceImplExt or plain Java objects
 * with the mapper returned by JsonUtil.getMapperWithNull. Jackson's IllegalArgumentException is
 * logged and rethrown as a ServiceException, so callers deal with one checked exception type.
 */
package com.huawei.dsoe.dataapi.converter;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @<p> JsonObjectConverter<p/>
 */
public final class JsonObjectConverter {

    private static final Logger LOGGER = LoggerFactory.getLogger(JsonObjectConverter.class);

    private JsonObjectConverter() {
    }

    /**
     * @param node JsonNode
     * @return ServiceImplementation
     * @throws ServiceException ServiceException
     */
    public static ServiceImplementation jsonNodeToImpl(JsonNode node) throws ServiceException {
        // convertValue throws IllegalArgumentException when the tree does not fit the target type;
        // the cause is logged here, and only a message reaches the ServiceException.
        try {
            return JsonUtil.getMapperWithNull().convertValue(node, ServiceImplementation.class);
        } catch (IllegalArgumentException e) {
            LOGGER.error("JsonNode convert to ServiceImplementation failed. {}", e);
            throw new ServiceException("", "JsonNode convert to ServiceImplementation failed");
        }
    }

    /**
     * @param node JsonNode
     * @return ServiceImplExt
     * @throws ServiceException ServiceException
     */
    public static ServiceImplExt jsonNodeToImplExt(JsonNode node) throws ServiceException {
        // Performs the same conversion for ServiceImplExt, and failures here carry the
        // Jsonpath_Error code.
        try {
            return JsonUtil.getMapperWithNull().convertValue(node, ServiceImplExt.class);
        } catch (IllegalArgumentException e) {
            LOGGER.error("JsonNode convert to ServiceImplementation failed. {}", e);
            throw new ServiceException("Jsonpath_Error", "JsonNode convert to ServiceImplementation failed");
        }
    }

    /**
     * @param node JsonNode
     * @return Object
     * @throws ServiceException ServiceException
     */
    public static Object jsonNodeToObject(JsonNode node) throws ServiceException {
        // Converting to Object gives Jackson's natural mapping: for example, an object node
        // becomes a Map, an array a List and text a String.
        try {
            return JsonUtil.getMapperWithNull().convertValue(node, Object.class);
        } catch (IllegalArgumentException e) {
            LOGGER.error("JsonNode convert to object failed. {}", e);
            throw new ServiceException("Jsonpath_Error", "JsonNode convert to object failed");
        }
    }
}
